/*
 * Presents one NewFriend entry as a conversation row, taking its avatar, time and message from
 * that entry. The unread count is always 1, and marking as read or clicking does nothing.
 */
package find.com.findyou.findyou.data;

import android.content.Context;

import find.com.findyou.findyou.db.NewFriend;

/**
 * 新朋友的会话
 *
 */
public class NewFriendConversation extends Conversation {


    private static final long serialVersionUID = 1L;
    /**
     * Must be non-null, because the avatar, time and content getters all dereference it.
     */
    NewFriend lastFriend;

    public NewFriendConversation(NewFriend lastFriend) {
        this.lastFriend = lastFriend;
    }

    @Override
    public Object getAvatar() {
        return lastFriend.getAvatar();
    }

    @Override
    public long getLastMessageTime() {
        // This time drives the newest-first order in Conversation.compareTo.
        return lastFriend.getTime();
    }

    @Override
    public String getLastMessageContent() {
        return lastFriend.getMsg();
    }

    @Override
    public int getUnReadCount() {
        return 1;
    }

    @Override
    public void readAllMessages() {

    }


    @Override
    public void onClick(Context mContext,User user) {


    }

    @Override
    public void onLongClick(Context mContext,User user) {
    }
}

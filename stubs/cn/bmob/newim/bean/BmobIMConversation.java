// Stands in for cn.bmob.newim.bean.BmobIMConversation (Bmob NewIM): a private conversation of the in-process relay.
// The registry keeps one conversation per (owner, id), a private conversation's id being the other user's id; any
// copy (after an Intent) reads its history from the registered one. Messages are kept newest first.
package cn.bmob.newim.bean;

import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.listener.MessageSendListener;

public class BmobIMConversation implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Map<String, BmobIMConversation> registry = new LinkedHashMap<>();
    private String owner = BmobIM.getInstance().getCurrentUid();
    private int conversationType;
    private String conversationId, conversationTitle, conversationIcon;
    private long updateTime = System.currentTimeMillis();
    private final ArrayList<BmobIMMessage> messages = new ArrayList<>();

    public BmobIMConversation(int type, String id, String title, String icon, boolean flag) {
        conversationType = type;
        conversationId = id;
        conversationTitle = title;
        conversationIcon = icon;
    }

    /** The registered conversation of owner with id, made when missing; a title or icon fills a missing one. */
    public static BmobIMConversation open(String owner, String id, String title, String icon) {
        BmobIMConversation c = registry.get(owner + "/" + id);
        if (c == null) {
            c = new BmobIMConversation(BmobIMConversationType.PRIVATE.getValue(), id, title, icon, true);
            c.owner = owner;
            registry.put(owner + "/" + id, c);
        }
        if (c.conversationTitle == null) c.conversationTitle = title;
        if (c.conversationIcon == null) c.conversationIcon = icon;
        return c;
    }

    public static List<BmobIMConversation> all(String owner) {
        List<BmobIMConversation> list = new ArrayList<>();
        for (BmobIMConversation c : registry.values()) if (c.owner != null && c.owner.equals(owner)) list.add(c);
        Collections.sort(list, (a, b) -> Long.compare(b.updateTime, a.updateTime));
        return list;
    }

    public static long unread(String owner, String id) {
        BmobIMConversation c = registry.get(owner + "/" + id);
        long n = 0;
        if (c != null) for (BmobIMMessage m : c.messages) if (!m.read) n++;
        return n;
    }

    public static BmobIMConversation obtain(BmobIMClient client, BmobIMConversation c) {
        return c;
    }

    /** Stores msg on both sides (unless it is transient), relays it to the receiver and reports done(msg, null). */
    public void sendMessage(final BmobIMMessage msg, final MessageSendListener l) {
        String from = owner != null ? owner : BmobIM.getInstance().getCurrentUid();
        msg.fromId = from;
        msg.createTime = System.currentTimeMillis();
        msg.read = true;
        BmobIMMessage copy = msg.copy();
        copy.read = false;
        BmobIMConversation theirs;
        if (msg.isTransient()) {
            theirs = new BmobIMConversation(conversationType, from, null, null, true);
            theirs.owner = conversationId;
        } else {
            open(from, conversationId, conversationTitle, conversationIcon).add(msg);
            theirs = open(conversationId, from, null, null);
            theirs.add(copy);
        }
        BmobIM.getInstance().relay(conversationId, new MessageEvent(copy, theirs));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) l.done(msg, null);
        });
    }

    private void add(BmobIMMessage m) {
        messages.add(0, m);
        updateTime = m.createTime;
    }

    private BmobIMConversation stored() {
        BmobIMConversation c = registry.get(owner + "/" + conversationId);
        return c != null ? c : this;
    }

    public int getConversationType() {
        return conversationType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public String getConversationIcon() {
        return conversationIcon;
    }

    public void setConversationTitle(String title) {
        conversationTitle = title;
    }

    public void setConversationIcon(String icon) {
        conversationIcon = icon;
    }

    /** Writes c's title and icon onto its registered conversation. */
    public static void update(BmobIMConversation c) {
        BmobIMConversation stored = c.stored();
        stored.conversationTitle = c.conversationTitle;
        stored.conversationIcon = c.conversationIcon;
    }

    public List<BmobIMMessage> getMessages() {
        return stored().messages;
    }

    public long getUpdateTime() {
        return stored().updateTime;
    }

    /** Marks every message of this conversation read. */
    public void updateLocalCache() {
        for (BmobIMMessage m : stored().messages) m.read = true;
    }
}

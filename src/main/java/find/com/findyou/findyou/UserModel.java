/*
 * Singleton between the UI and the Bmob cloud for user and friend operations; each call uses the
 * application object as its context and reports results asynchronously through the caller's
 * listener. Login stores the credentials that logout later blanks, and queryFriends refreshes the
 * shared static friends list. A friend request carries the sender's name, avatar and uid as
 * extras, which MyMessageReceiver reads back on the receiving side. agreeAddFriend saves the
 * relation and then triggers a local friend refresh; it and queryFriends need a logged-in current
 * user.
 */
package find.com.findyou.findyou;

import android.content.Context;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;

import find.com.findyou.findyou.data.AddFriendMessage;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.http.UpdateFriends;
import find.com.findyou.findyou.util.SaveAsShare;
import find.com.findyou.findyou.view.ProgressBlack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户与好友的操作：登录、查好友、查用户、发送和同意好友请求
 */
public class UserModel {

    /** 最近一次 queryFriends 查到的好友关系 */
    public static List<Friend> friends = new ArrayList<Friend>();

    /**
     * Created on the first getInstance call; the synchronized getter keeps it to one instance.
     */
    private static UserModel instance;

    public static synchronized UserModel getInstance() {
        if (instance == null) instance = new UserModel();
        return instance;
    }

    private Context getContext() {
        // Depends on CustomApplcation.onCreate having run, since getInstance returns null before
        // then.
        return CustomApplcation.getInstance();
    }

    /**
     * 登录；成功后保存账号密码(启动页据此自动登录)
     */
    public void login(final String username, final String password, final LogInListener<User> listener) {
        BmobUser.loginByAccount(getContext(), username, password, new LogInListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                // Credentials are kept only on success; the listener is called either way with the
                // SDK's user and error.
                if (e == null) {
                    SaveAsShare sas = new SaveAsShare(getContext());
                    sas.setName(username);
                    sas.setPassword(password);
                }
                listener.done(user, e);
            }
        });
    }

    /**
     * 查询当前用户的好友关系(user 为我，friendUser 为好友)
     */
    public void queryFriends(final FindListener<Friend> listener) {
        BmobQuery<Friend> query = new BmobQuery<Friend>();
        // Filters on the userId string, so relations in which the current user is on the
        // friendUser side do not match.
        query.addWhereEqualTo("userId", BmobUser.getCurrentUser(getContext(), User.class).getObjectId());
        query.findObjects(getContext(), new FindListener<Friend>() {
            @Override
            public void onSuccess(List<Friend> list) {
                // The static list is replaced, not merged, and only on success, so after an error
                // it still holds the previous result.
                friends = list;
                listener.onSuccess(list);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    /**
     * 按用户名查询用户
     */
    public void queryOnlyUsers(String username, int limit, FindListener<User> listener) {
        BmobQuery<User> query = new BmobQuery<User>();
        // Exact match on username; limit caps how many users come back.
        query.addWhereEqualTo("username", username);
        query.setLimit(limit);
        query.findObjects(getContext(), listener);
    }

    /**
     * 向 info 所指的用户发送添加好友请求(暂态消息)，期间显示 progress
     */
    public void sendAddFriendMessage(String name, String avatar, String uid, final MessageSendListener listener,
                                     BmobIMUserInfo info, final ProgressBlack progress) {
        progress.showProgress();
        BmobIMConversation c = BmobIM.getInstance().startPrivateConversation(info, true, null);
        // Wraps the started conversation with the IM client so that messages can be sent on it.
        BmobIMConversation conversation = BmobIMConversation.obtain(BmobIMClient.getInstance(), c);
        AddFriendMessage msg = new AddFriendMessage();
        msg.setContent("很高兴认识你，可以加个好友吗?");
        Map<String, Object> map = new HashMap<String, Object>();
        // These keys must match what MyMessageReceiver reads: name, avatar and uid.
        map.put("name", name);
        map.put("avatar", avatar);
        map.put("uid", uid);
        msg.setExtraMap(map);
        conversation.sendMessage(msg, new MessageSendListener() {
            @Override
            public void done(BmobIMMessage m, BmobException e) {
                // Progress is hidden before the listener runs, on success and on failure alike.
                progress.hideProgress();
                listener.done(m, e);
            }
        });
    }

    /**
     * 把 friend(只需objectId)加为当前用户的好友：保存一条好友关系，成功后更新本地好友
     */
    public void agreeAddFriend(User friend, final SaveListener listener) {
        User me = BmobUser.getCurrentUser(getContext(), User.class);
        Friend f = new Friend();
        // Both the pointer and the plain objectId are set for each side; queryFriends filters on
        // the userId string.
        f.setUser(me);
        f.setUserId(me.getObjectId());
        f.setFriendUser(friend);
        f.setObjectFriendId(friend.getObjectId());
        f.save(getContext(), new SaveListener() {
            @Override
            public void onSuccess() {
                // The local friend refresh starts only after a successful save, and before the
                // caller's listener is told.
                new UpdateFriends(getContext()).findUsers();
                listener.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }
}

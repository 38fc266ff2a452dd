// Stands in for cn.bmob.newim.BmobIM of the Bmob NewIM SDK (the chat server, not reachable here): an in-process
// relay. Each user's conversations sit in a per-process registry (see BmobIMConversation); a sent message is stored
// on both sides and handed to the default handler when its receiver is the user connected here, or when that user
// connects later. Callbacks run on the main looper.
package cn.bmob.newim;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMConversationType;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.listener.BmobIMMessageHandler;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.listener.ConversationListener;

public class BmobIM {

    private static final BmobIM INSTANCE = new BmobIM();
    private static BmobIMMessageHandler handler;
    private static final Map<String, List<MessageEvent>> waiting = new HashMap<>();
    private String uid;

    public static void init(Context context) {
    }

    public static void registerDefaultMessageHandler(BmobIMMessageHandler h) {
        handler = h;
    }

    public static BmobIM getInstance() {
        return INSTANCE;
    }

    /** Connects uid in this process; the messages sent to it meanwhile are handed to the handler. */
    public void connect(final String uid, final ConnectListener l) {
        this.uid = uid;
        final List<MessageEvent> events = waiting.remove(uid);
        post(() -> {
            if (l != null) l.done(uid, null);
            if (events != null && handler != null) for (MessageEvent e : events) handler.onMessageReceive(e);
        });
    }

    public void disConnect() {
        uid = null;
    }

    public String getCurrentUid() {
        return uid;
    }

    public void startPrivateConversation(BmobIMUserInfo info, final ConversationListener l) {
        final BmobIMConversation c = startPrivateConversation(info, false, null);
        post(() -> l.done(c, null));
    }

    /** A transient conversation is not registered: it only carries messages. */
    public BmobIMConversation startPrivateConversation(BmobIMUserInfo info, boolean isTransient, ConversationListener l) {
        BmobIMConversation c = isTransient
                ? new BmobIMConversation(BmobIMConversationType.PRIVATE.getValue(), info.getUserId(), info.getName(), info.getAvatar(), true)
                : BmobIMConversation.open(uid, info.getUserId(), info.getName(), info.getAvatar());
        if (l != null) l.done(c, null);
        return c;
    }

    /** The connected user's conversations, the most recent first. */
    public List<BmobIMConversation> loadAllConversation() {
        return BmobIMConversation.all(uid);
    }

    /** Stores the title and icon of a conversation (e.g. after the app has looked its user up). */
    public void updateConversation(BmobIMConversation c) {
        BmobIMConversation.update(c);
    }

    public long getUnReadCount(String conversationId) {
        return BmobIMConversation.unread(uid, conversationId);
    }

    /** Relay side: hands e to the handler now if toId is connected here, else when toId connects. */
    public void relay(String toId, final MessageEvent e) {
        if (toId != null && toId.equals(uid)) {
            post(() -> {
                if (handler != null) handler.onMessageReceive(e);
            });
        } else {
            if (!waiting.containsKey(toId)) waiting.put(toId, new ArrayList<MessageEvent>());
            waiting.get(toId).add(e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

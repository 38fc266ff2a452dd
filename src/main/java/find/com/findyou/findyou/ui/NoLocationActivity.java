/*
 * Shows a screen saying the user may not view a friend's location, with one button that asks that
 * friend for access. Pressing the button fetches the friend's User record by the id passed in the
 * launching intent. It then opens or creates a private IM conversation with that friend in the
 * current user's local store and sends a fixed text request. A progress indicator covers only the
 * lookup, and both the lookup and the send report their outcome through toasts.
 */
package find.com.findyou.findyou.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMConversationType;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMTextMessage;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.GetListener;

import find.com.findyou.R;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.view.ProgressBlackSmile;

/**
 * 无权访问位置信息
 */
public class NoLocationActivity extends ActivityBase{

    private Button btn_nolocation;
    /**
     * The signed-in user, set in onCreate; its object id selects which local IM database sendMsg
     * stores the conversation in, so sendMsg depends on it being set.
     */
    private User me;
    private String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nolocation);
        me = BmobUser.getCurrentUser(this,User.class);
        initTopBarForLeft("无权访问");
        // The "userId" extra is the friend's user id.
        targetId = getIntent().getStringExtra("userId");
        btn_nolocation = (Button) findViewById(R.id.btn_nolocation);
        btn_nolocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
    }

    /**
     * Looks up the friend's user by targetId, and on success sends that friend a text message
     * asking for location access.
     */
    private void sendMessage() {
        BmobQuery<User> query = new BmobQuery<>();
        final ProgressBlackSmile progress = new ProgressBlackSmile(this,"发送中...");
        progress.showProgress();
        // The lookup is asynchronous, and the progress indicator stays up until one of the two
        // callbacks hides it.
        query.getObject(this, targetId, new GetListener<User>() {
            @Override
            public void onSuccess(User object) {
                progress.hideProgress();
                // This toast reports only that the lookup succeeded; sendMsg then shows a second
                // toast with the result of the actual send.
                ShowToast("发送成功！");
                sendMsg(object);
            }

            @Override
            public void onFailure(int code, String arg0) {
                progress.hideProgress();
                ShowToast("发送失败！");
            }
        });
    }

    private void sendMsg(User targetUser) {
        String name = targetUser.getNick();
        BmobIMDBManager manager = BmobIMDBManager.getInstance(me.getObjectId());
        // This is a private conversation keyed by the friend's user id, shown with the friend's
        // nick and avatar.
        final BmobIMConversation coversation = new BmobIMConversation(BmobIMConversationType.PRIVATE.getValue()
                , targetUser.getObjectId(), name, targetUser.getAvatar()
                , true);

        // The conversation returned here is the one used to send, so the message is tied to the
        // stored conversation; the callback does nothing with its argument.
        BmobIMConversation dbCoversation = manager.getOrCreateConversation(coversation, new BmobIMDBManager.DBQueryCallback() {
            @Override
            public void done(BmobIMConversation b) {

            }
        });

        // The friend's nick is spliced into a fixed request asking for location access.
        String msg = "亲爱的"+targetUser.getNick()+"，希望你能对我开放位置权限哟";
        BmobIMTextMessage message = new BmobIMTextMessage();
        message.setContent(msg);
        dbCoversation.sendMessage(message,new MessageSendListener() {
            @Override
            public void done(BmobIMMessage arg0,
                             BmobException arg1) {
                // A non-null exception means the send failed; otherwise the message went out.
                if (arg1 != null) {
                    ShowToast("发送失败");
                } else {
                    ShowToast("发送成功");
                }
            }
        });


    }

}

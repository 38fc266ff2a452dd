/*
 * Profile screen for a user reached by username, from which the signed-in user can open a chat or
 * send a friend request. onCreate reads username and userID from the intent, and init wires the
 * two buttons but hides them. initOtherData looks the user up by name; only when a match comes
 * back are the buttons shown and the profile filled from the first result. Both button actions
 * read that looked-up user, which is why they stay hidden until then. A friend request passes
 * through a confirm dialog and then UserModel.sendAddFriendMessage, with a progress dialog handed
 * along.
 */
package find.com.findyou.findyou.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.R;
import find.com.findyou.findyou.UserModel;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.dialog.DialogTips;

import java.util.List;

public class UnKnownActivity extends ActivityBase implements View.OnClickListener {

    private User me;//个人user
    private User user;
    private TextView tv_set_name, tv_set_nick, tv_set_gender;
    private ImageView iv_set_avator;
    private RelativeLayout layout_head;
    private Button btn_add_friend, btn_chat;
    private String username = "";
    private String userID = "";
    private UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unknwon_info);

        username = getIntent().getStringExtra("username");
        userID = getIntent().getStringExtra("userID");
        userModel = UserModel.getInstance();
        me = BmobUser.getCurrentUser(UnKnownActivity.this, User.class);

        init();
        initTopBarForLeft("详细资料");
    }

    private void init() {
        tv_set_name = (TextView) findViewById(R.id.tv_set_name1);
        tv_set_nick = (TextView) findViewById(R.id.tv_set_nick1);
        tv_set_gender = (TextView) findViewById(R.id.tv_set_gender1);
        iv_set_avator = (ImageView) findViewById(R.id.iv_set_avator1);
        layout_head = (RelativeLayout) findViewById(R.id.layout_head1);
        btn_chat = (Button) findViewById(R.id.btn_chat1);
        btn_add_friend = (Button) findViewById(R.id.btn_add_friend1);
        btn_chat.setOnClickListener(this);
        // Hidden until initOtherData finds the user, because both click paths read the user field.
        btn_chat.setVisibility(View.GONE);
        btn_add_friend.setVisibility(View.GONE);
        btn_add_friend.setOnClickListener(this);
        initOtherData(username);
    }

    private void initOtherData(String username) {
        userModel.queryOnlyUsers(username, 100, new FindListener<User>() {

            @Override
            public void onSuccess(List<User> object) {
                // Takes the first match; an empty or null result only logs, leaving the buttons
                // hidden and the fields unset.
                if (object != null && object.size() > 0) {
                    user = object.get(0);
                    btn_chat.setEnabled(true);
                    btn_add_friend.setEnabled(true);
                    btn_chat.setVisibility(View.VISIBLE);
                    btn_add_friend.setVisibility(View.VISIBLE);
                    updateUser(user);
                } else {
                    ShowLog("onSuccess 查无此人");
                }
            }

            @Override
            public void onError(int code, String error) {
            }
        });
    }

    private void updateUser(User user) {
        refreshAvatar(user.getAvatar());
        tv_set_gender.setText(user.getSex());
        tv_set_name.setText(user.getUsername());
        tv_set_nick.setText(user.getNick());
    }

    /**
     * Falls back to the bundled head image when the avatar URL is null or empty.
     */
    private void refreshAvatar(String avatar) {
        if (avatar != null && !avatar.equals("")) {
            ImageLoaderUtils.loadNetImage(UnKnownActivity.this, iv_set_avator, avatar);
        } else {
            iv_set_avator.setImageResource(R.drawable.head);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chat1:
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("user", user);
                startAnimActivity(intent);
                // Finishing here means going back from the chat skips this profile.
                finish();
                break;
            case R.id.btn_add_friend1:
                String str;
                // The dialog names the user by nickname, or by username when no nickname is set.
                if (user.getNick() != null) {
                    str = user.getNick();
                } else {
                    str = user.getUsername();
                }
                DialogTips dialog = new DialogTips(UnKnownActivity.this,
                        "确定添加" + str + "为好友?", "确定", "取消", "添加好友", true);
                // 设置成功事件
                dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addFriend();
                    }

                });
                // 显示确认对话框
                dialog.show();
                break;
            default:
                break;
        }
    }

    private void addFriend() {
        ProgressBlack progress = new ProgressBlack(UnKnownActivity.this,
                "正在发送...");
        // The recipient is described by the intent's userID and username plus the looked-up
        // avatar; the request carries the current user's nick, avatar and object id.
        BmobIMUserInfo info = new BmobIMUserInfo(userID, username, user.getAvatar());
        userModel.sendAddFriendMessage(me.getNick(), me.getAvatar(), me.getObjectId(), new MessageSendListener() {
            @Override
            public void done(BmobIMMessage msg, BmobException e) {
                if (e != null) {
                    ShowToast("发送请求失败，请重新添加!");
                } else {
                    ShowToast("发送请求成功，等待对方验证!");
                }
            }
        }, info, progress);

    }

}

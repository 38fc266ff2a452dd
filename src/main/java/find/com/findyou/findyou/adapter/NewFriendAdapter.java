/*
 * Lists incoming friend requests kept as local NewFriend records and lets the user accept them.
 * Each bind shows the requester's avatar and name and sets the button from the record's status:
 * null, 0 or 2 gives an active agree button, and other values give a disabled accepted label.
 * Accepting runs in two asynchronous steps. First an AgreeAddFriendMessage goes to the requester
 * through a Bmob IM private conversation, and only when that succeeds does add2Friend ask
 * UserModel to add the friend. Once the add succeeds, the record's status is updated, the list is
 * refreshed and the SaveAsShare new-friend flag is cleared.
 */
package find.com.findyou.findyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import find.com.findyou.R;
import find.com.findyou.findyou.UserModel;
import find.com.findyou.findyou.base.BaseListAdapter;
import find.com.findyou.findyou.base.ViewHolder;
import find.com.findyou.findyou.data.AgreeAddFriendMessage;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.NewFriend;
import find.com.findyou.findyou.db.NewFriendManager;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.SaveAsShare;
import find.com.findyou.findyou.view.ProgressBlack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFriendAdapter extends BaseListAdapter<NewFriend> {

    /**
     * Holds the new-friend flag that a successful add clears.
     */
    SaveAsShare sas;

	public NewFriendAdapter(Context context, List<NewFriend> list) {
		super(context, list);
        sas = new SaveAsShare(context);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_add_friend, null);
		}
	
		// Declared final so the button's listener acts on this row's request.
		final NewFriend msg = getList().get(position);
		TextView name = ViewHolder.get(convertView, R.id.name);
		ImageView iv_avatar = ViewHolder.get(convertView, R.id.avatar);
		final Button btn_add = ViewHolder.get(convertView, R.id.btn_add);

		String avatar = msg.getAvatar();
		if (avatar != null && !avatar.equals("")) {
			ImageLoaderUtils.loadNetImage(mContext, iv_avatar, avatar);
		} else {
			iv_avatar.setImageResource(R.drawable.default_head);
		}
		Integer status = msg.getStatus();
		// The null check must come first: comparing a null Integer with 0 would unbox it and throw
		// a NullPointerException.
		if (status == null || status ==  0|| status ==  2) {
			btn_add.setText("同意");
			btn_add.setEnabled(true);
			// Set on every bind with this row's record and button.
			btn_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    agressAdd(btn_add, msg);
				}

			});
		} else {
			btn_add.setText("已同意");
			// This accepted look matches what a successful send applies in the callback below.
			btn_add.setBackgroundResource(0);
			btn_add.setTextColor(mContext.getResources().getColor(R.color.base_color_text_black));
			btn_add.setEnabled(false);
		}
		name.setText(msg.getName());
        return convertView;
	}


    /**
     * 统一处理接受对方的添加好友请求
     * @param msg
     */
    private void agressAdd(Button btn_add,NewFriend msg){
        sendAgreeAddFriendMessage(msg, btn_add);
    }

    /**
     * 发送同意添加好友的请求
     * @param add
     */
    private void sendAgreeAddFriendMessage(final NewFriend add, final Button btn_add){
        // A new progress dialog is made for each tap.
        final ProgressBlack progress = new ProgressBlack(mContext, "正在添加...");
        //重新发送该用户的好友同意信息给被同意方
        BmobIMUserInfo info = new BmobIMUserInfo(add.getUid(),add.getName(),add.getAvatar());
        BmobIMConversation c = BmobIM.getInstance().startPrivateConversation(info, true, null);
        BmobIMConversation conversation = BmobIMConversation.obtain(BmobIMClient.getInstance(), c);
        AgreeAddFriendMessage msg =new AgreeAddFriendMessage();
        // Needs a logged-in user, since its username goes into the notification text.
        User currentUser = BmobUser.getCurrentUser(mContext,User.class);
        msg.setContent("我通过了你的好友验证请求，我们可以开始聊天了!");//这句话是直接存储到消息数据库上的，并直接显示在聊天界面上
        Map<String,Object> map = new HashMap<>();
        map.put("msg", currentUser.getUsername()+"同意添加你为好友");//显示在通知栏上面的内容
        map.put("uid",add.getUid());//发送者的uid-方便请求添加的发送方找到该条添加好友的请求
        map.put("time",add.getTime());//添加好友的请求时间-用于通知栏上面的显示
        msg.setExtraMap(map);
        // The progress is shown just before sending and hidden first thing in the callback, on
        // either outcome.
        progress.showProgress();
        conversation.sendMessage(msg, new MessageSendListener() {
            @Override
            public void done(BmobIMMessage msg, BmobException e) {
                progress.hideProgress();
                if(e==null){//发送成功
                    btn_add.setText("已同意");
                    btn_add.setBackgroundResource(0);
                    btn_add.setTextColor(mContext.getResources().getColor(R.color.base_color_text_black));
                    btn_add.setEnabled(false);
                    ShowToast("添加成功");
                    progress.hideProgress();

                    // The friend is added only after the agree message has been sent. The local
                    // record is marked 1 only once the add succeeds, so a failed add leaves the
                    // request to agree again.
                    add2Friend(add);

                }else{//发送失败
                    // On failure the button keeps its agree text and listener, so the user can tap
                    // again.
                    ShowToast("添加失败");
                }
            }
        });
    }


    /**
     * 添加对方为好友
     * @param add
     */
    private void add2Friend(final NewFriend add){
        //添加该好友到本地数据库
        User user =new User();
        user.setObjectId(add.getUid());
        UserModel.getInstance().agreeAddFriend(user, new SaveListener(){
            @Override
            public void onSuccess() {
                // Status 1 falls outside the null, 0 and 2 set, so the rows, bound again at once,
                // show the request as accepted.
                NewFriendManager.getInstance(mContext).updateNewFriend(add,1);
                notifyDataSetChanged();
                // The new-friend flag is cleared only after the server-side add has succeeded.
                sas.setNewFriend(false);

            }
            @Override
            public void onFailure(int arg0, String arg1) {
                // The agree message was already sent by this point; only the local status update
                // and the refresh are skipped.
                ShowToast("添加失败");
            }
        });

    }
}

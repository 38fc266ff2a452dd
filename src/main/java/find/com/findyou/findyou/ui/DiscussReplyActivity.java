/*
 * Shows one discussion post with its replies and lets the current user reply to it or delete
 * replies. onCreate reads the post fields from the intent extras. initView then fills the header
 * and loads up to 100 replies for discussId from Bmob, and initBottomView wires the input bar and
 * the three-page emoticon pager. The list field backs the ReplyAdapter, so loading, deleting and
 * sending each change that list and then refresh the adapter. A successful send also sets the
 * activity result to RESULT_OK with the new Reply under "result".
 */
package find.com.findyou.findyou.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.EmoViewPagerAdapter;
import find.com.findyou.findyou.adapter.EmoteAdapter;
import find.com.findyou.findyou.adapter.ReplyAdapter;
import find.com.findyou.findyou.bean.FaceText;
import find.com.findyou.findyou.data.Reply;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.CommonUtils;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.view.EmoticonsEditText;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.XCRoundImageView;
import find.com.findyou.findyou.view.dialog.DialogLocDiscussList;
import find.com.findyou.findyou.view.xlist.ScrollListView;

import java.util.ArrayList;
import java.util.List;

public class DiscussReplyActivity extends BaseActivity implements View.OnClickListener {

	private ScrollListView lv_reply;
	private TextView tv_reply_name, tv_reply_time, tv_reply_content;
	private XCRoundImageView iv_reply_avatar;
	private ReplyAdapter adapter;
	private List<Reply> list;
	/**
	 * Logged-in user: compared against each reply's userId to spot the user's own replies, and
	 * used as the author of sent replies.
	 */
	private User me;
	private String userName = "";
	/**
	 * Id of the post's author from the "userID" extra; sent replies use it as toId, and tapping
	 * the avatar opens that user's PhotoActivity.
	 */
	private String userId = "";
	/**
	 * Id of the post; it filters the reply query and is stamped on every new reply.
	 */
	private String discussId = "";
	private String content = "";
	private String name = "";
	private String time = "";
	private String avatar = "";
	private Button btn_discuss_emo, btn_discuss_send;
	private EmoticonsEditText edit_discuss_comment;
	private List<FaceText> emos;
	private ViewPager pager_discuss_emo;
	private LinearLayout layout_discuss_emo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		me = BmobUser.getCurrentUser(this, User.class);
		userId = getIntent().getStringExtra("userID");
		userName = getIntent().getStringExtra("userName");
		time = getIntent().getStringExtra("time");
		content = getIntent().getStringExtra("content");
		name = getIntent().getStringExtra("name");
		discussId = getIntent().getStringExtra("discussId");
		avatar = getIntent().getStringExtra("avatar");
		
		// Both init steps rely on the extras read above, since the header, the query and sending
		// all use them.
		initView();
		initBottomView();
	}

	private void initView() {
		initTopBarForLeft(name);
		iv_reply_avatar = (XCRoundImageView) findViewById(R.id.iv_reply_avatar);
		iv_reply_avatar.setOnClickListener(this);
		tv_reply_name = (TextView) findViewById(R.id.tv_reply_name);
		tv_reply_time = (TextView) findViewById(R.id.tv_reply_time);
		tv_reply_content = (TextView) findViewById(R.id.tv_reply_content);
		lv_reply = (ScrollListView) findViewById(R.id.lv_reply);
		// A long press opens the reply dialog with the reply's text; only its delete callback
		// acts, removing the reply at the pressed position.
		lv_reply.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final Reply reply = (Reply) parent.getAdapter().getItem(position);
				DialogLocDiscussList dialog = new DialogLocDiscussList(DiscussReplyActivity.this) {
					@Override
					protected void onDialogEnterListener() {

					}

					@Override
					protected void onDialogDeleteListener() {
						deleteDis(reply.getObjectId(), position);
					}
				};
				// Mode 2 is passed when the reply was written by the logged-in user, and mode 1
				// for anyone else's reply.
				if (reply.getUserId().equals(me.getObjectId())) {
					dialog.showDialogLocReply(reply.getContent(),2);
				} else {
					dialog.showDialogLocReply(reply.getContent(),1);
				}
				return true;
			}
		});
		list = new ArrayList<Reply>();
		adapter = new ReplyAdapter(DiscussReplyActivity.this, list);
		lv_reply.setAdapter(adapter);
		// The query starts only after the adapter is attached, so the replies it appends to list
		// appear on notify.
		initData();

		tv_reply_name.setText(name);
		tv_reply_time.setText(time);
		tv_reply_content.setText(FaceTextUtils.toSpannableString(this, content));

		// A null or empty avatar URL falls back to the bundled head image.
		if (avatar != null && !avatar.equals("")) {
			ImageLoaderUtils.loadNetImage(this, iv_reply_avatar, avatar);
		} else {
			iv_reply_avatar.setImageResource(R.drawable.head);
		}
	}

	/**
	 * Deletes by object id alone: a bare Reply with only the id set is enough for the delete call.
	 * On success the row at position is dropped from list and the view refreshed; on failure list
	 * is left as it was. The progress overlay is hidden in both callbacks.
	 */
	private void deleteDis(String id, final int position) {
		final ProgressBlack progress = new ProgressBlack(this, "?????...");
		progress.showProgress();
		Reply reply = new Reply();
		reply.setObjectId(id);
		reply.delete(this, new DeleteListener() {

			@Override
			public void onSuccess() {
				progress.hideProgress();
				ShowToast("????????");
				list.remove(position);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				progress.hideProgress();
				ShowToast("???????");
			}
		});
	}

	private void initData() {
		BmobQuery<Reply> query = new BmobQuery<Reply>();
		query.addWhereEqualTo("discussId", discussId);
		// The leading minus sorts by createdAt descending, so the newest reply comes first.
		query.order("-createdAt");
		query.setLimit(100);
		query.findObjects(this, new FindListener<Reply>() {

			@Override
			public void onError(int arg0, String arg1) {
				ShowToast("?????????????");
				ShowLog("discuss " + arg0 + arg1);
			}

			@Override
			public void onSuccess(List<Reply> arg0) {
				ShowLog("list" + arg0.toString());
				// An empty result only shows a toast; a non-empty result is appended to list and
				// displayed.
				if (arg0 == null || arg0.size() < 1) {
					ShowToast("??\u0438????????");
					list = new ArrayList<Reply>();
				} else {
					list.addAll(arg0);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	// ////////////////////////////回复
	private void initBottomView() {
		btn_discuss_emo = (Button) findViewById(R.id.btn_discuss_emo);
		edit_discuss_comment = (EmoticonsEditText) findViewById(R.id.edit_discuss_comment);
		btn_discuss_send = (Button) findViewById(R.id.btn_discuss_send);
		pager_discuss_emo = (ViewPager) findViewById(R.id.pager_discuss_emo);
		layout_discuss_emo = (LinearLayout) findViewById(R.id.layout_discuss_emo);
		// 表情list
		emos = FaceTextUtils.faceTexts;

		btn_discuss_emo.setOnClickListener(this);
		edit_discuss_comment.setOnClickListener(this);
		btn_discuss_send.setOnClickListener(this);
		// 表情布局
		List<View> views = new ArrayList<View>();
		// 初始化表情viewpager
		initEmoView();

		for (int i = 0; i < 2; i++) {
			views.add(getGridView(i));
		}
	}

	// 创建表情GridView
	private void initEmoView() {
		// 表情list
		emos = FaceTextUtils.faceTexts;
		// 表情布局
		List<View> views = new ArrayList<View>();
		// Builds three pages, indexes 0 to 2, each from getGridView.
		for (int i = 0; i <= 2; i++) {
			views.add(getGridView(i));
		}
		pager_discuss_emo.setAdapter(new EmoViewPagerAdapter(views));
	}

	// GridView初始化表情
	private View getGridView(final int i) {
		View view = View.inflate(this, R.layout.include_emo_gridview, null);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		List<FaceText> list = new ArrayList<FaceText>();
		if (i == 0) {
			list.addAll(emos.subList(0, 28));
		}
		if (i == 1) {
			list.addAll(emos.subList(21, 49));
		} else if (i == 2) {// 显示最后几个表情
			list.addAll(emos.subList(49, emos.size()));
		}
		final EmoteAdapter gridAdapter = new EmoteAdapter(this,list);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking an emoticon inserts its text at the cursor and moves the cursor just
				// past it. For example, with the cursor at 5 and a 4-character key, the new cursor
				// lands at 9.
				FaceText name = (FaceText) gridAdapter.getItem(position);
				String key = name.text.toString();
				try {
					if (edit_discuss_comment != null && !TextUtils.isEmpty(key)) {
						int start = edit_discuss_comment.getSelectionStart();
						CharSequence content = edit_discuss_comment.getText().insert(start, key);
						// Setting the text again resets the cursor, so the cursor is placed
						// explicitly afterward.
						edit_discuss_comment.setText(content);
						// 定位光标位置
						CharSequence info = edit_discuss_comment.getText();
						if (info instanceof Spannable) {
							Spannable spanText = (Spannable) info;
							Selection.setSelection(spanText, start + key.length());
						}
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The emoticon button hides the keyboard and opens the emoticon panel.
			case R.id.btn_discuss_emo:
				showEditState(true);
				layout_discuss_emo.setVisibility(View.VISIBLE);
				break;
			case R.id.iv_reply_avatar:
				Intent intent = new Intent(this, PhotoActivity.class);
				intent.putExtra("from", "other");
				intent.putExtra("userName", userName);
				intent.putExtra("userID", userId);
				startActivity(intent);
				break;
			// Tapping the input closes the panel before asking for the keyboard, so the two don't
			// show at once.
			case R.id.edit_discuss_comment:
				if (layout_discuss_emo.getVisibility() ==  View.VISIBLE) {
					layout_discuss_emo.setVisibility(View.GONE);
				}
				showSoftInputView();
				break;
			// Send refuses empty text and an offline state. Otherwise it starts the save and
			// clears the field without waiting for the save result.
			case R.id.btn_discuss_send:
				String msg = edit_discuss_comment.getText().toString();
				if (msg.equals("")) {
					ShowToast("???????????!");
				} else {
					boolean isNetConnected = CommonUtils.isNetworkAvailable(this);
					if (!isNetConnected) {
						ShowToast(R.string.network_tips);
					} else {
						sendMessage(msg);
						edit_discuss_comment.setText("");
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Builds a reply from the logged-in user to the post author; nick is copied only when it is
	 * set.
	 */
	private void sendMessage(String msg) {
		final Reply reply = new Reply();
		reply.setContent(msg);
		reply.setToId(userId);
		reply.setUserId(me.getObjectId());
		reply.setUserName(me.getUsername());
		reply.setDiscussId(discussId);
		if (me.getNick() != null) {
			reply.setNick(me.getNick());
		}
		reply.save(this, new SaveListener() {

			@Override
			public void onFailure(int arg0, String arg1) {
				ShowToast("???\u7cbb????");
				ShowLog("discuss message " + arg0 + arg1);
			}

			@Override
			public void onSuccess() {
				// On success the reply goes back to the caller as the RESULT_OK result and is
				// placed at the top of list. The list view then gets a new adapter over the
				// current list field and scrolls to the top, matching the newest-first order of
				// the query.
				ShowToast("??????");
				Intent intent = new Intent();
				intent.putExtra("result", reply);
				setResult(RESULT_OK, intent);
				list.add(0, reply);
				adapter = new ReplyAdapter(DiscussReplyActivity.this, list);
				adapter.notifyDataSetChanged();
				lv_reply.setAdapter(adapter);
				lv_reply.setSelection(0);
			}
		});
	}

	/**
	 * 显示键盘点击状态
	 */
	@SuppressWarnings("deprecation")
	private void showEditState(boolean isEmo) {
		// The field is made visible and focused first, so the keyboard calls below have a focused
		// view to act on.
		edit_discuss_comment.setVisibility(View.VISIBLE);
		edit_discuss_comment.requestFocus();
		if (isEmo) {
			layout_discuss_emo.setVisibility(View.VISIBLE);
			hideSoftInputView();// 隐藏软件盘
		} else {
			showSoftInputView();
		}
	}

	/**
	 * 动态隐藏软键盘
	 */
	private void hideSoftInputView() {
		// Hides the keyboard only when the window's soft input mode isn't STATE_HIDDEN and some
		// view has focus, using that view's window token.
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 动态显示软键盘
	 */
	private void showSoftInputView() {
		// Acts only when the window's soft input mode is STATE_HIDDEN and a view has focus; it
		// then shows the keyboard for the input field, and otherwise it does nothing.
		if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(edit_discuss_comment, 0);
		}
	}

}

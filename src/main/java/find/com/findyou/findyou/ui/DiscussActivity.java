/*
 * Shows comments addressed to the id passed as "userId", newest first. The signed-in user can post
 * new ones with an emoticon picker and delete entries by long press. All loading goes through
 * initData. A refresh (pull-down, onResume and first setup) replaces the list with page 0. A
 * load-more, triggered when scrolling stops at the end, appends the next page of limit items,
 * tracked by curPage. After a small refresh result or an empty page, a handler message removes the
 * footer and detaches the scroll listener; the next refresh reattaches the listener.
 */
package find.com.findyou.findyou.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.DiscussAdapter;
import find.com.findyou.findyou.adapter.EmoViewPagerAdapter;
import find.com.findyou.findyou.adapter.EmoteAdapter;
import find.com.findyou.findyou.bean.FaceText;
import find.com.findyou.findyou.data.Discuss;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.CommonUtils;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.view.EmoticonsEditText;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.ProgressBlackSmile;
import find.com.findyou.findyou.view.dialog.DialogLocDiscussList;

import java.util.ArrayList;
import java.util.List;

public class DiscussActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private ListView lv_discuss;
	private LinearLayout layout_discuss_emo;// 表情布局
	private Button btn_discuss_emo;// 表情按钮
	private Button btn_discuss_send;
	private SwipeRefreshLayout lv_discuss_refrsh_container;
	private EmoticonsEditText edit_discuss_comment;
	private ViewPager pager_discuss_emo;
	private DiscussAdapter adapter;
	private List<Discuss> list;
	private List<FaceText> emos;
	private User me;
	private View footer;
	/**
	 * This is the page size for every query. A load-more skips limit * page rows, so with 15 the
	 * page at index 2 skips 30 rows.
	 */
	private int limit = 15;
	/**
	 * The next page index to request on load-more. It is set only in initData's success callback.
	 */
	private int curPage = 0;
	private String userId = "";
	/**
	 * These are the action types for initData. STATE_MORE pages with a skip and appends;
	 * STATE_REFRESH starts from the first row and clears the list first.
	 */
	private static final int STATE_MORE = 1;
	private static final int STATE_REFRESH = 2;
	/**
	 * Message code that drops the loading footer and stops further load-more scrolling.
	 */
	final static int REMOVEFOOTER = 1;

	/**
	 * The handler is made on the UI thread, so messages sent from query callbacks change the list
	 * view there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REMOVEFOOTER:
				lv_discuss.removeFooterView(footer);
				lv_discuss.setOnScrollListener(null);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss);
		setTheme(R.style.dialog);
		me = BmobUser.getCurrentUser(this, User.class);
		// The id whose comments are shown and to which new comments are addressed. Every query
		// filters toId by it.
		userId = getIntent().getStringExtra("userId");
		initView();
		initBottomView();
	}

	/**
	 * The pager must be found before initEmoView runs, because initEmoView sets the pager's
	 * adapter.
	 */
	private void initBottomView() {
		btn_discuss_emo = (Button) findViewById(R.id.btn_discuss_emo);
		edit_discuss_comment = (EmoticonsEditText) findViewById(R.id.edit_discuss_comment);
		btn_discuss_send = (Button) findViewById(R.id.btn_discuss_send);
		pager_discuss_emo = (ViewPager) findViewById(R.id.pager_discuss_emo);
		layout_discuss_emo = (LinearLayout) findViewById(R.id.layout_discuss_emo);
		emos = FaceTextUtils.faceTexts;
		btn_discuss_emo.setOnClickListener(DiscussActivity.this);
		edit_discuss_comment.setOnClickListener(this);
		btn_discuss_send.setOnClickListener(this);
		List<View> views = new ArrayList<View>();
		initEmoView();
		for (int i = 0; i < 2; i++) {
			views.add(getGridView(i));
		}
	}

	/**
	 * Builds three emoticon pages from FaceTextUtils.faceTexts and gives them to the pager.
	 * getGridView slices the shared list by page index.
	 */
	private void initEmoView() {
		emos = FaceTextUtils.faceTexts;
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			views.add(getGridView(i));
		}
		pager_discuss_emo.setAdapter(new EmoViewPagerAdapter(views));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_discuss_emo:
			showEditState(true);
			break;
		case R.id.edit_discuss_comment:
			if (layout_discuss_emo.getVisibility() == View.VISIBLE) {
				layout_discuss_emo.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_discuss_send:
			String msg = edit_discuss_comment.getText().toString();
			// Empty input or no network stops here with a toast, before anything is saved or the
			// field is cleared.
			if (msg.equals("")) {
				ShowToast("请输入发送消息!");
				return;
			}
			boolean isNetConnected = CommonUtils.isNetworkAvailable(this);
			if (!isNetConnected) {
				ShowToast(R.string.network_tips);
				return;
			}
			sendMessage(msg);
			// The field is cleared as soon as the save starts, not when it succeeds.
			edit_discuss_comment.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a Discuss from the current user, addressed to userId, with type 1 and the current
	 * time, then saves it to Bmob. The nick is set only when the user has one.
	 */
	private void sendMessage(String msg) {
		Discuss discuss = new Discuss();
		discuss.setMsgTime(System.currentTimeMillis());
		discuss.setUser(me);
		discuss.setContent(msg);
		discuss.setToId(userId);
		discuss.setFromId(me.getObjectId());
		discuss.setMsgType(1);
		discuss.setUserName(me.getUsername());
		discuss.setAvatar(me.getAvatar());
		if (me.getNick() != null) {
			discuss.setNick(me.getNick());
		}
		final ProgressBlackSmile progress = new ProgressBlackSmile(this, "发送中...");
		progress.showProgress();
		discuss.save(this, new SaveListener() {
			@Override
			public void onSuccess() {
				progress.hideProgress();
				// On success the list is emptied and reloaded from page 0 with STATE_MORE. That
				// sets curPage to 1 and appends the fresh page to the emptied list when the query
				// returns. The adapter is rebound to the same list and the view scrolls to the
				// top.
				if (list != null) {
					list.clear();
				}
				initData(0, STATE_MORE);
				adapter = new DiscussAdapter(DiscussActivity.this, list);
				adapter.notifyDataSetChanged();
				lv_discuss.setAdapter(adapter);
				lv_discuss.setSelection(0);
			}

			@Override
			public void onFailure(int code, String msg) {
				progress.hideProgress();
				ShowToast("网络不太好哟");
				ShowLog("discuss message " + code + msg);
			}
		});
	}

	/**
	 * Page i gets a slice of emos: page 0 takes items 0 to 27, page 1 takes items 21 to 48 and
	 * page 2 takes item 49 to the end. emos needs at least 49 entries or subList throws.
	 */
	private View getGridView(final int i) {
		View view = View.inflate(this, R.layout.include_emo_gridview, null);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		List<FaceText> list = new ArrayList<FaceText>();
		if (i == 0) {
			list.addAll(emos.subList(0, 28));
		}
		if (i == 1) {
			list.addAll(emos.subList(21, 49));
		} else if (i == 2) {
			list.addAll(emos.subList(49, emos.size()));
		}
		final EmoteAdapter gridAdapter = new EmoteAdapter(this, list);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				FaceText name = (FaceText) gridAdapter.getItem(position);
				String key = name.text.toString();
				// Inserts the emoticon's text at the cursor, sets the text back so the field
				// renders it, then moves the cursor just past the insert. For example, a
				// 4-character key inserted at position 10 leaves the cursor at 14. Any exception
				// is swallowed.
				try {
					if (edit_discuss_comment != null && !TextUtils.isEmpty(key)) {
						int start = edit_discuss_comment
								.getSelectionStart();
						CharSequence content = edit_discuss_comment.getText()
								.insert(start, key);
						edit_discuss_comment.setText(content);
						CharSequence info = edit_discuss_comment.getText();
						if (info instanceof Spannable) {
							Spannable spanText = (Spannable) info;
							Selection.setSelection(spanText, start
									+ key.length());
						}
					}
				} catch (Exception e) {

				}
			}
		});
		return view;
	}

	private void initView() {
		initTopBarForLeft("评To品Zu");
		// The footer is added with isSelectable false, so tapping it does nothing. It stays while
		// more pages may load.
		footer = LayoutInflater.from(this).inflate(R.layout.xlistview_footer,
				null);
		lv_discuss_refrsh_container = (SwipeRefreshLayout) findViewById(R.id.lv_discuss_refrsh_container);
		lv_discuss_refrsh_container.setOnRefreshListener(this);
		lv_discuss_refrsh_container.setColorScheme(R.color.re_color1,
				R.color.re_color4, R.color.re_color2, R.color.re_color3);
		lv_discuss = (ListView) findViewById(R.id.lv_discuss);
		lv_discuss.addFooterView(footer, null, false);
		lv_discuss.setOnScrollListener(scroller);
		lv_discuss
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, final int position, long id) {
						// The item is read through parent's adapter so that position lines up with
						// list.
						final Discuss reply = (Discuss) parent.getAdapter().getItem(
								position);
						DialogLocDiscussList dialog = new DialogLocDiscussList(
								DiscussActivity.this) {
							@Override
							protected void onDialogEnterListener() {
							}

							@Override
							protected void onDialogDeleteListener() {
								// Deletes by object id and, on success, drops the same position
								// from the local list.
								deleteDis(reply.getObjectId(), position);
							}
						};
						// Mode 2 is passed for the signed-in user's own comments and mode 1 for
						// everyone else's.
						if (reply.getFromId().equals(me.getObjectId())) {
							dialog.showDialogLocReply(reply.getContent(), 2);
						} else {
							dialog.showDialogLocReply(reply.getContent(), 1);
						}
						return true;
					}
				});
		// Any touch on the list hides the keyboard and the emoticon panel. Returning false lets
		// the list still scroll and take clicks.
		lv_discuss.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInputView();
				layout_discuss_emo.setVisibility(View.GONE);
				return false;
			}
		});
		// The list and adapter are bound before the first query so the callbacks always have a
		// list to fill. The first load is a refresh like onResume's, so whichever answer comes
		// last replaces the list rather than adding page 0 twice.
		list = new ArrayList<Discuss>();
		adapter = new DiscussAdapter(this, list);
		lv_discuss.setAdapter(adapter);
		initData(0, STATE_REFRESH);
	}

	/**
	 * Deletes on the server using only the object id. The position was captured when the dialog
	 * opened, so it must still point at the same row when the delete returns.
	 */
	private void deleteDis(String id, final int position) {
		final ProgressBlack progress = new ProgressBlack(this, "删除中...");
		progress.showProgress();
		Discuss discuss = new Discuss();
		discuss.setObjectId(id);
		discuss.delete(this, new DeleteListener() {
			@Override
			public void onSuccess() {
				progress.hideProgress();
				ShowToast(getString(R.string.delete_sucess));
				list.remove(position);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int i, String s) {
				progress.hideProgress();
				ShowToast(getString(R.string.delete_fail));
			}
		});
	}

	/**
	 * Queries Discuss rows whose toId equals userId, newest createdAt first, at most limit rows.
	 * Only STATE_MORE applies a skip, so a refresh always starts at the first row. For example,
	 * initData(2, STATE_MORE) skips 30 rows and on success sets curPage to 3.
	 */
	private void initData(final int page, final int actionType) {
		BmobQuery<Discuss> query = new BmobQuery<>();
		query.addWhereEqualTo("toId", userId);
		query.order("-createdAt");
		query.setLimit(limit);
		if (actionType == STATE_MORE) {
			query.setSkip(limit * page);
		}
		query.findObjects(this, new FindListener<Discuss>() {
			@Override
			public void onSuccess(List<Discuss> result) {
				// A load-more sets curPage to the page after the one loaded. A refresh clears the
				// list, sets curPage to the page after the first, stops the spinner and reattaches
				// the scroll listener.
				if (actionType == STATE_MORE) {
					curPage = page + 1;
				} else {
					curPage = 1;
					list.clear();
					lv_discuss_refrsh_container.setRefreshing(false);
					lv_discuss.setOnScrollListener(scroller);
					// On a refresh, six or fewer results leave little to page through, so the
					// footer and scroll listener are removed.
					if (result.size() <= 6 && footer != null) {
						handler.sendEmptyMessage(REMOVEFOOTER);
					}
				}
				// A result with at least one row is appended and redrawn. An empty or null result
				// ends paging by removing the footer.
				if (result != null && (result == null || result.size() >= 1)) {
					list.addAll(result);
					adapter.notifyDataSetChanged();
				} else {
					ShowToast("木有更多评论了哟");
					if (footer != null) {
						handler.sendEmptyMessage(REMOVEFOOTER);
					}
				}
			}

			@Override
			public void onError(int code, String msg) {
				// A failed load-more also ends paging. A failed refresh stops the spinner and
				// keeps load-more available.
				if (actionType == STATE_MORE) {
					if (footer != null) {
						handler.sendEmptyMessage(REMOVEFOOTER);
					}
				} else {
					lv_discuss_refrsh_container.setRefreshing(false);
					lv_discuss.setOnScrollListener(scroller);
				}
				ShowToast("连接服务器出错！");
				ShowLog("discuss " + code + msg);
			}
		});
	}

	@Override
	public void onRefresh() {
		initData(0, STATE_REFRESH);
	}

	/**
	 * Each resume replaces the list with page 0 and resets curPage to 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData(0, STATE_REFRESH);
	}

	/**
	 * Requests page curPage when scrolling stops with the last row in view. getCount includes the
	 * footer, so the footer must be visible.
	 */
	AbsListView.OnScrollListener scroller = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (lv_discuss.getLastVisiblePosition() == lv_discuss
						.getCount() - 1) {
					initData(curPage, STATE_MORE);
				}
			}
		}
	};

	/**
	 * Hides the keyboard from the focused view unless the window's soft input mode is set to
	 * hidden. With no focused view nothing happens.
	 */
	private void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Acts only when the soft input mode is hidden and some view has focus, then shows the
	 * keyboard for the comment field.
	 */
	private void showSoftInputView() {
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
						.showSoftInput(edit_discuss_comment, 0);
		}
	}

	/**
	 * The emoticon button calls this with true: the field takes focus, the emoticon panel opens
	 * and the keyboard is hidden so the two do not overlap.
	 */
	private void showEditState(boolean isEmo) {
		edit_discuss_comment.setVisibility(View.VISIBLE);
		edit_discuss_comment.requestFocus();
		if (isEmo) {
			layout_discuss_emo.setVisibility(View.VISIBLE);
			hideSoftInputView();
		} else {
			showSoftInputView();
		}
	}
}

/*
 * Base for the near list tabs: it wires a pull-to-refresh ListView with a footer, a network-error
 * overlay and the distance dialog, and leaves the actual loading to initReplyList in each
 * subclass. onCreateView builds the views and asks for the first refresh; pulling down, tapping
 * the error text and choosing a distance also call initReplyList, while the scroll listener asks
 * for the next page. Subclasses report back by posting SHOWTOP, FOOTER, FIAL and REFRESH to
 * handler, which updates the banner, footer, error overlay and refresh spinner. The adapter
 * arrives through setAdapter and is attached to the list later, through a message to myHandler.
 */
package find.com.findyou.findyou.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.baidu.mapapi.model.LatLng;

import find.com.findyou.R;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.view.BottomProgressView;
import find.com.findyou.findyou.view.CircleRefreshLayout;
import find.com.findyou.findyou.view.HeaderLayout;
import find.com.findyou.findyou.view.ShowTopToast;
import find.com.findyou.findyou.view.dialog.DialogNearDistance;

/**
 * 附近的基类
 *
 */
public abstract class NearBaseFragment extends FragmentBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CircleRefreshLayout.OnCircleRefreshListener {
	// 定义标记
	public static final int SHOWTOP = 1;
    public static final int FOOTER = 2;
	public static final int FIAL = 3;
	public static final int REFRESH = 4;

	public Activity activity;
	/**
	 * Rows per request; subclasses multiply it by the page number to get the skip count.
	 */
	public int limit = 10;
	/**
	 * Next page to request on load-more. Subclasses set it to 1 after a refresh and raise it after
	 * each load-more, so with limit 10 the first load-more skips 10 rows.
	 */
	public int curPage = 0;// 页数
	/**
	 * The user's position from onCreate; it stays null when the current user has no location, and
	 * subclasses pass it as is to their adapters.
	 */
	LatLng lat;

	// 控件
	public ListUtil listUtils;
	private BaseAdapter adapter;
	public View view;
	public Button iv_loc_write;
	public TextView tv_location_discuss;
	public CircleRefreshLayout lv_locrefrsh_container;
	public ListView lv_loc_discuss;
    public View footer;
    public BottomProgressView footerBp;
    public TextView footerTv;
	public HeaderLayout common_actionbar;
	public TextView tv_loc_neterror;
	RelativeLayout rl_loc_neterror;
	// 当前用户
	public User me;
	/**
	 * Values for the actionType argument of initReplyList. STATE_MORE appends the next page and
	 * STATE_REFRESH reloads from page 0.
	 */
	public static final int STATE_MORE = 1;// 全局滑动状态
	public static final int STATE_REFRESH = 2;// 全局方式状态

	/**
	 * Attaches the adapter when message 0 arrives from MyThread. By the time this message is
	 * handled, subclasses must have called setAdapter in their onCreate and onCreateView must have
	 * assigned lv_loc_discuss.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					lv_loc_discuss.setAdapter(adapter);
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		listUtils = new ListUtil(activity);
		// The result is used without a null check, so a logged-in user is required here; its
		// location then decides whether lat is set.
		me = BmobUser.getCurrentUser(activity, User.class);
		if (me.getLocation() != null) {
			lat = new LatLng(me.getLocation().getLatitude(), me.getLocation().getLongitude());
		}
		// Posts message 0 to myHandler from a new thread instead of setting the adapter now,
		// because the list view does not exist yet during onCreate.
		new Thread(new MyThread()).start();

	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

    /**
     * 消息处理
     */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                case SHOWTOP:
                    try {
                        tv_location_discuss.setVisibility(View.VISIBLE);
                        // The banner reads the shared NearFragment.DISTANCE, so it shows the
                        // latest value picked in the distance dialog.
                        tv_location_discuss.setText("为您寻找了附近" + NearFragment.DISTANCE + "km的内容");
                        Animation myAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_top_in);
                        tv_location_discuss.setAnimation(myAnimation);
                        ShowTopToast show = new ShowTopToast(getActivity(), tv_location_discuss, 3000L);
                        show.startToast();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case FOOTER:
                    if (null != footer) {
                        footerTv.setVisibility(View.VISIBLE);
                        footerBp.setVisibility(View.INVISIBLE);
                    }
                    break;
                case FIAL:
                    // A failed query shows the retry overlay; tapping its text hides the overlay
                    // again and calls initReplyList.
                    rl_loc_neterror.setVisibility(View.VISIBLE);
                    lv_locrefrsh_container.finishRefreshing();
                    break;
                case REFRESH:
                    lv_locrefrsh_container.finishRefreshing();
                    lv_loc_discuss.setOnScrollListener(scroller);
                    if (null != footer) {
                        footerTv.setVisibility(View.INVISIBLE);
                        footerBp.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
			}
		}
	};

	/**
	 * 多线程
	 */
	class MyThread implements Runnable {
		@Override
		public void run() {
			myHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_comment_all, null);
		rl_loc_neterror = (RelativeLayout) view.findViewById(R.id.rl_loc_neterror);
		tv_loc_neterror = (TextView) view.findViewById(R.id.tv_loc_neterror);
		tv_loc_neterror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_loc_neterror.setVisibility(View.INVISIBLE);
				// Retries with STATE_REFRESH while passing curPage as the page.
				initReplyList(curPage, STATE_REFRESH);
			}
		});
		// near_btn_more is a static field that NearFragment's onCreateView must assign first. Only
		// the wall shows it, so only the wall binds it (the tab created last would own it otherwise).
		if (this instanceof NearFragmentDiscuss) {
			NearFragment.near_btn_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMore();
				}
			});
		}
		iv_loc_write = (Button) view.findViewById(R.id.loc_btn_discuss_add);
		iv_loc_write.setVisibility(View.GONE);
		common_actionbar = (HeaderLayout) view.findViewById(R.id.common_actionbar);
		common_actionbar.setVisibility(View.GONE);
        // 足布局
        footer = LayoutInflater.from(activity).inflate(R.layout.xlistview_footer, null);
        footerTv = (TextView) footer.findViewById(R.id.footer_tv_none);
        footerBp = (BottomProgressView) footer.findViewById(R.id.footer_bp_progress);
		lv_locrefrsh_container = (CircleRefreshLayout) view.findViewById(R.id.lv_locrefrsh_container);
		tv_location_discuss = (TextView) view.findViewById(R.id.tv_location_discuss);
		lv_locrefrsh_container.setOnRefreshListener(this);
		lv_loc_discuss = (ListView) view.findViewById(R.id.lv_loc_discuss);
		// Added as not selectable, so onItemClick never receives the footer row.
		lv_loc_discuss.addFooterView(footer, null, false);

		lv_loc_discuss.setOnItemClickListener(this); // 设置项单击事件
        lv_loc_discuss.setOnItemLongClickListener(this); // 设置项长按事件
		// Each newly created view starts with a refresh request.
		initReplyList(curPage, STATE_REFRESH);
		return view;
	}

	/**
	 * 初始化评论列表
	 * @param page
	 * @param actionType
	 */
	protected abstract void initReplyList(int page, int actionType);

	// 显示
	private void showMore() {
		DialogNearDistance dialogMore = new DialogNearDistance(getActivity()) {
			@Override
			protected void onDialogDistanceListener(int distance) {
				// Stores the chosen distance in the shared static field, then reloads from page 0
				// so the query and the banner use the new radius.
				NearFragment.DISTANCE = distance;
				// 跟新UI
				initReplyList(0, STATE_REFRESH);
			}
		};
		if (dialogMore != null) {
			dialogMore.showDialogMore();
		}
	}

	@Override
	public void onRefresh() {

		initReplyList(0, STATE_REFRESH);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {

		return true;
	}

	/**
	 * Asks for the next page when scrolling stops with the last row visible. getCount includes the
	 * footer: with 10 rows the count is 11, so position 10, the footer, must be on screen.
	 * Subclasses detach this listener when a page comes back empty, and REFRESH re-attaches it.
	 */
	AbsListView.OnScrollListener scroller = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				// 判断滚动到底部
				if (lv_loc_discuss.getLastVisiblePosition() == (lv_loc_discuss.getCount() - 1)) {
                    if (lv_loc_discuss.getFooterViewsCount() == 0) {
                        footer.setClickable(false);
                    }
					initReplyList(curPage, STATE_MORE);
				}
			}

		}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

		}
	};
	

}

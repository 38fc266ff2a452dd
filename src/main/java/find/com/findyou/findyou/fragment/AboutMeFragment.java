/*
 * Shows ThreeReply entries in one paged list that AboutMeLocDiscussUtils fills, and that helper
 * reports back through the shared static handler and setSucess. The list, adapter, views, page
 * counters and finish flags are all static, so the helper, the static handler and the static
 * scroll listener can reach them without an instance. onCreate resets the list and counters, and
 * onCreateView binds the views and asks for the first page. Each report re-sorts the list newest
 * first, then either advances curPage or, once isDiscussFinish is true, shows the end footer.
 * Scrolling to the last row asks for more, and tapping a row opens a detail screen chosen by its
 * which value.
 */
package find.com.findyou.findyou.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.baidu.mapapi.model.LatLng;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.AboutMeAdapter;
import find.com.findyou.findyou.data.ThreeReply;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.ui.NearLocationDiscussActivity;
import find.com.findyou.findyou.ui.NearLostDiscussActivity;
import find.com.findyou.findyou.util.AboutMeLocDiscussUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.TimeUtil;
import find.com.findyou.findyou.view.BottomProgressView;
import find.com.findyou.findyou.view.HeaderLayout;
import find.com.findyou.findyou.view.ShowTopToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 点击我之后，出来该Frgment
 *
 */
public class AboutMeFragment extends FragmentBase implements AdapterView.OnItemClickListener {
	public HeaderLayout common_actionbar;
	public View view;
	public ListUtil listUtils;
	public Button iv_loc_write;// 发表位置帖
	public User me;
	LatLng lat;
	/**
	 * Static so setSucess can notify it after the shared list changes.
	 */
	public static AboutMeAdapter adapter;
	public int limit=10;// 默认拿到10条数据
	/**
	 * Message codes for handler: SHOWTOP shows the distance banner, FOOTER marks the end of the
	 * list, and FIAL shows the network-error panel.
	 */
	public static final int SHOWTOP = 1;
	public static final int FOOTER = 2;
	public static final int FIAL = 3;
	public static List<ThreeReply> list;// 全局变量，最新的数据
	public static List<ThreeReply> listMore;// 用于上拉加载更多时临时接收的数据
	public static View footer;
	@SuppressLint("StaticFieldLeak")
	private static TextView footerTv;
	@SuppressLint("StaticFieldLeak")
	private static BottomProgressView footerBp;
	@SuppressLint("StaticFieldLeak")
	private static TextView tv_location_discuss;
	public static ListView lv_loc_discuss;
	public static int curPage = 0;// 当前最新的一页的page
	public static int oldpage = 0;// 上拉加载更多时,更多的页数
	public static int lostpage = 0;// 依次项目的count
	public static int discusspage = 0;
	public static boolean isOldFinish = false; // 查询更多,是否这多已经加载完毕
	public static boolean isLostFinish = false; // 查寻丢失成功
	public static boolean isDiscussFinish = false;// 判断广场的完成
	public static int REFRESH = 0;
	private static Activity activity;

	/**
	 * 代表着三表。 1 --- 表示广场表 2 --- 表示求助表 3 --- 表示丢失
	 */
	private static AboutMeLocDiscussUtils aboutMeLocDiscussUtils;
	/**
	 * Every case uses only static views, so onCreateView must have assigned them before the helper
	 * posts any message.
	 */
	@SuppressLint("HandlerLeak")
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//当返回数据达到指定的数量的时候，会来到该界面。
			case SHOWTOP://显示跟顶上
				try {
					// The banner text is built from NearFragment.DISTANCE. ShowTopToast gets the
					// view and 3000, and any exception in this case is only printed.
					tv_location_discuss.setVisibility(View.VISIBLE);
					tv_location_discuss.setText("为您寻找了附近"
							+ NearFragment.DISTANCE + "km的内容");
					Animation animation = AnimationUtils.loadAnimation(
							activity, R.anim.scale_top_in);
					tv_location_discuss.setAnimation(animation);
					ShowTopToast show = new ShowTopToast(activity,
							tv_location_discuss, 3000);
					show.startToast();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FOOTER:// 代表底部的已经没有了
				if (footer != null) {
					footerTv.setVisibility(View.VISIBLE);
					footerBp.setVisibility(View.INVISIBLE);
				}
				// The listener comes back only when onCreateView runs again and sets scroller, so
				// no further pages load from scrolling after this.
				lv_loc_discuss.setOnScrollListener(null);// 加载完所有此时，则设置滑动监听器为空
				break;
			case FIAL:
				rl_loc_neterror.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	public static RelativeLayout rl_loc_neterror;
	private static TextView tv_loc_neterror;// 刷新的按钮
	public static final int STATE_MORE = 1;
	public static final int STATE_REFRESH = 2;
	/**
	 * Requests a page only when scrolling stops with the last position visible. getCount()
	 * includes footer views, so while the footer is attached this means the footer row is on
	 * screen.
	 */
	private static AbsListView.OnScrollListener scroller = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 表示滑动停止了
				if (lv_loc_discuss.getLastVisiblePosition() == (lv_loc_discuss
						.getCount() - 1)) {
					// When the footer is no longer attached, the shared footer view is made
					// non-clickable before the next request.
					if (lv_loc_discuss.getFooterViewsCount() == 0) {
						footer.setClickable(false);// 点击为不可点击
					}
					// 如果滑动到低端，则加载更多数据
					initReplyList(curPage, STATE_MORE);

				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		listUtils = new ListUtil(getActivity());
		// The current Bmob user is loaded once per fragment creation.
		me = BmobUser.getCurrentUser(activity, User.class);
		list = new ArrayList<ThreeReply>();
		// The static paging state goes back to the first page with the emptied list.
		curPage = discusspage = sucessFlag = 0;
		// Without this reset, a recreated fragment would keep the finished state of the last run
		// and go straight to the end footer.
		isDiscussFinish = false;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_aboutme, null);
		common_actionbar = (HeaderLayout) view
				.findViewById(R.id.common_actionbar);
		// 默认设置为隐藏
		common_actionbar.setVisibility(View.GONE);
		// The footer is inflated once per view creation and kept in a static field so the handler
		// can switch its text and progress views.
		footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.xlistview_footer, null);
		footerTv = (TextView) footer.findViewById(R.id.footer_tv_none);
		footerBp = (BottomProgressView) footer
				.findViewById(R.id.footer_bp_progress);
		rl_loc_neterror = (RelativeLayout) view
				.findViewById(R.id.rl_loc_neterror);
		tv_loc_neterror = (TextView) view.findViewById(R.id.tv_loc_neterror);
		// 监听
		tv_loc_neterror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 开始刷新
				rl_loc_neterror.setVisibility(View.INVISIBLE);
				// Retry hides the error panel, attaches the loading footer again and asks for
				// curPage as a refresh.
				lv_loc_discuss.addFooterView(footer, null, false);
				initReplyList(curPage, STATE_REFRESH);
			}
		});

		lv_loc_discuss = (ListView) view.findViewById(R.id.lv_loc_discuss);
		// The adapter wraps the same static list that setSucess sorts, so changes appear after
		// notifyDataSetChanged.
		adapter = new AboutMeAdapter(getActivity(), list);
		lv_loc_discuss.setOnItemClickListener(this);
		lv_loc_discuss.setOnScrollListener(scroller);
		// listView无法使用下来刷新
		lv_loc_discuss.setAdapter(adapter);
		// The footer is added as non-selectable, so taps on it do not reach onItemClick.
		lv_loc_discuss.addFooterView(footer, null, false);
		// The helper receives the static handler so it can post SHOWTOP, FOOTER or FIAL back to
		// this fragment.
		aboutMeLocDiscussUtils = new AboutMeLocDiscussUtils(activity, handler);
		initReplyList(curPage, STATE_REFRESH);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = null;
		// No header views are added, so the click position indexes list directly.
		ThreeReply threeReply = list.get(arg2);
		String name;
		// A real name stored through ListUtil for this user wins over the entry's own nick.
		if (listUtils.isRealName(threeReply.getUserId())) {
			name = listUtils.getRealName(threeReply.getUserId());
		} else {
			name = threeReply.getNick();
		}
		// Only which values 1 and 3 build an intent; for any other value intent is still null when
		// passed to startAnimActivity.
		switch (threeReply.getWhich()) {
		case 1:// 广场
			intent = new Intent(getActivity(), NearLocationDiscussActivity.class);
			// 跳转界面传递所有的数据过去
			intent.putExtra("userID", threeReply.getUserId());
			intent.putExtra("time", threeReply.getUpdatedAt());
			intent.putExtra("content", threeReply.getContent());
			intent.putExtra("name", name);
			intent.putExtra("discussId", threeReply.getObjectId());
			intent.putExtra("avatar", threeReply.getAvatar());
			// The cast requires getPhoto() to return an ArrayList at runtime; any other List type
			// throws ClassCastException.
			intent.putStringArrayListExtra("photos",
					(ArrayList<String>) threeReply.getPhoto());
			break;
		case 3:// 丢失
			intent = new Intent(getActivity(), NearLostDiscussActivity.class);
			intent.putExtra("content", threeReply.getContent());
			intent.putExtra("discussId", threeReply.getObjectId());
			intent.putExtra("phone", threeReply.getPhone());
			intent.putExtra("name", name);
			intent.putExtra("time", threeReply.getUpdatedAt());
			intent.putExtra("avatar", threeReply.getAvatar());
			intent.putStringArrayListExtra("photos",
					(ArrayList<String>) threeReply.getPhoto());
			break;
		}
		startAnimActivity(intent);

	}

	/**
	 * Static so the static scroll listener and retry click can call it.
	 */
	private static void initReplyList(int page, int actionType) {
		aboutMeLocDiscussUtils.initReplyList(page, actionType);
	}

	// 计数
	public static int sucessFlag=0;

	/**
	 * 判断只有当一，二，三完成之后，才允许打印出数据。
	 */
	public static void setSucess(int isRefresh) {
		// Every report counts once. The isRefresh argument is not read.
		sucessFlag++;
		//先根据更新时间来进行排序
		if (isDiscussFinish) {//当三个表都已经完成之后
			// Sorts newest first, because d2.compareTo(d1) reverses natural order: an entry
			// updated at 12:00:00 sorts before one updated at 10:00:00. This branch leaves curPage
			// unchanged.
			Comparator<ThreeReply> comparator = new Comparator<ThreeReply>() {
				@Override
				public int compare(ThreeReply arg0, ThreeReply arg1) {
					Date d1 = TimeUtil.stringToDate(arg0.getUpdatedAt(), "yyyy-MM-dd HH:mm:ss");
					Date d2 = TimeUtil.stringToDate(arg1.getUpdatedAt(), "yyyy-MM-dd HH:mm:ss");
					return d2.compareTo(d1);
				}
			};
			Collections.sort(list, comparator);
			adapter.notifyDataSetChanged();

			handler.sendEmptyMessage(FOOTER);// 显示"已经到最底部提示"

		} else {
			//表示还有没有搞完，继续刷新。
			if (sucessFlag>=1) {
				sucessFlag=0;
				//标志着，一次循环完成，需要继续的进行循环判断
				curPage++;
				//先根据更新时间来进行排序,必须根据排序才可以。
				Comparator<ThreeReply> comparator = new Comparator<ThreeReply>() {
					@Override
					public int compare(ThreeReply arg0, ThreeReply arg1) {
						Date d1 = TimeUtil.stringToDate(arg0.getUpdatedAt(),"yyyy-MM-dd HH:mm:ss");
						Date d2 = TimeUtil.stringToDate(arg1.getUpdatedAt(),"yyyy-MM-dd HH:mm:ss");
						return d2.compareTo(d1);
					}
				};
				Collections.sort(list, comparator);

				adapter.notifyDataSetChanged();
			}


		}
	}
}

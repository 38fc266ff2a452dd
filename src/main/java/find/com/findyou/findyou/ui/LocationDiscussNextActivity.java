/*
 * Shows discussion posts within 10 km of a place whose name and coordinates come from the
 * launching intent, and lets the user follow or unfollow that place, open a post, or delete their
 * own post. onCreate reads the intent extras before initView, because initView starts the first
 * query with those coordinates. Every load goes through initNearByList, which either replaces the
 * list (refresh) or appends a page (scroll), and then posts messages to the handler. The handler
 * finishes the refresh spinner, switches the footer, shows the radius banner and shows the
 * network-error layer. The followed places live in listPoint, a local copy of the user's point
 * list that is written back on each follow or unfollow.
 */
package find.com.findyou.findyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.baidu.mapapi.model.LatLng;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.NearDiscussAdapter;
import find.com.findyou.findyou.data.LocDiscuss;
import find.com.findyou.findyou.data.Point;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.view.BottomProgressView;
import find.com.findyou.findyou.view.CircleRefreshLayout;
import find.com.findyou.findyou.view.HeaderLayout;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.ProgressBlackSmile;
import find.com.findyou.findyou.view.ShowTopToast;
import find.com.findyou.findyou.view.dialog.DialogLocDiscussList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationDiscussNextActivity extends ActivityBase implements
		AdapterView.OnItemClickListener, CircleRefreshLayout.OnCircleRefreshListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * The place name is the key of the followed-point map, the source of the header title, and an
	 * extra passed to the add and detail screens.
	 */
	private String strLocation;
	/**
	 * Both coordinates default to 0 when absent, and a zero in either one makes initNearByList
	 * skip the server query entirely.
	 */
	private double longitude;
	private double latitude;
	private Button loc_btn_discuss_add;
	// 客户端展示近距离内容的半径(单位为KM)
	private double QUERY_KILOMETERS = 10;

	private ListView lv_loc_discuss;
	private List<LocDiscuss> locList;
	private NearDiscussAdapter locAdapter;

	/**
	 * REFRESH 时 footerBp 显示、footerTv 隐藏；FOOTER（没有更多数据）时 footerBp 隐藏、footerTv 显示
	 */

	private static final int FOOTER = 1;

	/**
	 * Shows the network-error layer and stops the refresh spinner; sent on a query error or when
	 * the coordinates are missing.
	 */
	private static final int FIAL = 2;

	public TextView footerTv;
	public BottomProgressView footerBp;
	private View footer;
	/**
	 * STATE_MORE adds a skip offset and appends results; STATE_REFRESH ignores the page argument
	 * and replaces the whole list.
	 */
	private static final int STATE_MORE = 1;
	private static final int STATE_REFRESH = 2;

	private String from = "";

	private TextView tv_loc_neterror;
	private RelativeLayout rl_loc_neterror;
	private TextView tv_location_discuss;

	private String topStr = "";

	private static final int SHOWTOP = 4;
	private static final int REFRESH = 5;

	private CircleRefreshLayout lv_locrefrsh_container;

	ListUtil listUtils;
	/**
	 * Each map holds a single place name mapped to its Point; the list is changed in place and
	 * then assigned back to the user before saving.
	 */
	private List<Map<String, Point>> listPoint;

	private User me;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_all);
		from = getIntent().getStringExtra("from");
		// strLocation must be present, since its length is read unconditionally just below.
		strLocation = getIntent().getStringExtra("location");
		longitude = getIntent().getDoubleExtra("longitude", 0);
		latitude = getIntent().getDoubleExtra("latitude", 0);
		initView();
		me = BmobUser.getCurrentUser(this, User.class);
		listUtils = new ListUtil(this);
		listPoint = new ArrayList<>();
		if (me.getPoint() != null) {
			listPoint.addAll(me.getPoint());
		}

		// A 7-character name like "ABCDEFG" becomes "ABCD..."; names of 5 characters or fewer are
		// shown whole, and a 6-character name keeps only 4 characters.
		if (strLocation.length() > 5) {
			topStr = strLocation.substring(0, 4) + "...";
		} else {
			topStr = strLocation;
		}

		// A null "from" falls through to the follow checks: friend mode shows only a title, an
		// already-followed place gets a cancel button, and any other place gets a follow button.
		if (from != null && from.equals("friend")) {
			initTopBarForLeft(topStr);
		} else if (ListUtil.isInPoint(strLocation, listPoint)) {
			initDismissBar();
		} else {
			initputBar();
		}

		// The title may be truncated, so tapping the header shows the full place name.
		mHeaderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowToast(strLocation);
			}
		});
	}

	private void initputBar() {
		initTopBarForRightText(topStr, "关注", new HeaderLayout.onRightImageButtonClickListener() {
			@Override
			public void onClick() {
				putInPoint();
			}
		});
	}

	/**
	 * The new entry is added to listPoint before the save; the header switches to the cancel
	 * button only after the server confirms.
	 */
	private void putInPoint() {
		final ProgressBlackSmile progress = new ProgressBlackSmile(this, "添加中...");
		progress.showProgress();
		Point point = new Point();
		point.setLatidute(latitude);
		point.setLongidute(longitude);
		Map<String, Point> map = new HashMap<>();
		map.put(strLocation, point);
		listPoint.add(map);
		me.setPoint(listPoint);
		me.update(this, new UpdateListener() {
			@Override
			public void onSuccess() {
				initDismissBar();
				ShowToast("已添加到我的关注");
				progress.hideProgress();
			}

			@Override
			public void onFailure(int i, String s) {
				ShowToast("添加关注失败");
				progress.hideProgress();
			}
		});
	}

	/**
	 * Removes the entry matching strLocation by name, then saves; on success the follow button
	 * comes back.
	 */
	private void putOutPoint() {
		final ProgressBlackSmile progress = new ProgressBlackSmile(this, "取消中...");
		progress.showProgress();
		ListUtil.deleteOneMap(strLocation, listPoint);
		me.setPoint(listPoint);
		me.update(this, new UpdateListener() {
			@Override
			public void onSuccess() {
				initputBar();
				ShowToast("已取消关注");
				progress.hideProgress();
			}

			@Override
			public void onFailure(int i, String s) {
				ShowToast("取消关注失败");
				progress.hideProgress();
			}
		});
	}

	private void initView() {
		rl_loc_neterror = (RelativeLayout) findViewById(R.id.rl_loc_neterror);
		tv_loc_neterror = (TextView) findViewById(R.id.tv_loc_neterror);

		footer = LayoutInflater.from(this).inflate(R.layout.xlistview_footer,
				null);
		footerTv = (TextView) footer.findViewById(R.id.footer_tv_none);
		footerBp = (BottomProgressView) footer
				.findViewById(R.id.footer_bp_progress);

		tv_location_discuss = (TextView) findViewById(R.id.tv_location_discuss);
		// The cast prints 10.0 as "10", so the banner reads 10km.
		tv_location_discuss.setText("为您查询了该点周围" + (int) QUERY_KILOMETERS
				+ "km的内容");

		lv_locrefrsh_container = (CircleRefreshLayout) findViewById(R.id.lv_locrefrsh_container);
		lv_locrefrsh_container.setOnRefreshListener(this);

		lv_loc_discuss = (ListView) findViewById(R.id.lv_loc_discuss);
		// Passing false for isSelectable keeps the footer out of item clicks, so click positions
		// map directly onto locList.
		lv_loc_discuss.addFooterView(footer, null, false);
		footer.setClickable(false);
		lv_loc_discuss.setOnItemClickListener(this);
		lv_loc_discuss.setOnItemLongClickListener(this);
		lv_loc_discuss.setOnScrollListener(scroller);
		locList = new ArrayList<>();
		LatLng latMe = new LatLng(latitude, longitude);
		// The adapter shares locList, so every change below is made to that list and followed by
		// notifyDataSetChanged.
		locAdapter = new NearDiscussAdapter(this, locList, latMe, 1);
		lv_loc_discuss.setAdapter(locAdapter);
		initNearByList(0, STATE_REFRESH);

		loc_btn_discuss_add = (Button) findViewById(R.id.loc_btn_discuss_add);
		loc_btn_discuss_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent replyIntent = new Intent(
						LocationDiscussNextActivity.this,
						LocationDiscussAddActivity.class);
				replyIntent.putExtra("latitude", latitude);
				replyIntent.putExtra("longitude", longitude);
				replyIntent.putExtra("location", strLocation);
				// Request code 10 is handled in onActivityResult, which reloads and scrolls to the
				// top.
				startActivityForResult(replyIntent, 10);

			}
		});

		tv_loc_neterror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rl_loc_neterror.setVisibility(View.INVISIBLE);
				// The retry passes curPage, but with STATE_REFRESH no skip is applied, so it
				// reloads the first page.
				initNearByList(curPage, STATE_REFRESH);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				initNearByList(0, STATE_REFRESH);
				lv_loc_discuss.setSelection(0);
				break;
			// Request 12 comes back from the detail screen, which is opened by both a tap and a
			// long-press.
			case 12:
				initNearByList(0, STATE_REFRESH);
				break;
			}
		}
	}

	private void initDismissBar() {
		initTopBarForRightText(topStr, "取消", new HeaderLayout.onRightImageButtonClickListener() {

			@Override
			public void onClick() {
				putOutPoint();
			}
		});

	}

	/**
	 * Page size; it is used both as the query limit and, multiplied by the page, as the skip
	 * offset.
	 */
	private int limit = 10; // 每页的数据是10条
	private int curPage = 0; // 当前页的值

	private void initNearByList(final int page, final int actionType) {
		// Coordinates of 0 are treated as unknown; no query runs and the error layer is shown
		// instead.
		if (latitude!=0&&longitude!=0) {
			BmobQuery<LocDiscuss> query = new BmobQuery<>();
			// The BmobGeoPoint constructor takes longitude first, then latitude.
			BmobGeoPoint point = new BmobGeoPoint(longitude, latitude);
			query.addWhereWithinKilometers("gps", point, QUERY_KILOMETERS);
			query.order("-createdAt");
			query.setLimit(limit);
			if (actionType == STATE_MORE) {
				// For example, page 2 skips 2 × 10 = 20 posts, newest first.
				query.setSkip(limit * page);
			}
			query.findObjects(this, new FindListener<LocDiscuss>() {
				@Override
				public void onSuccess(List<LocDiscuss> results) {

					List<LocDiscuss> list = new ArrayList<>();
					if (results != null) {
						list.addAll(results);
					}
					if (actionType == STATE_REFRESH) {
						locList.clear();
						locList.addAll(list);
						// REFRESH fires after 1000 ms to stop the spinner and reattach the scroll
						// listener. FOOTER fires at 1010 ms so that it runs afterwards. For
						// example, 7 results (fewer than 10) end with the "no more" text instead
						// of the progress view.
						handler.sendEmptyMessageDelayed(REFRESH, 1000);
						if (locList.size() < limit) {
							handler.sendEmptyMessageDelayed(FOOTER, 1010);
						}
						locAdapter.notifyDataSetChanged();
						handler.sendEmptyMessage(SHOWTOP);
						curPage = 1; // 这里第一页数据，因为展示10条数据后，页面滚动查询时curPage从1开始
					} else {
						// This is the paging branch. curPage advances even when the page comes
						// back empty.
						curPage++;
						// On an empty page, the "no more" footer is shown and the scroll listener
						// is removed so further scrolling stops querying; a later refresh
						// reattaches it.
						if ((list != null && (list != null && list.size() == 0))) {
							if (actionType == STATE_REFRESH) {
								ShowToast("周围还木有人发言哟!");
								handler.sendEmptyMessage(FOOTER);
							} else {
								handler.sendEmptyMessage(FOOTER);
								lv_loc_discuss.setOnScrollListener(null);
							}
						} else {
							locList.addAll(list);
							locAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onError(int code, String msg) {
					// Query errors from both refresh and paging end in the same error layer.
					handler.sendEmptyMessage(FIAL);

				}
			});
		} else {
			ShowToast("周围还木有人发言哟!");
			handler.sendEmptyMessage(FIAL);
			if (actionType == STATE_REFRESH) {
				// The radius banner is shown on a refresh even when no query ran.
				handler.sendEmptyMessage(SHOWTOP);
			}
		}

	}

	AbsListView.OnScrollListener scroller = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires once scrolling settles with the last row visible; getCount includes the
			// footer, so this means the footer is on screen.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lv_loc_discuss.getLastVisiblePosition() == (lv_loc_discuss
							.getCount() - 1)) {
				if (lv_loc_discuss.getFooterViewsCount() == 0) {
					footer.setClickable(false);
				}
				// Each time the list settles at the bottom, a new page query starts using the
				// current curPage.
				initNearByList(curPage, STATE_MORE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public void onRefresh() {
		// Pull-to-refresh always restarts from the first page.
		initNearByList(0, STATE_REFRESH);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The handler runs its messages one at a time on the thread that created the activity, so the
	 * delayed REFRESH and FOOTER messages keep their order.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FOOTER:
				if (footer != null) {
					// Shows the "no more data" text in place of the bottom progress view.
					footerTv.setVisibility(View.VISIBLE);
					footerBp.setVisibility(View.INVISIBLE);
				}
				break;
			case FIAL:
				rl_loc_neterror.setVisibility(View.VISIBLE);
				lv_locrefrsh_container.finishRefreshing();
				break;
			case SHOWTOP:
				tv_location_discuss.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(
						LocationDiscussNextActivity.this, R.anim.scale_top_in);
				tv_location_discuss.setAnimation(animation);
				// Passes the banner view to ShowTopToast, together with the value 3000.
				ShowTopToast show = new ShowTopToast(
						LocationDiscussNextActivity.this, tv_location_discuss,
						3000);
				show.startToast();
				break;
			case REFRESH:
				lv_locrefrsh_container.finishRefreshing();
				lv_loc_discuss.setOnScrollListener(scroller);
				if (footer != null) {
					// Resets the footer to the loading state for the next page.
					footerTv.setVisibility(View.INVISIBLE);
					footerBp.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The footer is not selectable and no header is added, so the position indexes locList
		// directly.
		LocDiscuss item = locList.get(position);
		String name;
		// When isRealName is true, the remark name from getRealName is used; otherwise the poster's
		// nick is used.
		if (listUtils.isRealName(item.getUserId())) {
			name = listUtils.getRealName(item.getUserId());
		} else {
			name = item.getNick();
		}
		Intent intent = new Intent(this, NearLocationDiscussActivity.class);
		intent.putExtra("userName", item.getUserName());
		intent.putExtra("userID", item.getUserId());
		intent.putExtra("time", item.getCreatedAt());
		intent.putExtra("content", item.getContent());
		intent.putExtra("name", name);
		intent.putExtra("discussId", item.getObjectId());
		intent.putExtra("avatar", item.getAvatar());
		intent.putStringArrayListExtra("photos",
				(ArrayList<String>) item.getPhoto());
		// Request code 12 makes onActivityResult reload the list when this screen returns
		// RESULT_OK.
		startActivityForResult(intent, 12);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The item is read through the list's adapter; it is the same post that locList holds at
		// this position.
		final LocDiscuss discuss = (LocDiscuss) parent.getAdapter().getItem(
				position);
		DialogLocDiscussList dialog = new DialogLocDiscussList(this) {
			@Override
			protected void onDialogEnterListener() {

				String name;
				// Uses a local ListUtil rather than the field, and builds the same detail intent
				// as onItemClick.
				ListUtil listUtils = new ListUtil(LocationDiscussNextActivity.this);
				if (listUtils.isRealName(discuss.getUserId())) {
					name = listUtils.getRealName(discuss.getUserId());
				} else {
					name = discuss.getNick();
				}
				Intent intent = new Intent(LocationDiscussNextActivity.this,
						NearLocationDiscussActivity.class);
				intent.putExtra("userName", discuss.getUserName());
				intent.putExtra("userID", discuss.getUserId());
				intent.putExtra("time", discuss.getCreatedAt());
				intent.putExtra("content", discuss.getContent());
				intent.putExtra("name", name);
				intent.putExtra("discussId", discuss.getObjectId());
				intent.putExtra("avatar", discuss.getAvatar());
				intent.putStringArrayListExtra("photos",
						(ArrayList<String>) discuss.getPhoto());
				LocationDiscussNextActivity.this.startActivityForResult(intent, 12);
			}

			@Override
			protected void onDialogDeleteListener() {
				deleteDis(discuss.getObjectId(), position, discuss.getPhoto());
			}
		};

		// The dialog gets mode 2 when the post belongs to the current user and mode 1 otherwise.
		if (discuss.getUserId().equals(me.getObjectId())) {
			dialog.showDialogLoc(discuss.getContent(), 2);
		} else {
			dialog.showDialogLoc(discuss.getContent(), 1);
		}

		// Returning true consumes the long-press, so no item click follows it.
		return true;
	}

	/**
	 * The delete needs only the objectId, so a bare LocDiscuss with that id is sent to the server.
	 */
	private void deleteDis(String id, final int position, List<String> photos) {
		final ProgressBlack progress = new ProgressBlack(this, "删除中...");
		progress.showProgress();
		LocDiscuss discuss = new LocDiscuss();
		discuss.setObjectId(id);
		discuss.delete(this, new DeleteListener() {

			@Override
			public void onSuccess() {

				progress.hideProgress();
				// Removes the post by the position captured at long-press time, which assumes the
				// list has not been reloaded while the delete was in flight.
				locList.remove(position);
				locAdapter.notifyDataSetChanged();

				ShowToast(getString(R.string.delete_sucess));
			}

			@Override
			public void onFailure(int i, String error) {
				progress.hideProgress();
				// On failure the list is left unchanged and only the progress view is hidden.
				ShowToast(getString(R.string.delete_fail));
			}
		});
	}

}

/*
 * Lists location-tagged posts from Bmob that lie within NearFragment.DISTANCE km of the user's
 * stored location, newest first, in pages of limit rows. onCreate starts a Baidu reverse geocode
 * of lat, and its callback fills strLocation, which the add button later passes on with the
 * coordinates. While this tab is visible, the shared add button in NearFragment opens
 * LocationDiscussAddActivity with request code 10, and a RESULT_OK return reloads page 0.
 * initReplyList replaces locList on a refresh or appends to it on load more, then signals the base
 * handler. Item clicks and the long-click dialog open the detail screen, and the dialog can delete
 * the post.
 */
package find.com.findyou.findyou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.NearDiscussAdapter;
import find.com.findyou.findyou.data.LocDiscuss;
import find.com.findyou.findyou.ui.LocationDiscussAddActivity;
import find.com.findyou.findyou.ui.NearLocationDiscussActivity;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.dialog.DialogLocDiscussList;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：附近选项卡中的吐槽
 */

public class NearFragmentDiscuss extends NearBaseFragment {
	// 标记附近吐槽的标记
	public static int NEARFRAGMENTDISCUSS = 1;
	private NearDiscussAdapter locAdapter;
	/**
	 * The adapter is built on this list, so it is cleared and filled in place and never
	 * reassigned.
	 */
	private List<LocDiscuss> locList;
	/**
	 * Default text until the reverse geocode returns; tapping add before the callback sends this
	 * default.
	 */
	private String strLocation = "未知位置";

	// 显示该点位置
	GeoCoder mSearch = null;// 搜索模块，也可去掉地图模块独立使用

	/**
	 * Only the reverse callback is used: a success stores the address, and a null result or any
	 * error puts the default text back.
	 */
	OnGetGeoCoderResultListener resultListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				strLocation = result.getAddress();
			} else {
				strLocation = "未知位置";
			}
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is attached before the request below is sent, so the result is handled by
		// resultListener.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(resultListener);
		// lat is null while the user has no stored location; the adapter then shows no distance.
		LatLng ptCenter = lat;

		// 逆地理编码，通过纬度和经度，获取地址信息
		if (ptCenter != null) {
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
		}

		// The list must exist before the adapter that wraps it; ptCenter is also passed, and it
		// may be null.
		locList = new ArrayList<LocDiscuss>();
		locAdapter = new NearDiscussAdapter(activity, locList, ptCenter,
				NEARFRAGMENTDISCUSS);
		setAdapter(locAdapter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// near_btn_more and near_btn_add are static fields of NearFragment shared by the tabs, so
		// each tab attaches its own click listener when shown and clears it when hidden, and the
		// button acts for the visible tab only.
		if (isVisibleToUser) {
			Animation animation1 = AnimationUtils.loadAnimation(getActivity(),
					R.anim.scale_bottom_add_in);

			NearFragment.near_btn_more.setVisibility(View.VISIBLE);
			NearFragment.near_btn_more.setAnimation(animation1);
			NearFragment.near_btn_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a stored location there is no place to post at, as initReplyList
					// loads nothing then.
					if (me.getLocation() == null) {
						return;
					}
					Intent replyIntent = new Intent(getActivity(),
							LocationDiscussAddActivity.class);
					// 将地理位置的经纬度发送至LocationDiscussAddActivity页面
					replyIntent.putExtra("latitude", me.getLocation()
							.getLatitude());
					replyIntent.putExtra("longitude", me.getLocation()
							.getLongitude());
					// 将获取的地址信息发送至LocationDiscussAddActivity页面
					replyIntent.putExtra("location", strLocation);
					// Code 10 is the one matched in onActivityResult to reload the list.
					startActivityForResult(replyIntent, 10);
				}
			});

		} else {
			NearFragment.near_btn_add.setOnClickListener(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child screen changes nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// 发布成功返回后，重新加载列表
		switch (requestCode) {
		case 10:
			initReplyList(0, STATE_REFRESH);
			// After the reload is requested, the list jumps back to its first row so the new post
			// is in view.
			lv_loc_discuss.setSelection(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void initReplyList(final int page, final int actionType) {
		if (me.getLocation() != null) {
			BmobQuery<LocDiscuss> query = new BmobQuery<LocDiscuss>();
			// BmobGeoPoint takes longitude first, then latitude.
			BmobGeoPoint location = new BmobGeoPoint(me.getLocation()
					.getLongitude(), me.getLocation().getLatitude());
			query.addWhereWithinKilometers("gps", location, NearFragment.DISTANCE);

			// 按时间降序查询
			query.order("-createdAt");

			// 设置每页数据个数
			query.setLimit(limit);
			// 查询第几页
			if (actionType == STATE_MORE) {
				// Only load more skips rows: with limit 10 and page 2 it skips 20 and fetches rows
				// 21–30. A refresh always fetches the first page, whatever page is.
				query.setSkip(limit * page);
			}
			query.findObjects(getActivity(), new FindListener<LocDiscuss>() {

				@Override
				public void onSuccess(List<LocDiscuss> results) {
					// Copying into a fresh list turns a null result into an empty one, so the
					// branches below need no null check.
					List<LocDiscuss> list = new ArrayList<LocDiscuss>();
					if (results != null) {
						list.addAll(results);
					}
					// 是否重新刷新
					if (actionType == STATE_REFRESH) {
						locList.clear();
						locList.addAll(list);
						// 不足一页数据时，禁止上拉加载
						if (locList.size() < limit) {
							// 1010 ms is later than the 1000 ms of REFRESH below, so the
							// no-more-data message is handled after that one.
							handler.sendEmptyMessageDelayed(FOOTER, 1010);
						}
						locAdapter.notifyDataSetChanged();

						tv_location_discuss.setText("为您寻找了附近"
								+ NearFragment.DISTANCE + "km的内容");

						// 刷新完成后改变状态
						handler.sendEmptyMessage(SHOWTOP);
						// One page is now held, so the page count starts again at 1.
						curPage = 1;
						
						// 延时,添加监听,防止影响页面刷新
						handler.sendEmptyMessageDelayed(REFRESH, 1000);
						// 添加监听，实现翻页加载
						lv_loc_discuss.setOnScrollListener(scroller);
					}
					// 加载更多
					else {
						// The count rises even when the page comes back empty.
						curPage++;
						// This branch only runs for load more. An empty page sends FOOTER and
						// drops the scroll listener, so no further loads happen until the next
						// refresh attaches it again.
						if (list != null
								&& (list != null && list.size() == 0)) {
							if (actionType == STATE_REFRESH) {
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
				public void onError(int arg0, String arg1) {
					// Refresh and load-more failures both send FIAL; locList is left as it
					// was.
					handler.sendEmptyMessage(FIAL);
				}
			});
		} else if (actionType == STATE_REFRESH) {
			// Without a location no query runs, but a refresh still sends SHOWTOP so its state
			// ends; load more does nothing.
			handler.sendEmptyMessage(SHOWTOP);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String name = "";
		// position indexes locList directly.
		LocDiscuss discuss = locList.get(position);
		// The shown name is the real name from listUtils when one is known for the author's user
		// id, otherwise the post's nickname.
		if (listUtils.isRealName(discuss.getUserId())) {
			name = listUtils.getRealName(discuss.getUserId());
		} else {
			name = discuss.getNick();
		}
		Intent intent = new Intent(activity, NearLocationDiscussActivity.class);
		intent.putExtra("userName", discuss.getUserName());
		intent.putExtra("userID", discuss.getUserId());
		intent.putExtra("time", discuss.getCreatedAt());
		intent.putExtra("content", discuss.getContent());
		intent.putExtra("name", name);
		intent.putExtra("discussId", discuss.getObjectId());
		intent.putExtra("avatar", discuss.getAvatar());
		intent.putStringArrayListExtra("photos",
				(ArrayList<String>) discuss.getPhoto());
		// Code 12 falls to the default branch of onActivityResult, so returning from the detail
		// screen does not reload the list.
		startActivityForResult(intent, 12);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		final LocDiscuss discuss = (LocDiscuss) parent.getAdapter().getItem(
				position);

		// The dialog's enter action opens the same detail screen with the same extras as a plain
		// click.
		DialogLocDiscussList dialog = new DialogLocDiscussList(activity) {

			@Override
			protected void onDialogEnterListener() {
				String name = "";

				if (listUtils.isRealName(discuss.getUserId())) {
					name = listUtils.getRealName(discuss.getUserId());
				} else {
					name = discuss.getNick();
				}
				Intent intent = new Intent(activity,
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
				startActivityForResult(intent, 12);
			}

			@Override
			protected void onDialogDeleteListener() {
				// This deletes the post and the row at the position captured when the long click
				// happened.
				deleteDis(discuss.getObjectId(), position);
			}
		};

		// The dialog mode is 2 when the post's userId equals the current user's objectId, and 1
		// otherwise.
		dialog.showDialogLoc(discuss.getContent(), discuss.getUserId().equals(me.getObjectId()) ? 2 : 1);
		return true;
	}

	/**
	 * Builds a LocDiscuss that carries only the objectId and deletes it on Bmob. The progress view
	 * stays up until one of the callbacks runs. Only a success removes the row at position from
	 * locList and refreshes the adapter; a failure leaves the list unchanged.
	 */
	private void deleteDis(String id, final int position) {
		final ProgressBlack progress = new ProgressBlack(activity, "删除中...");
		progress.showProgress();
		LocDiscuss loc = new LocDiscuss();
		loc.setObjectId(id);
		loc.delete(activity, new DeleteListener() {

			@Override
			public void onSuccess() {
				progress.hideProgress();
				ShowToast(getString(R.string.delete_sucess));
				locList.remove(position);
				locAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				progress.hideProgress();
				ShowToast(getString(R.string.delete_fail));

			}
		});

	}

}

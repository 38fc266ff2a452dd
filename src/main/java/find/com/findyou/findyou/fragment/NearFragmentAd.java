/*
 * Nearby advert tab: it queries the backend for adverts near the current user and feeds them to
 * the list built by the base fragment. initReplyList either replaces the list on refresh or
 * appends a page on load-more, and it posts handler messages for the banner, footer and spinner.
 * While the tab is visible, the shared add button opens the advert editor. Returning from the
 * editor or from an advert's detail screen with RESULT_OK reloads the list from the top.
 */
package find.com.findyou.findyou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.findyou.adapter.NearAdAdapter;
import find.com.findyou.findyou.data.Advert;
import find.com.findyou.findyou.ui.AdAddActivity;
import find.com.findyou.findyou.ui.AdDiscussActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description: 附近的广告
 *
 */
public class NearFragmentAd extends NearBaseFragment  {

	// 广告容器
	public static List<String> listAd = new ArrayList<String>();
	/**
	 * Owned by this fragment and shared with the adapter, which is notified after each change.
	 */
	private List<Advert> listAdvert;
	private NearAdAdapter adapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listAdvert = new ArrayList<Advert>();
		// Runs after super.onCreate, so activity and lat are already set, and before myHandler
		// attaches the adapter to the list.
		adapter = new NearAdAdapter(activity,listAdvert,lat);
		setAdapter(adapter);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the visible tab keeps a listener on the shared add button; once hidden it clears
		// that listener, and while shown it also hides the more button.
		if (isVisibleToUser) {
			//设置点击
			NearFragment.near_btn_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转页面
					Intent intent = new Intent(activity,AdAddActivity.class);
					startActivityForResult(intent, 15);
				}
			});
			//设置不显示
			NearFragment.near_btn_more.setVisibility(View.INVISIBLE);
		}else {
			NearFragment.near_btn_add.setOnClickListener(null);
		}
	}
	
	// 跳转回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 15 comes back from the add button and 16 from an item tap; both reload from page 0
			// and scroll to the top.
			case 15:
				// 重新加载数据
				initReplyList(0, NearFragmentAd.STATE_REFRESH);
				lv_loc_discuss.setSelection(0);
				break;
			case 16:
				// 重新加载数据
				initReplyList(0, NearFragmentAd.STATE_REFRESH);
				lv_loc_discuss.setSelection(0);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 初始化广告列表
	 * 
	 * @param page
	 * @param actionType
	 */
	@Override
	public void initReplyList(int page, final int actionType) {
		// Without a location no query is sent; a refresh only shows the banner.
		if (me.getLocation() != null) {
			List<BmobQuery<Advert>> andQuerys = new ArrayList<BmobQuery<Advert>>();
			BmobGeoPoint point = new BmobGeoPoint(me.getLocation().getLongitude(), me.getLocation().getLatitude());
			BmobQuery<Advert> query = new BmobQuery<Advert>();
			// The radius comes from the shared NearFragment.DISTANCE.
			query.addWhereWithinKilometers("point", point, NearFragment.DISTANCE);
			BmobQuery<Advert> query2 = new BmobQuery<Advert>();
			query2.addWhereGreaterThan("time", new BmobDate(new Date()));
			BmobQuery<Advert> query4 = new BmobQuery<Advert>();
			// Only unexpired adverts (query2) with personCount above 0 are listed, newest first, limit per page.
			query4.addWhereGreaterThan("personCount", 0);
			andQuerys.add(query);
			andQuerys.add(query2);
			andQuerys.add(query4);
			
			BmobQuery<Advert> limitQuery = new BmobQuery<Advert>();
			limitQuery.and(andQuerys);
			limitQuery.order("-createdAt");
			// 限制每页的个数
			limitQuery.setLimit(limit);
			if (actionType == STATE_MORE) {
				// Only load-more skips rows. With limit 10 and page 2 it skips 20 and returns
				// rows 21–30.
				limitQuery.setSkip(limit*page);
			}
			limitQuery.findObjects(getActivity(), new FindListener<Advert>() {
				@Override
                public void onSuccess(List<Advert> arg0) {
					if (actionType == STATE_REFRESH) {
						listAdvert.clear();
						// 覆盖掉这个数据
						listAdvert.addAll(arg0);
                        // A short first page gets the end text. FOOTER is delayed 1010 ms, 10 ms
                        // after REFRESH, because REFRESH resets the footer to its spinner and
                        // would otherwise hide the text.
                        if (listAdvert.size() <= 6) {
                            handler.sendEmptyMessageDelayed(FOOTER, 1010);
                        }
						adapter.notifyDataSetChanged();
						handler.sendEmptyMessage(SHOWTOP);
						// The next load-more asks for page 1, which skips the first limit rows
						// already shown.
						curPage = 1;
						handler.sendEmptyMessageDelayed(REFRESH, 1000);
						
						lv_loc_discuss.setOnScrollListener(scroller);
					} else {
						// 每次加1
						curPage++;
                        //最后不显示
                        if (arg0 == null || (null != arg0  && arg0.size() == 0)) {
                            if (actionType == STATE_REFRESH) {
                                handler.sendEmptyMessage(FOOTER);
                            } else {
                                handler.sendEmptyMessage(FOOTER);
                                lv_loc_discuss.setOnScrollListener(null);
                            }
                        } else {
                            listAdvert.addAll(arg0);
                            adapter.notifyDataSetChanged();
                        }

					}

				}
				
				@Override
                public void onError(int arg0, String arg1) {
					// Shows the retry overlay and stops the spinner.
					handler.sendEmptyMessage(FIAL);
				}
			});
			
			
		} else {
			if (actionType == STATE_REFRESH) {
				handler.sendEmptyMessage(SHOWTOP);
			}
		}
		
		
	}
	
	// 监听某一项
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The position indexes listAdvert directly; the footer is not selectable, so its row never
		// arrives here.
		Advert advert = listAdvert.get(position);
		Intent intent = new Intent(activity,AdDiscussActivity.class);
		intent.putExtra("adverts", advert);
		startActivityForResult(intent, 16);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// listAd is static and outlives this fragment, so it is emptied when the fragment is
		// destroyed.
		listAd.clear();
	}

}

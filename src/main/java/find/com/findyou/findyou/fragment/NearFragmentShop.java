/*
 * Lists NearShop records from Bmob in pages of limit rows for the nearby tab. The query runs only
 * when the user has a stored location, and it applies no distance filter or ordering of its own.
 * While the tab is visible, the shared add button opens NearOldAddActivity and the shared more
 * button is hidden. A RESULT_OK return with NEAROLDADD_FINISH or 16 reloads page 0. A tap on a row
 * opens ShopThingsActivity for that shop.
 */
package find.com.findyou.findyou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.findyou.adapter.NearShopAdapter;
import find.com.findyou.findyou.config.BmobConstants;
import find.com.findyou.findyou.data.NearShop;
import find.com.findyou.findyou.ui.NearOldAddActivity;
import find.com.findyou.findyou.ui.ShopThingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：附近选项卡中的淘宝界面
 */

public class NearFragmentShop extends NearBaseFragment {
	private NearShopAdapter adapter;
	private List<NearShop> listShop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listShop = new ArrayList<NearShop>();
		// The adapter holds listShop, so the list is changed in place; lat is passed through and
		// may be null.
		adapter = new NearShopAdapter(activity, listShop, lat);
		setAdapter(adapter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The add button's listener is replaced each time this tab becomes visible and cleared
			// when it is hidden, because NearFragment shares the button among the tabs.
			NearFragment.near_btn_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							NearOldAddActivity.class);
					startActivityForResult(intent, BmobConstants.NEAROLDADD_FINISH);
				}
			});
			NearFragment.near_btn_more.setVisibility(View.INVISIBLE);

		} else {
			NearFragment.near_btn_add.setOnClickListener(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// 返回成功后，重新加载列表
		switch (requestCode) {
		case BmobConstants.NEAROLDADD_FINISH:
			initReplyList(0, STATE_REFRESH);
			lv_loc_discuss.setSelection(0);
			break;
		// Result code 16 triggers the same reload and scroll to the top.
		case 16:
			initReplyList(0, STATE_REFRESH);
			lv_loc_discuss.setSelection(0);
			break;
		}
	}

	@Override
	public void initReplyList(final int page, final int actionType) {

		// The stored location only decides whether the query runs at all; it is not used in the
		// query itself.
		if (me.getLocation() != null) {
			BmobQuery<NearShop> query = new BmobQuery<NearShop>();

			query.setLimit(limit);
			// 查询第几页
			if (actionType == STATE_MORE) {
				// For load more with limit 10 and page 3, 30 rows are skipped; a refresh fetches
				// from the start.
				query.setSkip(limit * page);
			}
			query.findObjects(getActivity(), new FindListener<NearShop>() {
				@Override
				public void onSuccess(List<NearShop> results) {
					// 是否重新刷新
					if (actionType == STATE_REFRESH) {
						listShop.clear();
						listShop.addAll(results);
						adapter.notifyDataSetChanged();
						// 刷新完成后改变状态
						handler.sendEmptyMessage(SHOWTOP);
						// After a refresh one page is held, so the count restarts at 1.
						curPage = 1;

						// 延时,添加监听,防止影响页面刷新
						handler.sendEmptyMessageDelayed(REFRESH, 1000);
						// 添加监听，实现翻页加载
						lv_loc_discuss.setOnScrollListener(scroller);

						// FOOTER at 1010 ms is handled after REFRESH at 1000 ms.
						if (listShop.size() <= limit) {
							handler.sendEmptyMessageDelayed(FOOTER, 1010);
						}
					}
					// 加载更多
					else {
						// The count rises before the page is checked, so empty pages also count.
						curPage++;
						// A non-empty page is appended. An empty or null page on load more sends
						// FOOTER and removes the scroll listener, which stays off until the next
						// refresh attaches it again.
						if (results != null
								&& (results != null && results.size() > 0)) {
							listShop.addAll(results);
							adapter.notifyDataSetChanged();
						} else {
							if (actionType == STATE_REFRESH) {
								handler.sendEmptyMessage(FOOTER);
							} else {
								handler.sendEmptyMessage(FOOTER);
								lv_loc_discuss.setOnScrollListener(null);
							}
						}
					}
				}

				// Failures of both refresh and load more send FIAL, and listShop keeps its
				// contents.
				@Override
				public void onError(int arg0, String arg1) {
					// 如果出现异常，发送消息提示
					handler.sendEmptyMessage(FIAL);
				}
			});
		} else if (actionType == STATE_REFRESH) {
			// Without a location a refresh still sends SHOWTOP to end its refreshing state.
			handler.sendEmptyMessage(SHOWTOP);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NearShop shop = listShop.get(position);
		Intent intent = new Intent(activity, ShopThingsActivity.class);
		intent.putExtra("shopId", shop.getObjectId());
		intent.putExtra("isOther", true);
		startAnimActivity(intent);
	}
}

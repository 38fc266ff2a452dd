/*
 * Lost-and-found tab of the near screen: it pages NearLost posts from Bmob, newest first, into a
 * list and opens a post's discussion when tapped. NearBaseFragment supplies limit, curPage, the
 * list view, the scroll listener, the handler and its message codes. This class fills in
 * initReplyList and claims NearFragment's shared add button while it is the visible page. A
 * refresh reloads from the start and re-enables paging, loading more skips limit times page
 * records, and an empty page ends paging.
 */
package find.com.findyou.findyou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.findyou.adapter.NearLostAdapter;
import find.com.findyou.findyou.config.BmobConstants;
import find.com.findyou.findyou.data.NearLost;
import find.com.findyou.findyou.ui.NearLostAddActivity;
import find.com.findyou.findyou.ui.NearLostDiscussActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：附近选项卡中的失物招领界面(第4页)
 */
public class NearFragmentLost extends NearBaseFragment {
	private NearLostAdapter adapter;
	private List<NearLost> listLost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listLost = new ArrayList<NearLost>();
		// 1: 显示帖子的地址文字
		adapter = new NearLostAdapter(activity, listLost, lat, 1);
		// The adapter shares listLost, so later changes to the list show after
		// notifyDataSetChanged.
		setAdapter(adapter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The add and more buttons are static views shared by all near pages, so this page
			// sets them when it becomes visible and clears its click handler when hidden.
			NearFragment.near_btn_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, NearLostAddActivity.class);
					// Request code 15 is matched in onActivityResult to reload the list after a
					// post is published.
					startActivityForResult(intent, 15);
				}
			});
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			NearFragment.near_btn_more.setVisibility(View.INVISIBLE);
		} else {
			// Cleared so a tap while another page is showing does not open the lost-item form.
			NearFragment.near_btn_add.setOnClickListener(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发布成功后，重新加载列表
		if (resultCode == Activity.RESULT_OK && requestCode == 15) {
			// Page 0 with STATE_REFRESH replaces the whole list, so the new post appears at the
			// top.
			initReplyList(0, STATE_REFRESH);
			lv_loc_discuss.setSelection(0);
		}
	}

	@Override
	public void initReplyList(final int page, final int actionType) {
		BmobQuery<NearLost> query = new BmobQuery<NearLost>();
		// Newest first; the skip counts depend on this fixed order.
		query.order("-createdAt");
		query.setLimit(limit);
		if (actionType == STATE_MORE) {
			// For example, with limit 10, page 1 skips 10 records and page 2 skips 20.
			query.setSkip(limit * page);
		}
		query.findObjects(getActivity(), new FindListener<NearLost>() {
			@Override
			public void onSuccess(List<NearLost> results) {
				// A refresh replaces the list and resets paging; a later page is appended; an
				// empty later page means nothing is left.
				if (actionType == STATE_REFRESH) {
					listLost.clear();
					listLost.addAll(results);
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(SHOWTOP);
					curPage = 1;
					// REFRESH goes out after one second and FOOTER 10 ms after that, so the
					// handler receives them in that order.
					handler.sendEmptyMessageDelayed(REFRESH, 1000);
					// Re-attaches scroll-driven paging, which an earlier empty page may have
					// removed.
					lv_loc_discuss.setOnScrollListener(scroller);
					// A first page shorter than limit means there are no more posts; for example,
					// 7 results with limit 10 shows the footer without waiting for an empty page.
					if (listLost.size() < limit) {
						handler.sendEmptyMessageDelayed(FOOTER, 1010);
					}
				} else if (results.size() > 0) {
					// curPage counts the pages loaded and grows only when a page actually brought
					// results.
					curPage++;
					listLost.addAll(results);
					adapter.notifyDataSetChanged();
				} else {
					handler.sendEmptyMessage(FOOTER);
					// Detaching the scroll listener stops further load-more requests.
					lv_loc_discuss.setOnScrollListener(null);
				}
			}

			@Override
			public void onError(int arg0, String arg1) {
				// Any query error sends FIAL, and the list and curPage stay as they were.
				handler.sendEmptyMessage(FIAL);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NearLost lost = listLost.get(position);
		Intent intent = new Intent(activity, NearLostDiscussActivity.class);
		intent.putExtra("content", lost.getContent());
		intent.putExtra("discussId", lost.getObjectId());
		// The phone is passed exactly as stored, so it may be null.
		intent.putExtra("phone", lost.getPhone());
		intent.putExtra("name", lost.getNick());
		intent.putExtra("time", lost.getCreatedAt());
		intent.putExtra("avatar", lost.getAvatar());
		// The cast requires the photo list to be an ArrayList or null.
		intent.putStringArrayListExtra("photos", (ArrayList<String>) lost.getPhoto());
		// onActivityResult here reloads only for request 15; any handling of this request code
		// happens in super.onActivityResult.
		startActivityForResult(intent, BmobConstants.NEARLOSTDISCUSSACTIVITY_FINISH);
	}
}

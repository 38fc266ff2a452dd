/*
 * Builds the list of discussions on which the current user got replies, in two chained Bmob
 * queries. initReplyList reads one page of LocReply rows whose toId is the user, newest first, and
 * passes their discussion ids to initDiscussList. initDiscussList fetches those LocDiscuss rows,
 * turns each through ThreeReply into an entry of the shared AboutMeFragment.list and calls
 * setSucess. Paging state lives partly in static AboutMeFragment fields (discusspage,
 * isDiscussFinish) and partly in this instance (id, idList), so successive loads depend on reusing
 * one instance. Failures go to the handler as FIAL, plus REFRESH during a refresh.
 */
package find.com.findyou.findyou.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.findyou.data.LocDiscuss;
import find.com.findyou.findyou.data.LocReply;
import find.com.findyou.findyou.data.ThreeReply;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.fragment.AboutMeFragment;

import java.util.ArrayList;
import java.util.List;

public class AboutMeLocDiscussUtils {
	/**
	 * DISCUSS 附近讨论 OLD 以前人和物 LOST 丢在哪
	 */
	public static final int DISCUSS = 0;
	public static final int OLD = 1;
	public static final int LOST = 2;

	public static final int STATE_MORE = 1;
	public static final int STATE_REFRESH = 2;

	private Context context;
	private Handler handler;
	private User me;
	/**
	 * Page size for the reply query's limit and skip, and for the discussion query's limit.
	 */
	public static int limit = 20;
	/**
	 * Discussion id of the last reply of the previous page; ListUtil.isAllTrue tests the new page
	 * against it.
	 */
	String id = "123";

	List<String> idList = new ArrayList<String>();
	private View footer;

	public AboutMeLocDiscussUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// Read once here; footer is the view removed from lv_loc_discuss when the reply query
		// fails.
		footer = AboutMeFragment.footer;
		// initReplyList reads me.getObjectId(), so a user must be signed in when this object is
		// built.
		me = BmobUser.getCurrentUser(context, User.class);
	}

	public void initReplyList(int page, final int actionType) {
		BmobQuery<LocReply> query = new BmobQuery<LocReply>();
		query.order("-createdAt");
		query.addWhereEqualTo("toId", me.getObjectId());
		query.setLimit(limit);
		// Only STATE_MORE skips; a refresh reads the newest replies. Example: page 2, discusspage 1,
		// limit 20 gives skip 60.
		if (actionType == STATE_MORE) {
			query.setSkip((page + AboutMeFragment.discusspage) * limit);
		}
		query.findObjects(context, new FindListener<LocReply>() {
			@Override
			public void onSuccess(List<LocReply> replies) {
				// An empty page marks the discussions finished and reports success, then still
				// falls through to initDiscussList with no ids.
				if(replies == null || replies.size() == 0){
					AboutMeFragment.isDiscussFinish = true;
					AboutMeFragment.setSucess(actionType);
				}
				List<String> newIds = new ArrayList<String>();
				List<String> listStr = new ArrayList<String>();
				for (LocReply reply : replies) {
					listStr.add(reply.getDiscussId());
				}
				// A full page for which ListUtil.isAllTrue holds against the remembered id loads
				// no discussions and only advances discusspage, so the next load skips it.
				if (ListUtil.isAllTrue(listStr, id) && replies.size() >= limit) {
					AboutMeFragment.discusspage++;
				} else {
					// Several replies can share one discussion; each discussion id is requested
					// once, and one already listed by an earlier page is not requested again.
					for (LocReply reply : replies) {
						if (!idList.contains(reply.getDiscussId())) {
							idList.add(reply.getDiscussId());
							newIds.add(reply.getDiscussId());
						}
					}
					initDiscussList(page, actionType, newIds);
				}
				if (replies.size() > 0) {
					// Set after the test above, so each page is compared with the previous page's
					// last discussion id.
					id = replies.get(replies.size() - 1).getDiscussId();
				}
			}

			@Override
			public void onError(int errorCode, String arg1) {
				handler.sendEmptyMessage(AboutMeFragment.FIAL);
				if (footer != null) {
					AboutMeFragment.lv_loc_discuss.removeFooterView(footer);
				}
				if (actionType == STATE_REFRESH) {
					handler.sendEmptyMessage(AboutMeFragment.REFRESH);
				}
			}
		});
	}

	private void initDiscussList(final int page, final int actionType,
			List<String> list) {
		BmobQuery<LocDiscuss> query = new BmobQuery<LocDiscuss>();

		// One page holds at most limit replies, so at most limit distinct ids arrive here and the
		// same limit covers them.
		query.addWhereContainedIn("objectId", list);
		query.setLimit(limit);

		query.order("-updatedAt");
		query.findObjects(context, new FindListener<LocDiscuss>() {

			@Override
			public void onSuccess(List<LocDiscuss> object) {
				ThreeReply threeReply = new ThreeReply();
				for (LocDiscuss nearDiscuss : object) {
						// Entries are appended; nothing in this class clears the shared list.
						AboutMeFragment.list.add(threeReply.getThreeReply(nearDiscuss));
				}
				if(object != null){
					AboutMeFragment.setSucess(actionType);
				}
			}

			@Override
			public void onError(int code, String msg) {
				handler.sendEmptyMessage(AboutMeFragment.FIAL);
				if (actionType == STATE_REFRESH) {
					handler.sendEmptyMessage(AboutMeFragment.REFRESH);
				}
			}
		});
	}
}

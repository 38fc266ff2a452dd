/*
 * Loads the lost items on which the current user got replies, in two chained Bmob queries.
 * initReplyList reads a page of NearLostReply rows whose toId is the user, newest first, and hands
 * their distinct discussion ids to initDiscussList. initDiscussList fetches the matching NearLost
 * rows, turns each through ThreeReply into an entry of AboutMeFragment.list and calls setSucess.
 * Paging uses the static AboutMeFragment.lostpage and isLostFinish, while this instance's id keeps
 * the last discussion id of the previous page.
 */
package find.com.findyou.findyou.util;

import android.content.Context;
import android.os.Handler;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.findyou.data.NearLost;
import find.com.findyou.findyou.data.NearLostReply;
import find.com.findyou.findyou.data.ThreeReply;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.fragment.AboutMeFragment;

import java.util.ArrayList;
import java.util.List;

public class AboutMeLostUtils {

	public static final int STATE_MORE = 1;
	public static final int STATE_REFRESH = 2;

	private Context context;
	private Handler handler;
	private User me;
	/**
	 * Page size for the reply limit, the reply skip and the NearLost query limit.
	 */
	public static int limit = 20;
	String id = "123";

	List<String> idList = new ArrayList<String>();


	public AboutMeLostUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// initReplyList reads me.getObjectId(), so a user must be signed in when this object is
		// built.
		me = BmobUser.getCurrentUser(context, User.class);
	}

	public void initReplyList(int page, final int actionType) {
		BmobQuery<NearLostReply> query = new BmobQuery<NearLostReply>();
		query.order("-createdAt");
		query.addWhereEqualTo("toId", me.getObjectId());
		query.setLimit(limit);
		// Only STATE_MORE skips, by (page + lostpage) * limit; for example page 1, lostpage 0, limit
		// 20 gives skip 20.
		if (actionType == STATE_MORE) {
			query.setSkip((page + AboutMeFragment.lostpage) * limit);
		}
		query.findObjects(context, new FindListener<NearLostReply>() {
			@Override
			public void onSuccess(List<NearLostReply> replies) {
				// An empty page sets isLostFinish and reports success, yet the code below still
				// runs and calls initDiscussList with no ids.
				if(replies == null || replies.size() == 0){
					AboutMeFragment.isLostFinish = true;
					AboutMeFragment.setSucess(actionType);
				}
				List<String> listStr = new ArrayList<String>();
				for (NearLostReply reply : replies) {
					listStr.add(reply.getDiscussId());
				}
				//检查是不是这一页刷新的都是同一数据
				if (ListUtil.isAllTrue(listStr, id) && replies.size() >= limit) {
					AboutMeFragment.lostpage++;
				} else {
					// This local list shadows the field, so ids are deduplicated only within this
					// page; a discussion seen on an earlier page can be requested again.
					List<String> idList = new ArrayList<String>();
					for(NearLostReply reply:replies){
						if(!idList.contains(reply.getDiscussId())){
							idList.add(reply.getDiscussId());
						}
					}
					initDiscussList(page, actionType,idList );
				}
				if (replies.size() > 0) {
					// Updated after the test, so the next page is compared with this page's last
					// discussion id.
					id = replies.get(replies.size() - 1).getDiscussId();
				}
			}

			@Override
			public void onError(int errorCode, String arg1) {
				handler.sendEmptyMessage(AboutMeFragment.FIAL);

				if (actionType == STATE_REFRESH) {
					handler.sendEmptyMessage(AboutMeFragment.REFRESH);
				}
			}
		});
	}

	private void initDiscussList(final int page, final int actionType,
			List<String> list) {
		BmobQuery<NearLost> query = new BmobQuery<NearLost>();

		// One page yields at most limit ids, which this query's limit of limit rows covers.
		query.addWhereContainedIn("objectId", list);
		query.setLimit(limit);

		query.order("-updatedAt");
		query.findObjects(context, new FindListener<NearLost>() {

			@Override
			public void onSuccess(List<NearLost> object) {
				ThreeReply threeReply = new ThreeReply();
				for (NearLost nearOld : object) {
						// Entries are appended to the shared list; nothing in this class clears
						// it.
						AboutMeFragment.list.add(threeReply.getThreeReply(nearOld));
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

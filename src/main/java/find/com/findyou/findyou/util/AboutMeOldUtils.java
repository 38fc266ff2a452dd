package find.com.findyou.findyou.util;

import android.content.Context;
import android.os.Handler;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.findyou.data.NearOld;
import find.com.findyou.findyou.data.NearOldReply;
import find.com.findyou.findyou.data.ThreeReply;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.fragment.AboutMeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the old-item posts that have replies addressed to the current user and fills
 * AboutMeFragment.list with them.
 */
public class AboutMeOldUtils {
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
	public static int limit = 20;
	String id = "123";

	List<String> idList = new ArrayList<String>();


	public AboutMeOldUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// The user is read once here; initReplyList needs a logged-in user for me.getObjectId().
		me = BmobUser.getCurrentUser(context, User.class);
	}

	public void initReplyList(int page, final int actionType) {
		BmobQuery<NearOldReply> query = new BmobQuery<NearOldReply>();
		query.order("-createdAt");
		query.addWhereEqualTo("toId", me.getObjectId());
		query.setLimit(limit);
		// For STATE_MORE the skip is (page + oldpage) * limit; for example page 1, oldpage 1 and
		// limit 20 give skip 40.
		if (actionType == STATE_MORE) {
			query.setSkip((page + AboutMeFragment.oldpage) * limit);
		}
		query.findObjects(context, new FindListener<NearOldReply>() {
			@Override
			public void onSuccess(List<NearOldReply> replies) {
				List<String> listStr = new ArrayList<String>();
				// An empty page marks the old list finished and reports success for this action.
				if(replies == null || replies.size() == 0){
					AboutMeFragment.isOldFinish = true;
					AboutMeFragment.setSucess(actionType);
				}
				
				for (NearOldReply reply : replies) {
					listStr.add(reply.getDiscussId());
				}
				//检查是不是这一页刷新的都是同一数据
				if (ListUtil.isAllTrue(listStr, id) && replies.size() >= limit) {
					// A full page for which ListUtil.isAllTrue holds against the remembered id is
					// passed over by asking for the next page at once, as a load of more, so that a
					// refresh too reads on past it.
					AboutMeFragment.oldpage++;
					initReplyList(page, STATE_MORE);
				} else {
					if(actionType == STATE_REFRESH){
						// A refresh resets paging and empties the list here, before the post query
						// returns, so the list stays empty until then.
						AboutMeFragment.curPage = 1;
						AboutMeFragment.list.clear();
					}
					// The idList field is reused: it is cleared on each page and then filled with
					// each post id once.
					idList.clear();
					for(NearOldReply reply:replies){
						if(!idList.contains(reply.getDiscussId())){
							idList.add(reply.getDiscussId());
						}
					}
					initDiscussList(page, actionType,idList);
				}
				if (replies.size() > 0) {
					id = replies.get(replies.size() - 1).getDiscussId();
				}
			}

			@Override
			public void onError(int errorCode, String arg1) {
				// A failure at the reply step sends only FIAL, not REFRESH.
				handler.sendEmptyMessage(AboutMeFragment.FIAL);
				
			}
		});
	}

	private void initDiscussList(final int page, final int actionType,
			List<String> list) {
		BmobQuery<NearOld> query = new BmobQuery<NearOld>();

		query.addWhereContainedIn("objectId", list);
		query.setLimit(limit);

		// Results are ordered by post update time and appended after any clearing done above.
		query.order("-updatedAt");
		query.findObjects(context, new FindListener<NearOld>() {

			@Override
			public void onSuccess(List<NearOld> object) {
				ThreeReply threeReply = new ThreeReply();
				for (NearOld nearOld : object) {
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

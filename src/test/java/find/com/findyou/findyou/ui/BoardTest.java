/*
 * Exercises three screens: the message board, the reply thread under one board comment, and the
 * list of my comments that got replies. Three fresh users are made for each test, against a store
 * reset before it. Comments and replies are seeded straight into the store with comment() and
 * reply(). The screens are then reached the way a user would reach them, through board(), and rows
 * are read back with the WallTest row helpers. Store contents are checked through stored(), which
 * sorts newest first, so index 0 is the record created last.
 */
package find.com.findyou.findyou.ui;

import static find.com.findyou.findyou.Screens.find;
import static find.com.findyou.findyou.Screens.save;
import static find.com.findyou.findyou.ui.WallTest.clipboard;
import static find.com.findyou.findyou.ui.WallTest.dialogClick;
import static find.com.findyou.findyou.ui.WallTest.hasImage;
import static find.com.findyou.findyou.ui.WallTest.longPressRow;
import static find.com.findyou.findyou.ui.WallTest.rowViews;
import static find.com.findyou.findyou.ui.WallTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobStoreReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.Screens.Found;
import find.com.findyou.findyou.data.Discuss;
import find.com.findyou.findyou.data.Reply;
import find.com.findyou.findyou.data.User;

import java.util.List;

/** Jobs E1-E3: a user's board, the replies to a board comment, and my comments that got replies. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	/**
	 * owner and other own boards and write seeded records; me is the one acting on screen, as the
	 * sends stored with me as sender confirm.
	 */
	private User owner, other, me;

	@Before
	public void setUp() {
		BmobStoreReset.reset();
		// Local stores are reset alongside the remote one, so state kept on the device by one test
		// is not seen by the next.
		PeopleSteps.freshLocalStores();
		owner = Screens.signUp("boardowner", "pw1234");
		other = Screens.signUp("boardtwo", "pw1234");
		me = Screens.signUp("boardone", "pw1234");
	}

	/**
	 * Saves a comment from one user onto another user's board, copying the sender's name and nick
	 * for the rows to show. The saved object is returned so that replies can point at its id.
	 */
	private static Discuss comment(User from, User to, String content) {
		Discuss d = new Discuss();
		d.setFromId(from.getObjectId());
		d.setToId(to.getObjectId());
		d.setUserName(from.getUsername());
		d.setNick(from.getNick());
		d.setContent(content);
		save(d);
		return d;
	}

	/**
	 * Saves a reply tied to comment d by that comment's object id, from one user to another.
	 */
	private static void reply(User from, User to, Discuss d, String content) {
		Reply r = new Reply();
		r.setUserId(from.getObjectId());
		r.setNick(from.getNick());
		r.setToId(to.getObjectId());
		r.setDiscussId(d.getObjectId());
		r.setContent(content);
		save(r);
	}

	/** The comments (or else the replies) stored, newest first. */
	private static List<? extends BmobObject> stored(boolean comments) {
		return comments ? newest(new Found<Discuss>() {}) : newest(new Found<Reply>() {});
	}

	/**
	 * Sorting by '-createdAt' puts the newest record first, so get(0) is the one saved last.
	 */
	private static <T> List<T> newest(Found<T> found) {
		BmobQuery<T> q = new BmobQuery<T>();
		q.order("-createdAt");
		return find(found, q);
	}

	/** My board (main screen, 我的, my avatar, 留言板), or a friend's (contacts, the friend's profile, 留言板). */
	private DiscussActivity board(User u) {
		Activity profile;
		// My own board is reached from the main screen's mine tab through my avatar, and the
		// assertion checks that the present button is hidden on that profile.
		if (u == me) {
			MainActivity main = (MainActivity) Screens.start(MainActivity.class);
			main.findViewById(R.id.main_tab_mine).performClick();
			Screens.idle();
			main.findViewById(R.id.myaction_iv_myworld).performClick();
			profile = Screens.start(shadowOf(main).getNextStartedActivity());
			assertEquals(View.GONE, profile.findViewById(R.id.btn_photo_present).getVisibility());
		} else {
			// Any other user's board is reached through their profile as my friend, which
			// PeopleSteps opens.
			profile = PeopleSteps.friendsProfile(me, u);
		}
		profile.findViewById(R.id.btn_photo_board).performClick();
		// The board starts as a new activity from the profile; starting it here lets its first
		// load run.
		return (DiscussActivity) Screens.start(shadowOf(profile).getNextStartedActivity());
	}

	@Test
	public void boardListsCommentsSendsCopiesDeletesMineAndOpensTheCommenter() {
		// Seven comments from other onto owner's board, each ending in an emoticon code; number 7,
		// saved last, must head the list.
		for (int i = 1; i <= 7; i++) {
			comment(other, owner, "第" + i + "条\\ali_015");
		}
		DiscussActivity board = board(owner);
		ListView lv = (ListView) board.findViewById(R.id.lv_discuss);
		assertEquals(1, lv.getFooterViewsCount());
		List<CharSequence> shown = rows(lv, R.id.tv_discuss_content);
		assertEquals(7, shown.size());
		assertEquals("第7条\\ali_015", shown.get(0).toString());
		// The row keeps the raw code in its text, while hasImage reports an image inside it.
		assertTrue(hasImage(shown.get(0)));

		EditText edit = (EditText) board.findViewById(R.id.edit_discuss_comment);
		// Sending with an empty box only shows the enter-a-message toast.
		board.findViewById(R.id.btn_discuss_send).performClick();
		assertEquals("请输入发送消息!", ShadowToast.getTextOfLatestToast());
		edit.setText("我的评论\\ali_016");
		assertTrue(hasImage(edit.getText()));
		board.findViewById(R.id.btn_discuss_send).performClick();
		Screens.idle();
		Discuss sent = (Discuss) stored(true).get(0);
		assertEquals(me.getObjectId(), sent.getFromId());
		// After the send, my comment tops the list without a manual refresh, followed by the
		// previous newest.
		assertEquals("[我的评论\\ali_016, 第7条\\ali_015]", rows(lv, R.id.tv_discuss_content).subList(0, 2).toString());

		longPressRow(lv, 1);
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_discuss_delete).isClickable());
		dialogClick(R.id.btn_dialog_discuss_copy);
		assertEquals("第7条\\ali_015", clipboard());
		// Row 0 is my own comment, so delete works: it leaves the list and the store is back to
		// the seven seeded comments.
		longPressRow(lv, 0);
		dialogClick(R.id.btn_dialog_discuss_delete);
		assertEquals("第7条\\ali_015", rows(lv, R.id.tv_discuss_content).get(0).toString());
		assertEquals(7, stored(true).size());

		// Tapping a commenter's avatar opens PhotoActivity for that commenter's id, here other's.
		rowViews(lv).get(0).findViewById(R.id.iv_discuss_avatar).performClick();
		Intent open = shadowOf(board).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(other.getObjectId(), open.getStringExtra("userID"));
	}

	@Test
	public void emptyBoardSaysSoAndStillShowsLaterComments() {
		// A comment on owner's board must not show on mine, so my board starts empty and shows the
		// no-more-comments toast.
		comment(other, owner, "别的板");
		DiscussActivity board = board(me);
		assertEquals("木有更多评论了哟", ShadowToast.getTextOfLatestToast());
		comment(other, me, "新评论");
		// onRefresh reloads from the store and picks up the comment saved after the screen opened.
		board.onRefresh();
		Screens.idle();
		assertEquals("[新评论]", rows((ListView) board.findViewById(R.id.lv_discuss), R.id.tv_discuss_content).toString());
	}

	@Test
	public void pagingGoesOnFromTheFirstPageAfterARefreshOrASend() {
		// Scrolling to the end and then refreshing must restart paging from the first page, so
		// after a second scroll the list holds exactly 17 rows, none doubled or skipped.
		for (int i = 1; i <= 17; i++) {
			comment(other, owner, "第" + i + "条");
		}
		DiscussActivity board = board(owner);
		ListView lv = (ListView) board.findViewById(R.id.lv_discuss);
		Screens.scrollToEnd(lv);
		board.onRefresh();
		Screens.idle();
		Screens.scrollToEnd(lv);
		assertEquals(17, rows(lv, R.id.tv_discuss_content).size());
		((EditText) board.findViewById(R.id.edit_discuss_comment)).setText("再来");
		// A send restarts paging too, so the 18 rows after scrolling are the seventeen plus mine,
		// each once.
		board.findViewById(R.id.btn_discuss_send).performClick();
		Screens.idle();
		Screens.scrollToEnd(lv);
		assertEquals(18, rows(lv, R.id.tv_discuss_content).size());
	}

	@Test
	public void commentRepliesAreListedSentAndMineDeleted() {
		Discuss c = comment(other, owner, "评论\\ali_018");
		// owner answers other's comment, so the thread under it starts with one reply.
		reply(owner, other, c, "回复一\\ali_017");
		DiscussActivity board = board(owner);
		ListView comments = (ListView) board.findViewById(R.id.lv_discuss);
		// The reply button on the comment's row opens DiscussReplyActivity, whose header repeats
		// the comment with its emoticon shown as an image.
		rowViews(comments).get(0).findViewById(R.id.btn_discuss_reply).performClick();
		DiscussReplyActivity thread = (DiscussReplyActivity) Screens.start(shadowOf(board).getNextStartedActivity());
		assertTrue(hasImage(((TextView) thread.findViewById(R.id.tv_reply_content)).getText()));
		ListView lv = (ListView) thread.findViewById(R.id.lv_reply);
		List<CharSequence> shown = rows(lv, R.id.itv_reply_content);
		assertEquals("[回复一\\ali_017]", shown.toString());
		assertTrue(hasImage(shown.get(0)));

		((EditText) thread.findViewById(R.id.edit_discuss_comment)).setText("我也说");
		// My reply is stored with the comment's id and my id, and goes to the top of the thread
		// ahead of owner's reply.
		thread.findViewById(R.id.btn_discuss_send).performClick();
		Screens.idle();
		Reply sent = (Reply) stored(false).get(0);
		assertEquals(c.getObjectId(), sent.getDiscussId());
		assertEquals(me.getObjectId(), sent.getUserId());
		assertEquals("[我也说, 回复一\\ali_017]", rows(lv, R.id.itv_reply_content).toString());

		// As on the board, only my reply at row 0 can be deleted; owner's row has a delete button
		// that is not clickable.
		longPressRow(lv, 1);
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_discuss_delete).isClickable());
		longPressRow(lv, 0);
		dialogClick(R.id.btn_dialog_discuss_delete);
		assertEquals("[回复一\\ali_017]", rows(lv, R.id.itv_reply_content).toString());
		assertEquals(1, stored(false).size());
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnCommentsReply() {
		// 有回复 is saved first, so in newest-first order it is at position 1 and 没回复 is at position
		// 0.
		Discuss answered = comment(other, owner, "有回复");
		reply(owner, other, answered, "回一");
		reply(owner, other, answered, "回二");
		comment(other, owner, "没回复");
		ListView lv = (ListView) board(owner).findViewById(R.id.lv_discuss);
		// Binding position 1 into a new row fills its reply preview only after idle, showing 回二,
		// the later of its two replies.
		View row = lv.getAdapter().getView(1, null, lv);
		Screens.idle();
		ViewGroup preview = (ViewGroup) row.findViewById(R.id.ll_reply_container);
		assertEquals("回二", ((TextView) preview.findViewById(R.id.intv_reply_content)).getText().toString());
		// Rebinding the same row view to position 0 must clear the old preview instead of keeping
		// the other comment's replies.
		lv.getAdapter().getView(0, row, lv);// scrolled: the row now shows the comment without replies
		Screens.idle();
		assertEquals("没回复", ((TextView) row.findViewById(R.id.tv_discuss_content)).getText().toString());
		assertEquals(0, preview.getChildCount());

		// Here the rebind comes before the first load finishes. The late result for position 1
		// must not fill the row now bound to position 0, and the more-replies link stays hidden.
		row = lv.getAdapter().getView(1, null, lv);
		lv.getAdapter().getView(0, row, lv);// rebound before the first comment's replies came back
		Screens.idle();
		assertEquals(0, ((ViewGroup) row.findViewById(R.id.ll_reply_container)).getChildCount());
		assertEquals(View.GONE, row.findViewById(R.id.tv_discuss_reply_more).getVisibility());
	}

	@Test
	public void myCommentsThatGotRepliesAreListedNewestFirst() {
		// a gets one reply, b fifteen and the third comment none, so only a and b may be listed.
		Discuss a = comment(me, owner, "我评论A");
		Discuss b = comment(me, other, "我评论B");
		comment(me, other, "没人回");
		reply(owner, me, a, "回A");
		for (int i = 0; i < 15; i++) {
			reply(other, me, b, "回B" + i); // a page of replies
		}
		// B's fifteen replies are newer than A's one, so at first only 我评论B shows, and 我评论A
		// appears only after loading further.
		MyReplyActivity mine = (MyReplyActivity) Screens.start(MyReplyActivity.class);
		ListView lv = (ListView) mine.findViewById(R.id.lv_discuss);
		assertEquals("[我评论B]", rows(lv, R.id.tv_discuss_content).toString());
		Screens.scrollToEnd(lv);
		assertEquals("[我评论B, 我评论A]", rows(lv, R.id.tv_discuss_content).toString());
		Discuss c = comment(me, other, "我评论C");
		for (int i = 0; i < 15; i++) {
			reply(other, me, c, "回C" + i); // newer replies: the next page holds rows again
		}
		// After C's newer replies, loading more must still leave a single footer on the list.
		Screens.scrollToEnd(lv);
		assertEquals(1, lv.getFooterViewsCount());
	}

	@Test
	public void refreshingMyCommentsWithoutRepliesEnds() {
		MyReplyActivity mine = (MyReplyActivity) Screens.start(MyReplyActivity.class);
		SwipeRefreshLayout pull = (SwipeRefreshLayout) mine.findViewById(R.id.lv_discuss_refrsh_container);
		pull.setRefreshing(true); // no reply stored anywhere yet: the query fails
		mine.onRefresh();
		Screens.idle();
		assertFalse(pull.isRefreshing());
		// Now a reply exists but is not to me; the refresh still finds nothing of mine, and its
		// indicator must stop.
		reply(owner, other, comment(other, owner, "别人的"), "不是回我");
		pull.setRefreshing(true);
		mine.onRefresh();
		Screens.idle();
		assertFalse(pull.isRefreshing());
	}
}

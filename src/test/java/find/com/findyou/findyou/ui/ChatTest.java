/*
 * Checks chat between amy and bob, who are made friends both ways before each test with the main
 * screen started. chatWithBob reaches the chat as amy from bob's profile, and send types into the
 * comment box and presses send. The first test then logs bob in on the same device to check, from
 * his side, the recent conversations, the unread count and a reply. The second test covers empty
 * sends, the big-text view, copy and delete.
 */
package find.com.findyou.findyou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;

import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.config.DbConfig;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.ChatLoveLoc;

/** Job I8: chat, its recent conversations, sweet talk, big text, copy and delete. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends PeopleSteps {

	@Before
	public void befriendAndOpenMain() {
		// A friend row in each direction, so each user has the other as a friend.
		PeopleSteps.friendRow(amy, bob, 0);
		PeopleSteps.friendRow(bob, amy, 0);
		Screens.start(MainActivity.class);
	}

	/** Opens the chat with bob from his profile. */
	private ChatActivity chatWithBob() {
		// amy views bob's profile as 'other'; its chat button starts ChatActivity, which follow
		// picks up.
		Activity photo = Screens.start(PeopleSteps.profile(amy, bob, "other", null));
		photo.findViewById(R.id.btn_photo_chat).performClick();
		Screens.idle();
		return (ChatActivity) Screens.follow(photo);
	}

	private static void send(ChatActivity chat, String text) {
		((TextView) chat.findViewById(R.id.edit_discuss_comment)).setText(text);
		chat.findViewById(R.id.btn_discuss_send).performClick();
		Screens.idle();
	}

	@Test
	public void textEmoticonAndSweetTalkReachTheFriend() throws Exception {
		// A sweet-talk line saved in the local database, so the picker has a row 0 to choose.
		ChatLoveLoc line = new ChatLoveLoc();
		line.setContent("想你了");
		DbUtils.create(DbConfig.getDaoConfig(RuntimeEnvironment.getApplication())).save(line);
		ChatActivity chat = chatWithBob();
		assertEquals("bobnick", ((TextView) chat.findViewById(R.id.header_tv_title)).getText().toString());

		EditText edit = (EditText) chat.findViewById(R.id.edit_discuss_comment);
		edit.setText("你好");
		edit.setSelection(2);// typed: the cursor at the end
		// Item 0 of the first emoticon grid is inserted at the cursor; bob later sees the message
		// as '你好\\ali_012'.
		chat.findViewById(R.id.btn_discuss_emo).performClick();
		ViewPager pager = (ViewPager) chat.findViewById(R.id.pager_discuss_emo);
		GridView emo = (GridView) pager.getAdapter().instantiateItem(pager, 0);
		emo = (GridView) emo.findViewById(R.id.gridview);
		emo.performItemClick(null, 0, 0);
		chat.findViewById(R.id.btn_discuss_send).performClick();
		Screens.idle();
		chat.findViewById(R.id.btn_chat_love).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		Activity love = Screens.start(pick);
		ListView lines = (ListView) love.findViewById(R.id.lv_chatlove);
		// Long-pressing the line picks it; the picker's result code and intent are then handed
		// back to the chat, which started it for result.
		PeopleSteps.longPress(lines, 0);
		shadowOf(chat).receiveResult(pick, shadowOf(love).getResultCode(), shadowOf(love).getResultIntent());
		Screens.idle();
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		// Two messages now: the text with its emoticon, then the sweet-talk line last.
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(PeopleSteps.rows(lv).get(1).endsWith("想你了"));

		// bob logs in on the same device; his recent conversation with amy shows her nick, two
		// unread and the '[甜言]' tag as its last preview.
		MainActivity main = PeopleSteps.logInAndOpenMain("bob");
		main.findViewById(R.id.main_tab_contact).performClick();
		Screens.idle();
		main.findViewById(R.id.tv_contact_recent).performClick();
		Activity recent = Screens.start(shadowOf(main).getNextStartedActivity());
		ListView conversations = (ListView) recent.findViewById(R.id.lv_chat);
		String row = PeopleSteps.rows(conversations).get(0);
		assertTrue(row, row.startsWith("amynick") && row.contains("未读2") && row.endsWith("[甜言]"));
		// Opening the conversation shows amy's first message with its emoticon code and marks it
		// read, so the unread count for amy drops to 0.
		conversations.performItemClick(conversations.getChildAt(0), 0, 0);
		ChatActivity theirs = (ChatActivity) Screens.follow(recent);
		String first = PeopleSteps.rows((ListView) theirs.findViewById(R.id.lv_chat)).get(0);
		assertTrue(first, first.startsWith("amynick") && first.endsWith("你好\\ali_012"));
		assertEquals(0, BmobIM.getInstance().getUnReadCount(amy.getObjectId()));
		send(theirs, "在呢");
		// bob's reply is checked in the conversation opened from amy's side.
		BmobIMConversation mine = BmobIMConversation.open(amy.getObjectId(), bob.getObjectId(), null, null);
		assertEquals("在呢", mine.getMessages().get(0).getContent());
	}

	@Test
	public void aMessageShowsInBigTextAndIsCopiedOrDeleted() {
		ChatActivity chat = chatWithBob();
		// An empty send only shows the 请输入内容 toast and adds no row.
		send(chat, "");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getCount());
		send(chat, "明天见");
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		// Tapping a message opens it on a large-text screen.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity big = Screens.follow(chat);
		assertEquals("明天见", ((TextView) big.findViewById(R.id.tv_big_text)).getText().toString());

		// Long-press opens a dialog: copy puts the text on the system clipboard, and a second
		// long-press with delete removes the row from the adapter.
		PeopleSteps.longPress(lv, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_chat_copy).performClick();
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明天见", clip.getText().toString());
		PeopleSteps.longPress(lv, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_chat_delete).performClick();
		assertEquals(0, lv.getAdapter().getCount());
	}
}

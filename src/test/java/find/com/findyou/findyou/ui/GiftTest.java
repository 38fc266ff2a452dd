/*
 * Drives the gift flow through Robolectric: one gift record is built by setting its private fields
 * through reflection and then saved. The profile that PeopleSteps.friendsProfile opens leads to
 * the gifts screen, whose online tab lists that single gift and opens its detail screen. The page
 * helper finds each tab's view by fragment class, because the gifts activity holds several
 * fragments at once.
 */
package find.com.findyou.findyou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;
import find.com.findyou.findyou.data.PresentOn;
import find.com.findyou.findyou.fragment.FragmentPresentOnLine;
import find.com.findyou.findyou.fragment.FragmentPresentWant;

import java.lang.reflect.Field;
import java.util.List;

/** Job J4: the gifts screen (wanted, local, online), reached from a friend's profile, and a gift's detail. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest extends PeopleSteps {

	/**
	 * Returns the view of the first fragment of class c, hidden or not. Throwing an AssertionError
	 * that names the class makes a missing page fail here rather than as a null later.
	 */
	private static View page(FragmentActivity a, Class<?> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(c.getSimpleName() + " not shown");
	}

	@Test
	public void giftsAreListedAndOneOpens() throws Exception {
		PresentOn rose = new PresentOn();
		Object[] values = { "name", "玫瑰", "content", "一朵红玫瑰", "count", 3, "price", 12.55 };
		// Reads the array as name and value pairs at i and i + 1, so its length must stay even.
		for (int i = 0; i < values.length; i += 2) {
			Field f = PresentOn.class.getDeclaredField((String) values[i]);
			// getDeclaredField also returns non-public fields, but set fails on them unless access
			// is opened first.
			f.setAccessible(true);
			f.set(rose, values[i + 1]);
		}
		Screens.save(rose);
		Activity profile = PeopleSteps.friendsProfile(amy, bob);
		profile.findViewById(R.id.btn_photo_present).performClick();
		PresentActivity gifts = (PresentActivity) Screens.start(shadowOf(profile).getNextStartedActivity());
		View want = page(gifts, FragmentPresentWant.class);
		assertEquals(View.VISIBLE, want.findViewById(R.id.rl_present_net).getVisibility());
		gifts.findViewById(R.id.tv_present_tab_online).performClick();
		Screens.idle();
		ListView list = (ListView) page(gifts, FragmentPresentOnLine.class).findViewById(R.id.lv_present_local);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity detail = Screens.follow(gifts);
		List<String> texts = Screens.texts(detail);
		// The strings must match the detail screen's rendering exactly, leading spaces and price
		// prefix included; the whole list is the failure message.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
				"礼物详情", "玫瑰", "       一朵红玫瑰", "?12.55", "共有3人赠送")));
	}
}

package find.com.findyou.findyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import find.com.findyou.findyou.data.User;

import java.util.ArrayList;
import java.util.List;

/** Drives screens as the program joins them: start, follow started screens, read what shows. */
public final class Screens {

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the list has its adapter, which the near tabs attach from another thread's message. */
	public static ListView attached(ListView list) throws InterruptedException {
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		if (list.getAdapter() == null) {
			throw new AssertionError("the list got no adapter");
		}
		return list;
	}

	/** Starts the activity named by the intent, as Android would, and runs the main looper. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static Activity start(Class<? extends Activity> c) {
		return start(new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** Follows each screen that the given one starts, until one starts no other; returns that one. */
	public static Activity follow(Activity a) {
		Intent next;
		while ((next = shadowOf(a).getNextStartedActivity()) != null) {
			a = start(next);
		}
		return a;
	}

	/** The texts (or, where empty, the hints) of the visible text views of the screen. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** A user signed up (so logged in) at a known place. */
	public static User signUp(String name, String password) {
		User u = new User();
		u.setUsername(name);
		u.setPassword(password);
		u.setNick(name + "nick");
		u.setSex("男");
		u.setLocation1("1");
		u.setLocation(new BmobGeoPoint(120.1551, 30.2741));
		u.signUp(RuntimeEnvironment.getApplication(), SAVED);
		idle();
		return u;
	}

	/** The logged-in user, as the Bmob stand-in keeps it. */
	public static User current() {
		return BmobUser.getCurrentUser(RuntimeEnvironment.getApplication(), User.class);
	}

	/** A save or sign-up listener: a failure fails the test. */
	public static final SaveListener SAVED = new SaveListener() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onFailure(int code, String msg) {
			throw new AssertionError(msg);
		}
	};

	/** Saves the object through the Bmob stand-in and runs the main looper; a failure fails the test. */
	public static <T extends BmobObject> T save(T o) {
		o.save(RuntimeEnvironment.getApplication(), SAVED);
		idle();
		return o;
	}

	/** Writes the object's set fields onto its stored row and runs the main looper; a failure fails the test. */
	public static void update(BmobObject o) {
		o.update(RuntimeEnvironment.getApplication(), o.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
	}

	/** Collects what a query finds; a subclass (new Found<User>() {}) names the table, and a table not made yet (101) has no rows. */
	public static class Found<T> extends FindListener<T> {
		final List<T> rows = new ArrayList<T>();

		@Override
		public void onSuccess(List<T> list) {
			rows.addAll(list);
		}

		@Override
		public void onError(int code, String msg) {
			if (code != 101) {
				throw new AssertionError(msg);
			}
		}
	}

	/** The rows the query finds, once the main looper has run. */
	public static <T> List<T> find(Found<T> found, BmobQuery<T> query) {
		query.findObjects(RuntimeEnvironment.getApplication(), found);
		idle();
		return found.rows;
	}

	/** The rows of the table whose key holds the value. */
	public static <T> List<T> find(Found<T> found, String key, Object value) {
		BmobQuery<T> query = new BmobQuery<T>();
		query.addWhereEqualTo(key, value);
		return find(found, query);
	}

	/** Every row of the table. */
	public static <T> List<T> find(Found<T> found) {
		return find(found, new BmobQuery<T>());
	}

	/** Lays the list out tall enough to show every row, then stops a scroll at its end. */
	public static void scrollToEnd(ListView lv) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 20000);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}
}

/*
 * Opens the photo browser on the second of two generated JPEG files, waits for its page to show an
 * image, then drives it with synthetic touches at the centre of the decor view. A held press opens
 * a popup at the bottom: its share entry starts an intent that wraps the share text, and its
 * download entry copies the file. A short tap then ends the activity. Timing rests on the main
 * looper's clock, which pass moves forward, so a long press and a short one differ only in the
 * time passed between down and up.
 */
package find.com.findyou.findyou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import find.com.findyou.R;
import find.com.findyou.findyou.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Job J5: a photo full screen (its zoom is the photo view library's), saved, shared and closed. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowserTest {

	/**
	 * Assigned in the test before touch or longPress run, since both dispatch to it.
	 */
	private ImageBrowserActivity browser;

	private static String photo(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		// Its byte length is later compared with the copy the download entry writes.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getAbsolutePath();
	}

	private static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger put down (and lifted after ms, if ms >= 0) in the middle of the screen. */
	private void touch(long ms) {
		View decor = browser.getWindow().getDecorView();
		float x = decor.getWidth() / 2f, y = decor.getHeight() / 2f;
		// Down and up share the down time t; the up's event time is read after pass, so it lies ms
		// later on the looper clock.
		long t = SystemClock.uptimeMillis();
		browser.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pass(ms);
		browser.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	private PopupWindow longPress() {
		// A one-second hold passes the long-press delay, so the latest popup in the application is
		// the one this press opened.
		touch(1000);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void photoIsSavedSharedAndClosed() throws Exception {
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(photo("first.jpg"));
		photos.add(photo("second.jpg"));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserActivity.class);
		browser = (ImageBrowserActivity) Screens.start(i.putStringArrayListExtra("photos", photos).putExtra("position", 1));
		ViewGroup pager = (ViewGroup) browser.findViewById(R.id.pagerview);
		ImageView shown = null;
		for (int k = 0; k < pager.getChildCount(); k++) {
			// The page on screen is the child whose left edge equals the pager's scroll offset;
			// position 1 puts second.jpg there.
			if (pager.getChildAt(k).getLeft() == pager.getScrollX()) {
				shown = (ImageView) pager.getChildAt(k).findViewById(R.id.photoview);
			}
		}
		// Polls up to 500 times with 20 ms real sleeps, about 10 seconds, because the image
		// appears only after real time passes and not from idling alone.
		for (int k = 0; k < 500 && shown.getDrawable() == null; k++) {
			Thread.sleep(20);
			Screens.idle();
		}
		PopupWindow pop = longPress();
		assertTrue(pop.isShowing());
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) pop.getContentView().getRootView().getLayoutParams();
		assertEquals(Gravity.BOTTOM, lp.gravity);
		pop.getContentView().findViewById(R.id.layout_share).performClick();
		Intent share = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("来自寻你的分享:" + photos.get(1), share.getStringExtra(Intent.EXTRA_TEXT));

		// From here on async tasks run inline on the posting thread, so the save finishes before
		// the toast is read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		longPress().getContentView().findViewById(R.id.layout_download).performClick();
		Screens.idle();
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved, saved.startsWith("图片已保存到") && saved.endsWith("/FindYou/photo/second.jpg"));
		// substring(6) drops the six-character toast prefix and leaves the saved path; equal
		// lengths show the whole file was copied.
		assertEquals(new File(photos.get(1)).length(), new File(saved.substring(6)).length());

		touch(50);
		// The extra looper second lets any delayed work started by the tap run before isFinishing
		// is checked.
		pass(1000);
		assertTrue(browser.isFinishing());
	}
}

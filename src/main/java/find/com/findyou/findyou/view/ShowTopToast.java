/*
 * Hides a given TextView after a delay. startToast runs the task on a new thread that sleeps
 * length milliseconds, then sends message 1 to the handler. The handler, on the thread that built
 * this object, makes the view invisible and plays scale_top_out.
 */
package find.com.findyou.findyou.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import find.com.findyou.R;

import java.util.TimerTask;

public class ShowTopToast {

	private Context context;
	private TextView tv;
	private long length;

	public ShowTopToast(Context context, TextView tv, long length) {
		super();
		this.context = context;
		this.tv = tv;
		this.length = length;
	}

	public void startToast() {
		new Thread(time).start();
	}

	/**
	 * Run directly as a Runnable rather than scheduled on a Timer, so each startToast call can run
	 * it again on another thread.
	 */
	TimerTask time = new TimerTask() {

		@Override
		public void run() {
			try {
				Thread.sleep(length);
				handler.sendEmptyMessage(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The only message the worker sends.
			case 1:
				tv.setVisibility(View.INVISIBLE);
				Animation actionOut = AnimationUtils.loadAnimation(context, R.anim.scale_top_out);
				tv.startAnimation(actionOut);
				break;
			}
		}
	};
}

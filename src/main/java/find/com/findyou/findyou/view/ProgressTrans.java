/*
 * Shows a non-cancelable dialog in DialogTransStyle with the progress_trans layout. Each
 * showDialog builds a fresh dialog, and dismissDialog closes the latest one or does nothing if
 * none was shown. A first Back press dismisses it and finishes the hosting Activity, so the
 * context must be an Activity or the cast throws ClassCastException.
 */
package find.com.findyou.findyou.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import find.com.findyou.R;

public class ProgressTrans {
	private Context context;
	private Dialog dialog;

	public ProgressTrans(Context context) {
		this.context = context;
	}

	/**
	 * 显示dialog
	 */
	public void showDialog() {
		View v = LayoutInflater.from(context).inflate(R.layout.progress_trans, null);
		// Overwrites the field on each call, so dismissDialog reaches only the most recent dialog.
		dialog = new AlertDialog.Builder(context, R.style.DialogTransStyle).create();
		// Back does not cancel here; the key listener handles it instead.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(keylistener);
		dialog.show();
		dialog.setContentView(v);
	}

	/**
	 * 关闭dialog
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// A repeat count of 0 restricts this to the initial press, so a held key does not act
			// again.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				dialog.dismiss();
				((Activity) context).finish();
				return true;
			} else {
				return false;
			}
		}
	};

}

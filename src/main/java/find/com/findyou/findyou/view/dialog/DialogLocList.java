/*
 * Shows a dialog that displays a location text and offers copy, an enter action and cancel.
 * showDialogLoc and showDialogLocDiscuss inflate the same dialog_loc_list layout and wire the same
 * three buttons. showDialogLocDiscuss relabels the enter button and skips
 * ViewUtils.setDialogAnimation, yet its button still calls onDialogEnterListener. Each button
 * dismisses first, runs its action, then calls setTheme(R.style.dialogno) on the stored Context.
 */
package find.com.findyou.findyou.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import find.com.findyou.R;
import find.com.findyou.findyou.view.CenterToast;

/**
 * 对话框列表
 */
public abstract class DialogLocList {
	private Context context;

	public DialogLocList(Context context) {
		this.context = context;
	}

	public void showDialogLoc(final String str) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_loc_list, null);
		TextView tv_dialog_loc_tips = (TextView) view
				.findViewById(R.id.tv_dialog_loc_tips);
		Button btn_dialog_loc_copy = (Button) view
				.findViewById(R.id.btn_dialog_loc_copy);
		Button btn_dialog_loc_enter = (Button) view
				.findViewById(R.id.btn_dialog_loc_enter);
		Button btn_dialog_loc_dismiss = (Button) view
				.findViewById(R.id.btn_dialog_loc_dismiss);
		// The same string is both shown in the tips view and copied by the copy button.
		tv_dialog_loc_tips.setText(str);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		ViewUtils.setDialogAnimation(dialog);
		dialog.show();
		// Set after show because AlertDialog installs its own layout when first shown; a view set
		// earlier would be replaced.
		dialog.setContentView(view);
		btn_dialog_loc_dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				context.setTheme(R.style.dialogno);

			}
		});
		btn_dialog_loc_enter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The subclass handler runs with the dialog already dismissed and before the theme
				// change.
				onDialogEnterListener();
				context.setTheme(R.style.dialogno);

			}
		});
		btn_dialog_loc_copy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the str argument itself rather than reading the text view, which holds
				// the same value.
				cmb.setText(str);
				dialog.dismiss();
				CenterToast.centerToast(context, "已复制到粘贴板");
				context.setTheme(R.style.dialogno);
			}
		});
	}

	public void showDialogLocDiscuss(final String str) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_loc_list, null);
		TextView tv_dialog_loc_tips = (TextView) view
				.findViewById(R.id.tv_dialog_loc_tips);
		Button btn_dialog_loc_copy = (Button) view
				.findViewById(R.id.btn_dialog_loc_copy);
		Button btn_dialog_loc_enter = (Button) view
				.findViewById(R.id.btn_dialog_loc_enter);
		Button btn_dialog_loc_dismiss = (Button) view
				.findViewById(R.id.btn_dialog_loc_dismiss);
		tv_dialog_loc_tips.setText(str);
		// Only the label changes. The click still goes to onDialogEnterListener, so the subclass
		// must tell the two variants apart itself.
		btn_dialog_loc_enter.setText("删除");
		final Dialog dialog = new AlertDialog.Builder(context).create();
		// Shown without ViewUtils.setDialogAnimation, unlike showDialogLoc.
		dialog.show();
		dialog.setContentView(view);
		btn_dialog_loc_dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				context.setTheme(R.style.dialogno);

			}
		});
		btn_dialog_loc_enter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onDialogEnterListener();
				context.setTheme(R.style.dialogno);

			}
		});
		btn_dialog_loc_copy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(str);
				dialog.dismiss();
				CenterToast.centerToast(context, "已复制到粘贴板");
				context.setTheme(R.style.dialogno);
			}
		});
	}

	/**
	 * Reached from the enter button of both variants.
	 */
	protected abstract void onDialogEnterListener();

}

/*
 * Shows small action dialogs for a chat entry and passes the delete choice to a subclass through
 * onDialogDeleteListener. showDialog offers delete and cancel, and showDialogchat adds a copy
 * button that puts the given text on the clipboard and shows a confirmation toast. Both create a
 * new AlertDialog, hand it to ViewUtils.setDialogAnimation, show it, and then set the inflated
 * view as its content, since AlertDialog installs its own layout when shown. Every button
 * dismisses the dialog first.
 */
package find.com.findyou.findyou.view.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import find.com.findyou.R;
import find.com.findyou.findyou.view.CenterToast;

/** 
 * 对话框列表
 * 
 * 
 */
public abstract class DialogChatList {
	private Context context;

	public DialogChatList(Context context) {
		this.context = context;
	}

	public void showDialog() {

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_list,
				null);
		Button btn_dialog_delete = (Button) view
				.findViewById(R.id.btn_dialog_recent_delete);
		Button btn_dialog_dismiss = (Button) view
				.findViewById(R.id.btn_dialog_recent_dismiss);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		ViewUtils.setDialogAnimation(dialog);
		dialog.show();
		dialog.setContentView(view);

		btn_dialog_dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		btn_dialog_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing before the callback means the subclass's delete handling runs with
				// the dialog already gone.
				dialog.dismiss();
				onDialogDeleteListener();

			}
		});
	}

	public void showDialogchat(final String str) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_list_chat, null);
		Button btn_dialog_delete = (Button) view
				.findViewById(R.id.btn_dialog_chat_delete);
		Button btn_dialog_dismiss = (Button) view
				.findViewById(R.id.btn_dialog_chat_dismiss);
		Button btn_dialog_chat_copy = (Button) view
				.findViewById(R.id.btn_dialog_chat_copy);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		ViewUtils.setDialogAnimation(dialog);
		dialog.show();
		dialog.setContentView(view);

		btn_dialog_dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		btn_dialog_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onDialogDeleteListener();

			}
		});
		btn_dialog_chat_copy.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// ClipboardManager.setText stores the given text as plain text; the dialog then
				// closes before the toast appears.
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(str);
				dialog.dismiss();
				CenterToast.centerToast(context, "已复制到粘贴板");
			}
		});

	}

	/**
	 * Called by both dialog variants after dismissal; the subclass decides what is deleted.
	 */
	protected abstract void onDialogDeleteListener();

}

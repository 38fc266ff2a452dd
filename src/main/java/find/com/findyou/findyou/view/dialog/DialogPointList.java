/*
 * Shows an action dialog for a point, with the location text at the top and buttons for cancel,
 * person, delete and copy. showDialog creates a new AlertDialog on each call, passes it to
 * ViewUtils.setDialogAnimation, shows it, and then sets the view as its content. Person and delete
 * go to the subclass's abstract handlers. Copy places the str argument on the clipboard, not the
 * location shown at the top.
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
import android.widget.TextView;

import find.com.findyou.R;
import find.com.findyou.findyou.view.CenterToast;

/**
 * 对话框列表
 * 
 * 
 */
public abstract class DialogPointList {
	private Context context;

	public DialogPointList(Context context) {
		this.context = context;
	}

	public void showDialog(final String str,String location) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_list_point, null);
		Button dialog_point_btn_delete = (Button) view
				.findViewById(R.id.dialog_point_btn_delete);
		Button btn_dialog_chat_dismiss = (Button) view
				.findViewById(R.id.btn_dialog_chat_dismiss);
		Button dialog_point_btn_copy = (Button) view
				.findViewById(R.id.dialog_point_btn_copy);
		Button dialog_point_btn_person = (Button) view
				.findViewById(R.id.dialog_point_btn_person);
		TextView dialog_point_tv_top = (TextView) view
				.findViewById(R.id.dialog_point_tv_top);
		dialog_point_tv_top.setText(location);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		ViewUtils.setDialogAnimation(dialog);
		dialog.show();
		dialog.setContentView(view);

		btn_dialog_chat_dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog_point_btn_person.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The person handler runs before dismiss, while delete below dismisses first.
				onDialogPersonListener();
                dialog.dismiss();
            }
		});
		dialog_point_btn_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onDialogDeleteListener();

			}
		});
		dialog_point_btn_copy.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// After copying, the dialog closes and a confirmation toast appears.
				cmb.setText(str);
				dialog.dismiss();
				CenterToast.centerToast(context, "已复制到粘贴板");
			}
		});

	}

	/**
	 * Neither handler receives the point's text or location, so any data they need must come from
	 * the subclass.
	 */
	protected abstract void onDialogDeleteListener();
	protected abstract void onDialogPersonListener();
}

/*
 * Shows the action dialog for a discussion entry or for a reply to one, both built from the same
 * dialog_list_locdiscuss layout. showDialogLoc offers copy, enter, delete and cancel.
 * showDialogLocReply hides the enter button and does not call ViewUtils.setDialogAnimation. Copy
 * puts the given text on the clipboard and shows a toast, while enter and delete go to the
 * subclass through onDialogEnterListener and onDialogDeleteListener. The isMine flag decides
 * whether delete is live, and every closing path except delete also calls
 * setTheme(R.style.dialogno) on the stored Context.
 */
package find.com.findyou.findyou.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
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
public abstract class DialogLocDiscussList {
    private Context context;

    public DialogLocDiscussList(Context context) {
        this.context = context;
    }

    public void showDialogLoc(final String str, int isMine) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_list_locdiscuss, null);
        TextView btn_dialog_discuss_copy = (TextView) view
                .findViewById(R.id.btn_dialog_discuss_copy);
        Button btn_dialog_discuss_delete = (Button) view
                .findViewById(R.id.btn_dialog_discuss_delete);
        Button btn_dialog_discuss_enter = (Button) view
                .findViewById(R.id.btn_dialog_discuss_enter);
        Button btn_dialog_discuss_dismiss = (Button) view
                .findViewById(R.id.btn_dialog_discuss_dismiss);
        // Each call makes a new dialog. The view is set after show because AlertDialog installs
        // its own layout when it is first shown.
        final Dialog dialog = new AlertDialog.Builder(context).create();
        ViewUtils.setDialogAnimation(dialog);
        dialog.show();
        dialog.setContentView(view);
        btn_dialog_discuss_dismiss.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Applied after dismissal to the Context passed in, so it affects that Context and
                // not the closed dialog.
                context.setTheme(R.style.dialogno);

            }
        });
        btn_dialog_discuss_enter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The subclass handler runs after dismissal and before the theme change.
                onDialogEnterListener();
                context.setTheme(R.style.dialogno);

            }
        });
        btn_dialog_discuss_copy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(str);
                dialog.dismiss();
                CenterToast.centerToast(context, "已复制到粘贴板");
                context.setTheme(R.style.dialogno);
            }
        });
        // ==1时，删除按钮不可点击，否则可删除
        if (isMine == 1) {
            // When isMine is 1, the button is greyed to RGB 190,190,190 and gets no click
            // listener, so a tap does nothing. Any other value, such as 0 or 2, gets a working
            // delete.
            btn_dialog_discuss_delete.setTextColor(Color.rgb(190, 190, 190));
            btn_dialog_discuss_delete.setClickable(false);
        } else {
            btn_dialog_discuss_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other buttons, delete calls the subclass before dismissing and
                    // does not reset the theme.
                    onDialogDeleteListener();
                    dialog.dismiss();
                }
            });
        }


    }

    public void showDialogLocReply(final String str, int isMine) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_list_locdiscuss, null);
        TextView btn_dialog_discuss_copy = (TextView) view
                .findViewById(R.id.btn_dialog_discuss_copy);
        Button btn_dialog_discuss_delete = (Button) view
                .findViewById(R.id.btn_dialog_discuss_delete);
        Button btn_dialog_discuss_enter = (Button) view
                .findViewById(R.id.btn_dialog_discuss_enter);
        Button btn_dialog_discuss_dismiss = (Button) view
                .findViewById(R.id.btn_dialog_discuss_dismiss);
        // The reply variant has no enter action, and GONE removes the button from the layout so it
        // takes no space.
        btn_dialog_discuss_enter.setVisibility(View.GONE);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        // Shown without ViewUtils.setDialogAnimation, unlike showDialogLoc.
        dialog.show();
        dialog.setContentView(view);
        btn_dialog_discuss_dismiss.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.setTheme(R.style.dialogno);

            }
        });
        btn_dialog_discuss_copy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(str);
                dialog.dismiss();
                CenterToast.centerToast(context, "已复制到粘贴板");
                context.setTheme(R.style.dialogno);
            }
        });
        // ==1时，删除按钮不可点击，否则可删除
        if (isMine == 1) {
            btn_dialog_discuss_delete.setTextColor(Color.rgb(190, 190, 190));
            btn_dialog_discuss_delete.setClickable(false);
        } else {
            btn_dialog_discuss_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDialogDeleteListener();
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Called from either variant, but only when isMine is not 1.
     */
    protected abstract void onDialogDeleteListener();


    /**
     * Only showDialogLoc can reach this, because the reply variant hides the enter button.
     */
    protected abstract void onDialogEnterListener();


}

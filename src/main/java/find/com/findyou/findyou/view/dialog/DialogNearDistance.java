/*
 * Offers four distance choices, 10, 30, 50 and 70, and reports the chosen one to the subclass. The
 * instance itself is the click listener for all four buttons. showDialogMore stores the new dialog
 * in a field so that onClick can dismiss it. onClick then maps the button id to its number and
 * calls onDialogDistanceListener.
 */
package find.com.findyou.findyou.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import find.com.findyou.R;

/**
 * 对话框列表
 *
 *
 */
public abstract class DialogNearDistance implements OnClickListener {
    private Context context;
    /**
     * Overwritten by each showDialogMore call, so onClick dismisses whichever dialog was stored
     * last.
     */
    private Dialog dialog;

    public DialogNearDistance(Context context) {
        this.context = context;
    }

    public void showDialogMore() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_near_distance, null);
        Button dialog_near_btn_10 = (Button) view
                .findViewById(R.id.dialog_near_btn_10);
        Button dialog_near_btn_30 = (Button) view
                .findViewById(R.id.dialog_near_btn_30);
        Button dialog_near_btn_50 = (Button) view
                .findViewById(R.id.dialog_near_btn_50);
        Button dialog_near_btn_70 = (Button) view
                .findViewById(R.id.dialog_near_btn_70);

        dialog_near_btn_10.setOnClickListener(this);
        dialog_near_btn_30.setOnClickListener(this);
        dialog_near_btn_50.setOnClickListener(this);
        dialog_near_btn_70.setOnClickListener(this);

        dialog = new AlertDialog.Builder(context).create();
        ViewUtils.setDialogAnimation(dialog);
        dialog.show();
        dialog.setContentView(view);

    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // An id other than the four buttons dismisses the dialog without a callback.
        switch (v.getId()) {
            case R.id.dialog_near_btn_10:
                onDialogDistanceListener(10);
                break;
            case R.id.dialog_near_btn_30:
                onDialogDistanceListener(30);
                break;
            case R.id.dialog_near_btn_50:
                onDialogDistanceListener(50);
                break;
            case R.id.dialog_near_btn_70:
                onDialogDistanceListener(70);
                break;

            default:
                break;
        }
    }

    /**
     * Receives 10, 30, 50 or 70, always after the dialog has been dismissed.
     */
    protected abstract void onDialogDistanceListener(int distance);


}

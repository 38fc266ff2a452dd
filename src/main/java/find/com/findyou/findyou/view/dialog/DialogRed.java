/*
 * Shows a dialog that the Back key cannot close, with an amount after the localized dollar prefix
 * and an image that spins around its Y axis until the dialog is dismissed. The constructor sets
 * the style, the layout and the key handling. showDialog fills in the text, sets the window width
 * and transition, shows the dialog and then starts the spin. dismiss stops the spin, so showDialog
 * must have run first, because that is where the animator is created.
 */
package find.com.findyou.findyou.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

import find.com.findyou.R;

public class DialogRed extends Dialog {
    /**
     * A new animator is created on each showDialog call. It repeats forever, so only dismiss stops
     * it.
     */
    ObjectAnimator animator;
    private Context context;

    public DialogRed(Context context) {
        super(context, R.style.style_dialog_red);
        setContentView(R.layout.dialog_red);
        setOnKeyListener(keylistener);
        setCancelable(false); //不可以用“返回键”取消
        this.context = context;
    }

    public void showDialog(String count) {
        TextView dialog_red_tv_count = (TextView) findViewById(R.id.dialog_red_tv_count);
        // The count is appended unchanged after the prefix, so passing "5" shows the prefix
        // followed by 5.
        dialog_red_tv_count.setText(context.getString(R.string.dollar) + count);
        ImageView dialog_red_iv_money = (ImageView) findViewById(R.id.dialog_red_iv_money);
        // The width and transition are applied before show, so they already take effect the first
        // time the dialog appears.
        ViewUtils.setDialogRedAnimation(this);
        show();
        rotateyAnimRun(dialog_red_iv_money);
    }

    /**
     * Back events with a repeat count of zero return true and are consumed, which keeps the dialog
     * open. Every other key, and any repeated Back event, returns false and gets normal handling.
     */
    OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0)
                return true;
            else
                return false;
        }

    };

    private void rotateyAnimRun(View view) {
        // Each cycle turns from 0 to 360 degrees in 500 ms and restarts from 0, which is two full
        // turns a second.
        animator = ObjectAnimator.ofFloat(view, "rotationY", 0.0F, 360.0F);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        animator.cancel();
    }
}

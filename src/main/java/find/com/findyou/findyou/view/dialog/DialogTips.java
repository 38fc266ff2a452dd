package find.com.findyou.findyou.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * 提示对话框：确定按钮调用SetOnSuccessListener设置的监听后关闭，取消按钮只关闭
 */
public class DialogTips extends DialogBase {
    private DialogInterface.OnClickListener onSuccessListener;

    /**
     * @param hasNegative 是否有取消按钮
     * @param cancelable 能否用返回键或点外面关闭
     */
    public DialogTips(Context context, String title, String message, String buttonText,
                      boolean hasNegative, boolean cancelable) {
        super(context);
        init(context, title, message, buttonText, hasNegative ? "取消" : null, cancelable);
    }

    public DialogTips(Context context, String message, String buttonText, String negativeText,
                      String title, boolean cancelable) {
        super(context);
        init(context, title, message, buttonText, negativeText, cancelable);
    }

    private void init(Context context, String title, String message, String buttonText,
                      String negativeText, boolean cancelable) {
        setTitle(title);
        setNamePositiveButton(buttonText);
        setNameNegativeButton(negativeText);
        TextView tv = new TextView(context);
        tv.setText(message);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(16);
        setView(tv);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    public void SetOnSuccessListener(DialogInterface.OnClickListener listener) {
        onSuccessListener = listener;
    }

    @Override
    protected boolean OnClickPositiveButton() {
        if (onSuccessListener != null) {
            onSuccessListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
        return true;
    }
}

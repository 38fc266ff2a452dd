package find.com.findyou.findyou.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import find.com.findyou.R;

/**
 * 自定义对话框的基类：标题、内容View、确定和取消按钮。
 * 子类在onBuilding()里设置宽度，OnClickPositiveButton()返回true时关闭对话框。
 */
public class DialogBase extends Dialog {
    protected Context mainContext;
    private String title;
    private String namePositiveButton;
    private String nameNegativeButton;
    private View view;
    private int width;

    public DialogBase(Context context) {
        super(context);
        mainContext = context;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogBase.this.onDismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_base);
        onBuilding();
        ((TextView) findViewById(R.id.dialog_tv_title)).setText(title);
        if (view != null) {
            ((FrameLayout) findViewById(R.id.dialog_fl_content)).addView(view);
        }
        Button positive = (Button) findViewById(R.id.dialog_btn_positive);
        positive.setText(namePositiveButton);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnClickPositiveButton()) {
                    dismiss();
                }
            }
        });
        Button negative = (Button) findViewById(R.id.dialog_btn_negative);
        if (nameNegativeButton == null) {
            negative.setVisibility(View.GONE);
        } else {
            negative.setText(nameNegativeButton);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickNegativeButton();
                    dismiss();
                }
            });
        }
        if (width > 0) {
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNamePositiveButton(String name) {
        namePositiveButton = name;
    }

    /** 不设置时没有取消按钮 */
    public void setNameNegativeButton(String name) {
        nameNegativeButton = name;
    }

    public void setView(View view) {
        this.view = view;
    }

    /** 对话框宽度(px) */
    public void setWidth(int width) {
        this.width = width;
    }

    /** 创建时调用，在显示之前 */
    protected void onBuilding() {
    }

    /** 确定按钮；返回true时关闭对话框 */
    protected boolean OnClickPositiveButton() {
        return true;
    }

    protected void OnClickNegativeButton() {
    }

    protected void onDismiss() {
    }
}

package find.com.findyou.findyou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import find.com.findyou.R;

/**
 * 顶部标题栏：左边返回按钮、中间标题、右边文字按钮或图片按钮
 */
public class HeaderLayout extends LinearLayout {
    private ImageView header_iv_left;
    private TextView header_tv_title;
    private TextView header_tv_right;
    private ImageView header_iv_right;

    public interface onLeftImageButtonClickListener {
        void onClick();
    }

    public interface onRightImageButtonClickListener {
        void onClick();
    }

    public HeaderLayout(Context context) {
        this(context, null);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.include_header, this, true);
        header_iv_left = (ImageView) findViewById(R.id.header_iv_left);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        header_tv_right = (TextView) findViewById(R.id.header_tv_right);
        header_iv_right = (ImageView) findViewById(R.id.header_iv_right);
    }

    /**
     * 标题和左边的返回按钮；右边的按钮都隐藏
     */
    public void setTitleAndLeftImageButton(String title, final onLeftImageButtonClickListener listener) {
        header_tv_title.setText(title);
        header_iv_left.setVisibility(View.VISIBLE);
        header_iv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick();
            }
        });
        header_tv_right.setVisibility(View.GONE);
        header_iv_right.setVisibility(View.GONE);
    }

    /**
     * 右边的文字按钮
     */
    public void setRightTextButton(String text, onRightImageButtonClickListener listener) {
        header_tv_right.setText(text);
        showRight(header_tv_right, listener);
    }

    /**
     * 右边的图片按钮
     */
    public void setRightImageButton(int drawableId, onRightImageButtonClickListener listener) {
        header_iv_right.setImageResource(drawableId);
        showRight(header_iv_right, listener);
    }

    private void showRight(View right, final onRightImageButtonClickListener listener) {
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick();
            }
        });
    }
}

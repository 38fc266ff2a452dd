package find.com.findyou.findyou.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import find.com.findyou.findyou.util.FaceTextUtils;

/**
 * 输入框：文字里的表情代码显示成表情图片
 */
public class EmoticonsEditText extends EditText {

    public EmoticonsEditText(Context context) {
        super(context);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            text = FaceTextUtils.toSpannableString(getContext(), text.toString());
        }
        super.setText(text, type);
    }
}

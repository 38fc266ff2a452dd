/*
 * Adds a comment input bar with an emoticon panel to activities, plus helpers that switch between
 * a loading view, a no-comments text and the comment list. Subclasses call initBottomView after
 * setting a layout that contains these ids. It binds the views, wires the emoticon button and
 * input field, and fills the pager with grid pages cut from FaceTextUtils.faceTexts. Tapping an
 * emoticon inserts its text at the cursor. near_sl_discuss is not assigned in this class, so a
 * subclass must set it before finishLoad or failLoad.
 */
package find.com.findyou.findyou.ui;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.EmoViewPagerAdapter;
import find.com.findyou.findyou.adapter.EmoteAdapter;
import find.com.findyou.findyou.bean.FaceText;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.view.EmoticonsEditText;
import find.com.findyou.findyou.view.xlist.ScrollListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityBaseBottom extends ActivityBase {

    public Button btn_discuss_emo;
    public EmoticonsEditText edit_discuss_comment;
    public Button btn_discuss_send;
    public ViewPager pager_discuss_emo;
    public LinearLayout layout_discuss_emo;
    public List<FaceText> emos;

    public ScrollListView near_sl_discuss;
    public RelativeLayout near_rl_pwcontent;
    public TextView near_tv_nodiscuss;

    /**
     * Re-finds its views on each call, then hides the progress area and the empty text and shows
     * the comment list.
     */
    public void finishLoad() {
        near_rl_pwcontent = (RelativeLayout) findViewById(R.id.near_rl_pwcontent);
        near_tv_nodiscuss = (TextView) findViewById(R.id.near_tv_nodiscuss);
        near_rl_pwcontent.setVisibility(View.INVISIBLE);
        near_tv_nodiscuss.setVisibility(View.INVISIBLE);
        near_sl_discuss.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of finishLoad for the empty or failed case: it shows the no-comments text and
     * hides the list and the progress area.
     */
    public void failLoad() {
        near_rl_pwcontent = (RelativeLayout) findViewById(R.id.near_rl_pwcontent);
        near_tv_nodiscuss = (TextView) findViewById(R.id.near_tv_nodiscuss);
        near_rl_pwcontent.setVisibility(View.INVISIBLE);
        near_tv_nodiscuss.setVisibility(View.VISIBLE);
        near_sl_discuss.setVisibility(View.INVISIBLE);
    }

    public void initBottomView() {
        btn_discuss_emo = (Button) findViewById(R.id.btn_discuss_emo);
        edit_discuss_comment = (EmoticonsEditText) findViewById(R.id.edit_discuss_comment);
        btn_discuss_send = (Button) findViewById(R.id.btn_discuss_send);
        pager_discuss_emo = (ViewPager) findViewById(R.id.pager_discuss_emo);
        layout_discuss_emo = (LinearLayout) findViewById(R.id.layout_discuss_emo);
        emos = FaceTextUtils.faceTexts; //获得表情

        btn_discuss_emo.setOnClickListener(new View.OnClickListener() {//表情按钮
            @Override
            public void onClick(View v) {
                // Opening the panel focuses the input and hides the keyboard so the emoticon grid
                // takes its place.
                showEditState(true);
                layout_discuss_emo.setVisibility(View.VISIBLE);
            }
        });

        edit_discuss_comment.setOnClickListener(new View.OnClickListener() {//输入框事件的监听
            @Override
            public void onClick(View v) {
                // Tapping the input closes the emoticon panel if it is open.
                if (layout_discuss_emo.getVisibility()==View.VISIBLE){
                    layout_discuss_emo.setVisibility(View.GONE);
                }
            }
        });

        List<View> views = new ArrayList<>();
        // Must run after pager_discuss_emo is found above, since initEmoView sets the pager's
        // adapter.
        initEmoView(); //初始化表情View
        for (int i = 0; i < 2; i++) {
            views.add(getGridView(i));
        }
    }

    /**
     * 显示编辑范围
     *
     * @param showEmo
     *            是否显示表情栏
     */
    private void showEditState(boolean showEmo) {
        edit_discuss_comment.setVisibility(View.VISIBLE);
        edit_discuss_comment.requestFocus(); //获取焦点
        // showEmo chooses between the emoticon panel (keyboard hidden) and the soft keyboard.
        if (showEmo) {
            layout_discuss_emo.setVisibility(View.VISIBLE);
            hideSoftInputView();//隐藏软键盘
        } else {
            showSoftInputView();
        }
    }

    /**
     * 显示软键盘
     */
    private void showSoftInputView() {
        // Shows the keyboard only when the soft input mode is STATE_HIDDEN and a view holds focus,
        // the opposite condition of hideSoftInputView.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                ((InputMethodManager) this
                        .getSystemService(Activity.INPUT_METHOD_SERVICE))
                        .showSoftInput(edit_discuss_comment, 0);
        }
    }

    private void initEmoView() {
        emos = FaceTextUtils.faceTexts;
        List<View> views = new ArrayList<>();
        // Builds three pages, one for each slice index 0, 1 and 2 that getGridView handles.
        for (int i = 0; i <= 2; i++) {
            views.add(getGridView(i));
        }
        pager_discuss_emo.setAdapter(new EmoViewPagerAdapter(views));//绑定数据源
    }

    /**
     * Page i shows a slice of emos: 0 gives entries 0 to 27, 1 gives 21 to 48, and 2 gives 49 to
     * the end. subList throws IndexOutOfBoundsException if emos has fewer than 49 entries.
     */
    private View getGridView(final int i) {
        View view = View.inflate(this, R.layout.include_emo_gridview, null);
        GridView gridview = (GridView) view.findViewById(R.id.gridview);
        List<FaceText> list = new ArrayList<FaceText>();
        if (i == 0) {
            list.addAll(emos.subList(0, 28));

        }
        if (i == 1) {
            list.addAll(emos.subList(21, 49));
        } else if (i == 2) {
            list.addAll(emos.subList(49, emos.size()));
        }
        final EmoteAdapter gridAdapter = new EmoteAdapter(ActivityBaseBottom.this, list);
        gridview.setAdapter(gridAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                FaceText name = (FaceText) gridAdapter.getItem(position);
                // The FaceText's text is the exact string inserted into the comment.
                String key = name.text.toString();
                try {
                    if (edit_discuss_comment != null && !TextUtils.isEmpty(key)) {
                        // Editable.insert changes the text in place, and setText then resets the
                        // cursor, so the selection is restored after the inserted key. For
                        // example, a cursor at 3 with a 4-character key ends at 7.
                        int start = edit_discuss_comment.getSelectionStart();
                        CharSequence content = edit_discuss_comment.getText()
                                .insert(start, key);
                        edit_discuss_comment.setText(content);
                        // 定位光标位置
                        CharSequence info = edit_discuss_comment.getText();
                        if (info instanceof Spannable) {
                            Spannable spanText = (Spannable) info;
                            Selection.setSelection(spanText, start
                                    + key.length());
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        return view;
    }
}

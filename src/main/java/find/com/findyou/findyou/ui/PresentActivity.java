/*
 * Shows a gift screen with three tabs, each backed by one fragment in a ViewPager. Tapping a tab
 * label switches the page, and swiping the pager recolors the labels and slides an indicator line
 * under them. currentIndex holds the page the indicator is measured from; tab clicks and
 * onPageSelected both update it, and onPageScrolled combines it with the scroll offset to place
 * the line. initTabLineWidth sizes the line to a third of the screen and stores that width for the
 * scroll math.
 */
package find.com.findyou.findyou.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import find.com.findyou.R;
import find.com.findyou.findyou.fragment.FragmentAdapter;
import find.com.findyou.findyou.fragment.FragmentPresentLocal;
import find.com.findyou.findyou.fragment.FragmentPresentOnLine;
import find.com.findyou.findyou.fragment.FragmentPresentWant;
import find.com.findyou.findyou.view.HeaderLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：礼物展示
 */

public class PresentActivity extends ActivityBaseN implements View.OnClickListener {

    private TextView tv_present_tab_want,tv_present_tab_local,tv_present_tab_online;
    private ImageView iv_present_tab_line;
    private ViewPager vp_present;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private FragmentAdapter mFragmentAdapter;
    private FragmentPresentWant fragmentWant;
    private FragmentPresentLocal fragmentLocal;
    private FragmentPresentOnLine fragmentOnLine;

    /**
     * Index of the page the indicator line rests on, 0 to 2, matching the order the fragments are
     * added in init.
     */
    private int currentIndex;
    /**
     * Display width in pixels; it stays 0 until initTabLineWidth runs.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present);
        setTheme(R.style.dialog);
        initView();
        initTopBarForRightText("赠送礼物", "说明", new HeaderLayout.onRightImageButtonClickListener() {
            @Override
            public void onClick() {

            }
        });
    }

    private void initView() {
        tv_present_tab_want = (TextView) findViewById(R.id.tv_present_tab_want);
        tv_present_tab_want.setOnClickListener(this);
        tv_present_tab_local = (TextView) findViewById(R.id.tv_present_tab_local);
        tv_present_tab_local.setOnClickListener(this);
        tv_present_tab_online = (TextView) findViewById(R.id.tv_present_tab_online);
        tv_present_tab_online.setOnClickListener(this);
        iv_present_tab_line = (ImageView) findViewById(R.id.iv_present_tab_line);
        vp_present = (ViewPager) findViewById(R.id.vp_present);
        // init runs before initTabLineWidth, so screenWidth is set only afterward, ahead of any
        // scrolling by the user.
        init();
        initTabLineWidth();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_present_tab_want:
                resetTextView();
                // The selected tab turns rgb(0, 205, 205); resetTextView first sets all three
                // labels to gray so only one stays highlighted.
                tv_present_tab_want.setTextColor(Color.rgb(00, 205, 205));
                vp_present.setCurrentItem(0);
                currentIndex = 0;
                break;
            case R.id.tv_present_tab_local:
                resetTextView();
                tv_present_tab_local.setTextColor(Color.rgb(00, 205, 205));
                vp_present.setCurrentItem(1);
                currentIndex = 1;
                break;
            case R.id.tv_present_tab_online:
                resetTextView();
                tv_present_tab_online.setTextColor(Color.rgb(00, 205, 205));
                vp_present.setCurrentItem(2);
                currentIndex = 2;
                break;

            default:
                break;
        }

    }

    private void init() {

        fragmentWant = new FragmentPresentWant();
        fragmentLocal = new FragmentPresentLocal();
        fragmentOnLine = new FragmentPresentOnLine();

        // 将要分页显示的View装入数组中
        mFragmentList.add(fragmentWant);
        mFragmentList.add(fragmentLocal);
        mFragmentList.add(fragmentOnLine);

        // 设置ViewPager的适配器
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        vp_present.setAdapter(mFragmentAdapter);
        // 默认显示第一页
        vp_present.setCurrentItem(0);
        // 设置ViewPager的页面改变的监听
        vp_present.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Each branch moves the line by the scroll offset within one tab width. With
                // screenWidth 1080 a tab is 360 px: from page 0 at offset 0.5 the margin is 180;
                // from page 1 swiping back with arg0 0 and offset 0.25 it is -0.75*360+360 = 90.
                // Other combinations leave the margin unchanged.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_present_tab_line.getLayoutParams();
                if (currentIndex == 0 && arg0 == 0) {
                    lp.leftMargin = (int) (arg1 * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
                } else if (currentIndex == 1 && arg0 == 0) {
                    lp.leftMargin = (int) (-(1 - arg1) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
                } else if (currentIndex == 1 && arg0 == 1) {
                    lp.leftMargin = (int) (arg1 * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
                } else if (currentIndex == 2 && arg0 == 1) {
                    lp.leftMargin = (int) (-(1 - arg1) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
                }
                iv_present_tab_line.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int arg0) {
                resetTextView();
                switch (arg0) {
                    case 0:
                        tv_present_tab_want.setTextColor(Color.rgb(00, 205, 205));
                        break;
                    case 1:
                        tv_present_tab_local.setTextColor(Color.rgb(00, 205, 205));
                        break;
                    case 2:
                        tv_present_tab_online.setTextColor(Color.rgb(00, 205, 205));
                    default:
                        break;
                }
                // Recording the new page here makes the next scroll compute its margins from it.
                currentIndex = arg0;
            }
        });
    }

    /**
     * 设置滑动条的宽度为屏幕的1/3(根据Tab的个数而定)
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_present_tab_line.getLayoutParams();
        // One third per tab; a 1080 px screen gives a 360 px line.
        lp.width = screenWidth / 3;
        iv_present_tab_line.setLayoutParams(lp);
    }

    /**
     * 重置颜色
     */
    private void resetTextView() {
        tv_present_tab_want.setTextColor(Color.rgb(190, 190, 190));
        tv_present_tab_local.setTextColor(Color.rgb(190, 190, 190));
        tv_present_tab_online.setTextColor(Color.rgb(190, 190, 190));
    }

}

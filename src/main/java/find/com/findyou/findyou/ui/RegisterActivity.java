/*
 * Registration entry screen with two tabs, phone registration first and fast registration second,
 * each backed by a fragment in a ViewPager. Bmob is initialized with the app id before the
 * fragments are created. Tab taps and swipes both recolor the labels and update currentIndex.
 * onPageScrolled uses currentIndex with the scroll offset to slide an indicator line that is half
 * the screen wide.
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

import cn.bmob.v3.Bmob;

import find.com.findyou.R;
import find.com.findyou.findyou.config.Config;
import find.com.findyou.findyou.fragment.FragmentAdapter;
import find.com.findyou.findyou.fragment.RegisterFastFragment;
import find.com.findyou.findyou.fragment.RegisterPhoneFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册页面首页
 */
public class RegisterActivity extends BaseActivityN{

    /**
     * Page the indicator rests on: 0 for phone and 1 for fast, matching the order in init.
     */
    private int currentIndex;

    private RegisterFastFragment fastFragment;
    private RegisterPhoneFragment phoneFragment;
    /**
     * 顶部
     */
    private TextView tv_register_phone, tv_register_fast;
    private ImageView iv_register_line;

    /**
     * 底部
     */
    private ViewPager vp_register;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private FragmentAdapter mFragmentAdapter;

    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Initializes the Bmob SDK with the configured app id before the registration fragments
        // are created.
        Bmob.initialize(this, Config.applicationId);
        initTopBarForLeft("注册");
        initViewTop();
        init();
        initTabLineWidth();
    }

    private void initViewTop() {
        vp_register = (ViewPager) findViewById(R.id.vp_register1);

        tv_register_phone = (TextView) findViewById(R.id.tv_register_phone);
        tv_register_fast = (TextView) findViewById(R.id.tv_register_fast);
        iv_register_line = (ImageView) findViewById(R.id.iv_register_line);

        tv_register_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetTextView();
                tv_register_phone.setTextColor(Color.BLUE);
                vp_register.setCurrentItem(0);
                currentIndex = 0;

            }
        });
        tv_register_fast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTextView();
                tv_register_fast.setTextColor(Color.BLUE);
                vp_register.setCurrentItem(1);
                currentIndex = 1;
            }
        });
    }

    private void init() {

        fastFragment = new RegisterFastFragment();
        phoneFragment = new RegisterPhoneFragment();

        // 将要分页显示的View装入数组中
        mFragmentList.add(phoneFragment);
        mFragmentList.add(fastFragment);

        // 设置ViewPager的适配器
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        vp_register.setAdapter(mFragmentAdapter);
        // 默认显示第一页
        vp_register.setCurrentItem(0);
        // 设置ViewPager的页面改变的监听
        vp_register.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_register_line.getLayoutParams();
                // With two pages only arg0 0 occurs. For screenWidth 1080 half is 540: from page 0
                // at offset 0.4 the margin is 216; from page 1 swiping back at offset 0.6 it is
                // -0.4*540+540 = 324.
                if (currentIndex == 0 && arg0 == 0) {
                    lp.leftMargin = (int) (arg1 * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
                } else if (currentIndex == 1 && arg0 == 0) {
                    lp.leftMargin = (int) (-(1 - arg1) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
                }
                iv_register_line.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int arg0) {
                resetTextView();
                switch (arg0) {
                    case 0:
                        tv_register_phone.setTextColor(Color.BLUE);

                        break;
                    case 1:
                        tv_register_fast.setTextColor(Color.BLUE);
                        break;

                    default:
                        break;
                }
                // Stores the new page so later scrolls measure from it.
                currentIndex = arg0;
            }
        });
    }

    /**
     * 设置滑动条的宽度为屏幕的1/2(根据Tab的个数而定)
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_register_line.getLayoutParams();
        // Half the width per tab; a 1080 px screen yields a 540 px line.
        lp.width = screenWidth / 2;
        iv_register_line.setLayoutParams(lp);
    }


    private void resetTextView() {
        // Grays both labels so the caller can highlight just one.
        tv_register_phone.setTextColor(Color.rgb(190, 190, 190));
        tv_register_fast.setTextColor(Color.rgb(190, 190, 190));
    }
}

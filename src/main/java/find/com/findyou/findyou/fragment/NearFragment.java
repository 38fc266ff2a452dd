/*
 * Hosts the near tabs in a ViewPager and slides an underline image beneath the tab labels as pages
 * scroll. onCreateView publishes the more and add buttons in static fields for the child tabs,
 * sizes the underline, and then init builds a fresh set of child fragments and the page listener.
 * Tab taps and swipes both update currentIndex, which onPageScrolled combines with the scroll
 * offset to place the underline. DISTANCE is shared state that the child tabs both read and write.
 */
package find.com.findyou.findyou.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import find.com.findyou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the near tabs in a ViewPager. Page index 0 is ad, 1 is discuss and 2 is shop, and
 * onClick uses the same indices; page 3, lost and found, is reached by swiping past the shop.
 */
public class NearFragment extends FragmentBase implements View.OnClickListener {

	// 附近的广告
	private TextView near_tv_ad;
	// 附近的讨论
	private TextView near_tv_discuss;
	// 附近的店铺
	private TextView near_tv_shop;
	private ViewPager near_vp_main;
	// 背景图片
	private ImageView near_iv_back;
	/**
	 * Static so the child tabs can reach these buttons; they are assigned in onCreateView, so they
	 * are null until this fragment's view exists.
	 */
	public static Button near_btn_more;
	public static Button near_btn_add;
	// 全局变量
	public static int DISTANCE = 30;
	// 当前选中的页
	private int currentIndex;
	// 屏幕的宽度
	private int screenWidth;
	// 布局的上下文
	private Activity activity;

	private FragmentAdapter mFragmentAdapter;

	private NearFragmentDiscuss fragmentDiscuss;// 讨论
	private NearFragmentShop fragmentShop;// 店铺
	private NearFragmentAd fragmentAd;// 广告

	private List<Fragment> mFragmentList = new ArrayList<Fragment>();// ViewPager的数据源

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//得到布局
		View view = inflater.inflate(R.layout.fragment_near,null);
		near_tv_discuss = (TextView) view.findViewById(R.id.near_tv_discuss);
		near_tv_ad = (TextView) view.findViewById(R.id.near_tv_ad);
		near_tv_shop = (TextView) view.findViewById(R.id.near_tv_shop);
		near_vp_main = (ViewPager) view.findViewById(R.id.near_vp_main);
		near_iv_back = (ImageView) view.findViewById(R.id.near_iv_back);
		near_btn_more = (Button) view.findViewById(R.id.near_btn_more);
		near_btn_add= (Button) view.findViewById(R.id.near_btn_add);
		//3个按钮
		near_tv_discuss.setOnClickListener(this);
		near_tv_ad.setOnClickListener(this);
		near_tv_shop.setOnClickListener(this);
		initTabLineWidth();
		init();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// Colours the tapped label white and moves the pager; onPageSelected then stores the same
		// index in currentIndex.
		switch (v.getId()) {
		case R.id.near_tv_ad:
			near_tv_ad.setTextColor(Color.rgb(255, 255, 255));
			currentIndex = 0;
			near_vp_main.setCurrentItem(currentIndex);
			break;
		case R.id.near_tv_discuss:
			near_tv_discuss.setTextColor(Color.rgb(255, 255, 255));
			currentIndex = 1;
			near_vp_main.setCurrentItem(currentIndex);
			break;
		case R.id.near_tv_shop:
			near_tv_shop.setTextColor(Color.rgb(255, 255, 255));
			currentIndex = 2;
			near_vp_main.setCurrentItem(currentIndex);
			break;
		default:
			break;
		}

	}
	
	private void init() {
		//初始化
		fragmentDiscuss = new NearFragmentDiscuss();
		fragmentShop = new NearFragmentShop();
		fragmentAd = new NearFragmentAd();
		//采用适配器进行处理
		mFragmentList.clear();
		mFragmentList.add(fragmentAd);
		mFragmentList.add(fragmentDiscuss);
		mFragmentList.add(fragmentShop);
		// The fourth page has no tab label, so onPageSelected changes no label colour for it, and
		// the underline moves one third past the shop label.
		mFragmentList.add(new NearFragmentLost());
		mFragmentAdapter = new FragmentAdapter(getFragmentManager(),mFragmentList);
		near_vp_main.setAdapter(mFragmentAdapter);
		near_vp_main.setCurrentItem(0);
		near_vp_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// When currentIndex equals arg0, the drag goes toward the next page and the margin
				// grows from index thirds; when currentIndex is arg0 + 1, the drag goes back and
				// the margin shrinks. With screenWidth 750 and currentIndex 1: arg0 1 at offset
				// 0.4 gives 0.4*250+250 = 350, and arg0 0 at offset 0.6 gives -0.4*250+250 = 150.
				// Any other pairing leaves the margin unchanged.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) near_iv_back.getLayoutParams();
				if (currentIndex == 0 && arg0 == 0) {
					lp.leftMargin = (int) (arg1 * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
				} else if (currentIndex == 1 && arg0 == 0) {
					lp.leftMargin = (int) (-(1 - arg1) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
				} else if (currentIndex == 1 && arg0 == 1) {
					lp.leftMargin = (int) (arg1 * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
				} else if (currentIndex == 2 && arg0 == 1) {
					lp.leftMargin = (int) (-(1 - arg1) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
				} else if (currentIndex == 2 && arg0 == 2) {
					lp.leftMargin = (int) (arg1 * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
				} else if (currentIndex == 3 && arg0 == 2) {
					lp.leftMargin = (int) (-(1 - arg1) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
				} else if (currentIndex == 3 && arg0 == 3) {
					lp.leftMargin = (int) (arg1 * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
				}
				//动态设置下划线的位置
				near_iv_back.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					near_tv_ad.setTextColor(Color.rgb(255, 255, 255));
					break;
				case 1:
					near_tv_discuss.setTextColor(Color.rgb(255, 255, 255));
					break;
				case 2:
					near_tv_shop.setTextColor(Color.rgb(255, 255, 255));
					break;

				}
				// Stored after the colour change so the next onPageScrolled measures from the
				// newly selected page.
				currentIndex = arg0;
			}
		});
	}
	
	// 初始化
	private void initTabLineWidth() {
		// At density 3.0 this gives 750 px, which makes the underline 250 px wide.
		screenWidth = dip2px(activity,250);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) near_iv_back.getLayoutParams();
		lp.width = screenWidth / 3;
		near_iv_back.setLayoutParams(lp);
	}
	
	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before the int cast so the result rounds to the nearest pixel: 33 dp at density
		// 1.5 is 49.5, plus 0.5 gives 50.
		return (int) (dpValue * scale + 0.5f);
	}

}

/*
 * Pager adapter that serves a fixed list of fragments to a ViewPager: page i is the list's i-th
 * fragment and the page count is the list size. The list is held by reference, so later changes to
 * it alter what these methods return.
 */
package find.com.findyou.findyou.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager中的Fragment分页
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}

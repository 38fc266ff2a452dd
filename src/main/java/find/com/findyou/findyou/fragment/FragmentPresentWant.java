/*
 * Reuses the FragmentPresentLocal layout and only makes its rl_present_net panel visible.
 */
package find.com.findyou.findyou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import find.com.findyou.R;

/**
 * 礼物"想要"页。和FragmentPresentLocal一样：还没有"想要"礼物的数据，只显示刷新面板
 */
public class FragmentPresentWant extends FragmentBase {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout_ attributes on the root element are not
		// applied.
		View view = inflater.inflate(R.layout.fragment_present_local, null);
		view.findViewById(R.id.rl_present_net).setVisibility(View.VISIBLE);
		return view;
	}
}

/*
 * Inflates fragment_present_local, finds its list, empty-state text and network panel, and makes
 * the panel visible from the start.
 */
package find.com.findyou.findyou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import find.com.findyou.R;

public class FragmentPresentLocal extends FragmentBase{
	private ListView lv_present_local;
	private TextView tv_present_localno;
	private RelativeLayout rl_present_net;
	private TextView tv_present_refresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	// The parent is null, so the root view's layout parameters from XML are not applied against a
	// container.
	View view=	inflater.inflate(R.layout.fragment_present_local, null);
		lv_present_local=(ListView) view.findViewById(R.id.lv_present_local);
		tv_present_localno=(TextView) view.findViewById(R.id.tv_present_localno);
		rl_present_net=(RelativeLayout) view.findViewById(R.id.rl_present_net);
		// Nothing in this class hides the panel again, so it stays visible for the life of the
		// view.
		rl_present_net.setVisibility(View.VISIBLE);
		tv_present_refresh=(TextView) rl_present_net.findViewById(R.id.tv_present_refresh);
			tv_present_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		return view;
	}

}

/*
 * Lists PresentOn records from an unfiltered Bmob query in the fragment_present_local layout, and
 * opens PresentNextActivity with a tapped record's fields. onCreateView builds the list and
 * adapter, wires clicks and starts initList. The query shows the progress bar, replaces the list
 * on success and shows the network panel on error. That panel's refresh text clears the list and
 * runs the query again.
 */
package find.com.findyou.findyou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.PresentOnLineAdapter;
import find.com.findyou.findyou.data.PresentOn;
import find.com.findyou.findyou.ui.PresentNextActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentPresentOnLine extends FragmentBase implements AdapterView.OnItemClickListener{
	private List<PresentOn> list;
	private ListView lv_present_local;
	private RelativeLayout rl_present_net;
	private TextView tv_present_refresh;
	private ProgressBar pb_present_local;
	private PresentOnLineAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created here so each new view starts empty, with the adapter and callbacks sharing this
		// one list.
		list=new ArrayList<PresentOn>();
		adapter=new PresentOnLineAdapter(getActivity(), list);
		View view=	inflater.inflate(R.layout.fragment_present_local, null);
		lv_present_local=(ListView) view.findViewById(R.id.lv_present_local);
		lv_present_local.setOnItemClickListener(this);
		lv_present_local.setAdapter(adapter);
		rl_present_net=(RelativeLayout) view.findViewById(R.id.rl_present_net);
		tv_present_refresh=(TextView) rl_present_net.findViewById(R.id.tv_present_refresh);
		pb_present_local=(ProgressBar) view.findViewById(R.id.pb_present_local);
		
			tv_present_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing first empties the screen data before the new query;
					// notifyDataSetChanged runs only after a non-empty result.
					list.clear();
					initList();
				}
			});
		initList();
		return view;
	}
	private void initList(){
		// Stays visible until one of the two callbacks hides it.
		pb_present_local.setVisibility(View.VISIBLE);
		BmobQuery<PresentOn> query=new BmobQuery<PresentOn>();
		query.findObjects(getActivity(), new FindListener<PresentOn>() {
			@Override
			public void onSuccess(List<PresentOn> arg0) {
				pb_present_local.setVisibility(View.INVISIBLE);
				// Clearing before addAll makes a repeated query replace the rows instead of
				// appending. On a null or empty result the list is cleared, but the adapter is not
				// notified and the panel keeps its current visibility.
				list.clear();
				if (arg0!=null&&arg0.size()>0) {
					rl_present_net.setVisibility(View.INVISIBLE);
					list.addAll(arg0);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onError(int arg0, String arg1) {
				pb_present_local.setVisibility(View.INVISIBLE);
				// Showing the panel exposes the refresh text, the only way to retry.
				rl_present_net.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// No header views are added, so the click position indexes list directly.
		PresentOn present=list.get(arg2);
		Intent intent=new Intent(getActivity(), PresentNextActivity.class);
		intent.putExtra("name", present.getName());
		intent.putExtra("url", present.getAvatar());
		intent.putExtra("content", present.getContent());
		intent.putExtra("count", present.getCount());
		intent.putExtra("price", present.getPrice());
		startActivity(intent);
	}
}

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

/**
 * 礼物"想要"页：礼物按赠送人数从多到少排列，点开看详情
 */
public class FragmentPresentWant extends FragmentBase implements AdapterView.OnItemClickListener {
	private List<PresentOn> list = new ArrayList<PresentOn>();
	private PresentOnLineAdapter adapter;
	private TextView tv_present_localno;
	private RelativeLayout rl_present_net;
	private ProgressBar pb_present_local;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_present_local, container, false);
		adapter = new PresentOnLineAdapter(getActivity(), list);
		ListView lv_present_local = (ListView) view.findViewById(R.id.lv_present_local);
		lv_present_local.setAdapter(adapter);
		lv_present_local.setOnItemClickListener(this);
		tv_present_localno = (TextView) view.findViewById(R.id.tv_present_localno);
		tv_present_localno.setText("还没有礼物");
		rl_present_net = (RelativeLayout) view.findViewById(R.id.rl_present_net);
		pb_present_local = (ProgressBar) view.findViewById(R.id.pb_present_local);
		view.findViewById(R.id.tv_present_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initList();
			}
		});
		initList();
		return view;
	}

	private void initList() {
		rl_present_net.setVisibility(View.INVISIBLE);
		pb_present_local.setVisibility(View.VISIBLE);
		BmobQuery<PresentOn> query = new BmobQuery<PresentOn>();
		query.order("-count");
		query.findObjects(getActivity(), new FindListener<PresentOn>() {
			@Override
			public void onSuccess(List<PresentOn> result) {
				pb_present_local.setVisibility(View.INVISIBLE);
				list.clear();
				list.addAll(result);
				adapter.notifyDataSetChanged();
				tv_present_localno.setVisibility(list.isEmpty() ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void onError(int code, String msg) {
				pb_present_local.setVisibility(View.INVISIBLE);
				rl_present_net.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PresentOn present = list.get(position);
		Intent intent = new Intent(getActivity(), PresentNextActivity.class);
		intent.putExtra("name", present.getName());
		intent.putExtra("url", present.getAvatar());
		intent.putExtra("content", present.getContent());
		intent.putExtra("count", present.getCount());
		intent.putExtra("price", present.getPrice());
		startActivity(intent);
	}
}

/*
 * Shows the current Bmob user's saved named points as a grid of names. The points are stored on
 * the user as a list of maps from name to Point. onCreate copies the user's points, onCreateView
 * fills listStr with their keys and builds the grid, and onResume reads the user again and
 * rebuilds both lists and the adapter. A tap opens LocationDiscussNextActivity with the point's
 * name and coordinates. A long press offers deletion, which updates the user on the server before
 * the local lists change. Index i of listStr matches index i of listPoint only while each map
 * holds exactly one non-null key.
 */
package find.com.findyou.findyou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.MyPointGridAdpter;
import find.com.findyou.findyou.data.Point;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.ui.LocationDiscussNextActivity;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.view.CenterToast;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.dialog.DialogPointList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能描述：查看／删除标记位置信息的页面 --用于标记一些经常定位的地址
 *
 */

public class PointFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, OnGetGeoCoderResultListener {
	private Activity activity;
	/**
	 * Each element maps a point name to its Point, at the same index as that name in listStr.
	 */
	private List<Map<String, Point>> listPoint;
	private GridView gv_point_love;
	private MyPointGridAdpter adapter;
	private ImageView point_iv_add;
	/**
	 * Names of the saved points, in listPoint order, as shown by the grid.
	 */
	private List<String> listStr;
	private User me;
	private Intent locationIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// The cached logged-in user; a null getPoint() means no points are saved.
		me = BmobUser.getCurrentUser(activity, User.class);
		// 获取用户自定义的位置信息
		listPoint = new ArrayList<Map<String, Point>>();
		if (me.getPoint() != null) {
			listPoint.addAll(me.getPoint());
		}
		// Reverse geocode results come back to this fragment through onGetReverseGeoCodeResult.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The user is read again so that points changed on another screen appear. A fresh listStr
		// and adapter are built, since the old adapter was created over the old list.
		me = BmobUser.getCurrentUser(activity, User.class);
		listPoint.clear();
		if (me.getPoint() != null) {
			listPoint.addAll(me.getPoint());
			listStr = new ArrayList<String>();
			for (Map<String, Point> map : listPoint) {
				Set<?> set = map.entrySet();
				Iterator<?> it = set.iterator();
				while (it.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, Point> entry = (Map.Entry<String, Point>) it
							.next();
					if (entry.getKey() != null) {
						listStr.add(entry.getKey().toString());
					}
				}
			}
			adapter = new MyPointGridAdpter(activity, listStr);
			gv_point_love.setAdapter(adapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mypoint, null);
		// 取出每个标记点的名称
		listStr = new ArrayList<String>();
		for (Map<String, Point> map : listPoint) {
			Set<?> set = map.entrySet();
			Iterator<?> it = set.iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, Point> entry = (Map.Entry<String, Point>) it
						.next();
				if (entry.getKey() != null) {
					listStr.add(entry.getKey().toString());
				}
			}
		}
		adapter = new MyPointGridAdpter(activity, listStr);
		point_iv_add = (ImageView) view.findViewById(R.id.point_iv_add);
		// The add image exists in the layout but is hidden here.
		point_iv_add.setVisibility(View.INVISIBLE);

		gv_point_love = (GridView) view.findViewById(R.id.gv_point_love);
		gv_point_love.setAdapter(adapter);
		gv_point_love.setOnItemClickListener(this);
		gv_point_love.setOnItemLongClickListener(this);

		return view;
	}



	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A press at the position one past the last name is ignored.
		if (position != listStr.size()) {
			showdeleteDialog(position, listStr.get(position));
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position != listStr.size()) {
			Intent intent = new Intent(activity, LocationDiscussNextActivity.class);
			intent.putExtra("location",listStr.get(position));
			// The Point is looked up by its name inside the map at the same index, using the
			// getLatidute/getLongidute accessors as named.
			intent.putExtra("latitude",listPoint.get(position).get(listStr.get(position)).getLatidute());
			intent.putExtra("longitude",listPoint.get(position).get(listStr.get(position)).getLongidute());
			startActivity(intent);
		}
	}

	private void showdeleteDialog(final int position, String title) {
		// The dialog's person action does nothing; its delete action starts the server update.
		DialogPointList dialogList = new DialogPointList(activity) {
			@Override
			protected void onDialogPersonListener() {
			}

			@Override
			protected void onDialogDeleteListener() {
				putOutPoint(position);
			}
		};
		dialogList.showDialog(title, listStr.get(position));
	}

	private void putOutPoint(final int position) {
		// A copy of listPoint without the point is saved to the user for the upload; listPoint,
		// listStr and the grid change only once the server update succeeds.
		me.setPoint(ListUtil.deleteOneMap(listStr.get(position), new ArrayList<Map<String, Point>>(listPoint)));
		final ProgressBlack progress = new ProgressBlack(activity, "正在删除...");
		progress.showProgress();
		me.update(activity, new UpdateListener() {

			@Override
			public void onSuccess() {
				ShowToast(getString(R.string.delete_sucess));
				progress.hideProgress();
				// listStr.remove returns the removed name, and deleteOneMap then removes that
				// name's map from listPoint, so both lists stay aligned and the adapter built on
				// listStr sees one fewer cell.
				ListUtil.deleteOneMap(listStr.remove(position), listPoint);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				// On failure the progress view is hidden and the local lists keep the point.
				ShowToast(getString(R.string.delete_fail));
				progress.hideProgress();
			}
		});
	}

	/**
	 * Toasts are shown centred through CenterToast.
	 */
	private void ShowToast(String text) {
		CenterToast.centerToast(activity, text);
	}

	private GeoCoder mSearch = null;
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On success the address is added to locationIntent as "location" and that screen is
		// opened; a null result or error does nothing.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			locationIntent.putExtra("location", result.getAddress());
			startActivity(locationIntent);
		}
	}

}

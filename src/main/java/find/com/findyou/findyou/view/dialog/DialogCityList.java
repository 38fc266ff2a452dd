/*
 * Lists the suggested cities from a Baidu map PoiResult in a pop-up and reports the tapped row to
 * the subclass. showDialog refills the shared adapter with each CityInfo's city name, binds it to
 * the list, shows a new AlertDialog, and sets the view as its content after show. A tap forwards
 * the AdapterView arguments unchanged to onSearchListener and then dismisses the dialog.
 */
package find.com.findyou.findyou.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import find.com.findyou.R;

/**
 * 对话框列表
 */
public abstract class DialogCityList {
	/**
	 * The adapter lives as long as this instance. Each showDialog call clears it before listing
	 * that result's cities.
	 */
	private ArrayAdapter<String> sugAdapter = null;
	private Context context;

	public DialogCityList(Context context) {
		this.context = context;
		sugAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line);
	}

	public void showDialog(PoiResult result) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_city_list, null);
		ListView dialog_lv_city = (ListView) view.findViewById(R.id.dialog_lv_city);
		sugAdapter.clear();
		// An empty suggestion list leaves the adapter empty, and the dialog shows no rows.
		for (CityInfo cInfo : result.getSuggestCityList()) {
			sugAdapter.add(cInfo.city);
		}
		dialog_lv_city.setAdapter(sugAdapter);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		ViewUtils.setDialogAnimation(dialog);
		dialog.show();
		dialog.setContentView(view);

		dialog_lv_city.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position in the order the cities were added. The callback runs
				// before dismiss, while the list still exists.
				onSearchListener(arg0,arg1,arg2,arg3);
				dialog.dismiss();

			}
		});

	}

	public abstract void onSearchListener(AdapterView<?> arg0, View arg1,
			int arg2, long arg3);

}

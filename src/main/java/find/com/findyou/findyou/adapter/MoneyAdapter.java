/*
 * Shows money transactions, one row per MoneyTrans, read from the list given to the constructor.
 * getView reuses a recycled row and its ViewHolder when there is one, then fills in the time, the
 * explanation and a signed, colored amount.
 */
package find.com.findyou.findyou.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import find.com.findyou.R;
import find.com.findyou.findyou.data.MoneyTrans;
import find.com.findyou.findyou.util.TimeUtil;

import java.util.List;

@SuppressLint("DefaultLocale")
public class MoneyAdapter extends BaseAdapter {

	/**
	 * The reference is kept as passed, so getCount, getItem and getView always read the list's
	 * current contents.
	 */
	private List<MoneyTrans> data;
	private Context context;

	public MoneyAdapter(Context context, List<MoneyTrans> datas) {
		this.context = context;
		this.data = datas;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		ViewHolder viewHolder;

		// A row is inflated only when none is recycled, and its holder is stored as the tag so a
		// later reuse can fetch it back.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_money, null);
			viewHolder = new ViewHolder();
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		MoneyTrans trans = data.get(position);

		// The three text views are looked up again on every call, whether or not the row was
		// recycled.
		viewHolder.item_money_exchange = (TextView) view
				.findViewById(R.id.item_money_exchange);
		viewHolder.item_money_time = (TextView) view
				.findViewById(R.id.item_money_time);
		viewHolder.item_money_explain = (TextView) view
				.findViewById(R.id.item_money_explain);

		// createdAt is parsed with this pattern into a timestamp, which is then turned into
		// descriptive time text.
		long time = TimeUtil.stringToLong(trans.getCreatedAt(),
				"yyyy-MM-dd HH:mm:ss");
		viewHolder.item_money_time.setText(TimeUtil
				.getDescriptionTimeFromTimestamp(time));

		viewHolder.item_money_explain.setText(trans.getExplain());
		// Incoming amounts get a plus sign and the money_in color, all others a minus sign and
		// money_out. An incoming 5 shows "+5". Both branches set the color, so a recycled row
		// never keeps the previous row's color.
		if (trans.isIn()) {
			viewHolder.item_money_exchange.setText("+" + trans.getAmmount());
			viewHolder.item_money_exchange.setTextColor(context.getResources()
					.getColor(R.color.money_in));
		} else {
			viewHolder.item_money_exchange.setText("-" + trans.getAmmount());
			viewHolder.item_money_exchange.setTextColor(context.getResources()
					.getColor(R.color.money_out));
		}
		return view;
	}

	class ViewHolder {
		TextView item_money_exchange;
		TextView item_money_time;
		TextView item_money_explain;
	}

}

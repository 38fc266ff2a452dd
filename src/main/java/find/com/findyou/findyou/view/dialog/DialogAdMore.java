/*
 * Shows a pop-up with an advert's phone number, person count, address, amount and date, and lets
 * the user act on two of its rows. showDialog inflates the layout, fills the text views from the
 * Advert, creates an AlertDialog, shows it, and only then sets the inflated view as its content,
 * because AlertDialog installs its own layout when it is first shown. The phone row closes the
 * dialog and dials the displayed number through LocalAppUtils.callTel. The map row closes the
 * dialog and opens LocationActivity with the advert. Each call builds a new dialog, and the
 * instance keeps only the Context.
 */
package find.com.findyou.findyou.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import find.com.findyou.R;
import find.com.findyou.findyou.data.Advert;
import find.com.findyou.findyou.ui.LocationActivity;
import find.com.findyou.findyou.util.LocalAppUtils;

import java.text.SimpleDateFormat;

public class DialogAdMore {

	private Context context;

	public DialogAdMore(Context context) {
		this.context = context;
	}

	public void showDialog(final Advert advert) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_admore, null);
		RelativeLayout dialog_admore_tel_rl = (RelativeLayout) view.findViewById(R.id.dialog_admore_tel_rl);
		RelativeLayout dialog_admore_map_rl = (RelativeLayout) view.findViewById(R.id.dialog_admore_map_rl);
		final TextView dialog_admore_tel = (TextView) view.findViewById(R.id.dialog_admore_tel);
		TextView dialog_admore_person = (TextView) view.findViewById(R.id.dialog_admore_person);
		TextView dialog_admore_map = (TextView) view.findViewById(R.id.dialog_admore_map);
		TextView dialog_admore_amount = (TextView) view.findViewById(R.id.dialog_admore_amount);
		TextView dialog_admore_time = (TextView) view.findViewById(R.id.dialog_admore_time);
		TextView dialog_admore_tv_dismiss = (TextView) view.findViewById(R.id.dialog_admore_tv_dismiss);
		
		dialog_admore_tel.setText(advert.getPhoneNum());
		// Concatenating with an empty string turns the count into text, so setText gets a
		// CharSequence instead of a bare int, which it would treat as a string resource id.
		dialog_admore_person.setText(""+advert.getPersonCount());
		dialog_admore_map.setText(advert.getAddress());
		dialog_admore_amount.setText(context.getString(R.string.dollar)+advert.getMoney());
		
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Formats the advert's time as year-month-day with no time of day, using the default
		// locale and time zone of a freshly built formatter.
		dialog_admore_time.setText(sDateFormat.format(advert.getTime()));
		final Dialog dialog = new AlertDialog.Builder(context).create();
		
		dialog_admore_tv_dismiss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		
		ViewUtils.setDialogAnimation(dialog);
		dialog.show();
		
		dialog_admore_tel_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The number is read back from the text view, so the number dialled is the one
				// shown; an empty value closes the dialog without dialling.
				String tel=dialog_admore_tel.getText().toString();
				if(!TextUtils.isEmpty(tel)){
					LocalAppUtils.callTel(context, tel);
				}
			}
		});
		
		dialog_admore_map_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intentloc = new Intent(context, LocationActivity.class);
				intentloc.putExtra("location", advert.getObjectId());
				intentloc.putExtra("advert",advert);
				intentloc.putExtra("from","shop");
            	context.startActivity(intentloc);
				
			}
		});
		
		dialog.setContentView(view);
	}

}

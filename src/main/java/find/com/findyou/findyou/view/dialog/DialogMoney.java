/*
 * Collects a whole-number transfer amount in a DialogBase with a title, confirm and cancel labels,
 * and a single digits-only EditText. The constructor sets up the base dialog and its view, and
 * onBuilding sets its width to 300 dp. A confirmed, non-empty entry is parsed and passed to the
 * listener registered with setOnMoneyListener. That listener must be set before the user confirms
 * with text entered.
 */
package find.com.findyou.findyou.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import find.com.findyou.R;
import find.com.findyou.findyou.view.CenterToast;

/**
 * 设置金额
 */
public class DialogMoney  extends DialogBase{
	private Context context;
	private EditText edit;
	private int amount=0;
	private View view;

	private OnMoneyListener mOnMoneyListener;

	public interface OnMoneyListener {
		public void onMoney(int money);
	}

	public DialogMoney(Context context,String hint) {
		super(context);
		this.context=context;
		super.setTitle("转账");
		super.setNamePositiveButton("确定");
		super.setNameNegativeButton("取消");
        view = LayoutInflater.from(context).inflate(
				R.layout.dialog_name, null);
		edit = (EditText) view.findViewById(R.id.dialog_et_name);
        edit.setHint(hint);
		// First argument false: no minus sign can be typed. Second argument false: no decimal point
		// can be typed, since the amount is read as a whole number.
		DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false,false);
		edit.setKeyListener(numericOnlyListener);
		super.setView(view);
	}
	@Override
	protected void onBuilding() {
		super.setWidth(dip2px(mainContext,300));
	}
	
	public void setOnMoneyListener(OnMoneyListener l){
		mOnMoneyListener = l;
	}

	@Override
	protected boolean OnClickPositiveButton() {
		String money = edit.getText().toString();
		// An empty field only shows the no-amount toast, leaving the amount and the listener
		// untouched.
		if(TextUtils.isEmpty(money)){
			CenterToast.centerToast(context,R.string.nomoney_toast);
		}else{
			amount=Integer.valueOf(money);
			mOnMoneyListener.onMoney(amount);
		}
		return true;
	}
	
	@Override
	protected void OnClickNegativeButton() {
		super.dismiss();
	}
	
	@Override
	protected void onDismiss() {
	}
	

	public int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds dp to pixels. At density 1.5, 300 dp gives 450.5, truncated to 450; at density
		// 2.0 it gives 600.5, truncated to 600.
		return (int) (dipValue * scale + 0.5f);
	}
}

/*
 * Records a money transaction in Bmob, then adjusts the user's balance row. updateMoney saves the
 * MoneyTrans and then looks up the Money row by userId. With no row, an income creates one and a
 * spend shows the low-balance dialog; otherwise the first row is credited or debited and updated.
 * Every path ends, asynchronously, in exactly one call to either the success or the fail listener,
 * so both listeners must be non-null.
 */
package find.com.findyou.findyou.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.R;
import find.com.findyou.findyou.data.Money;
import find.com.findyou.findyou.data.MoneyTrans;
import find.com.findyou.findyou.ui.MoneyActivity;
import find.com.findyou.findyou.view.dialog.DialogTips;

import java.util.List;

public class MoneyUtils {
    private OnSucessListener listener;
    private OnFailListener failListener;
    private Context context;

    public MoneyUtils(Context context, OnSucessListener listener, OnFailListener failListener) {
        this.context = context;
        this.listener = listener;
        this.failListener= failListener;
    }

    /**
     * money record
     */
    public void updateMoney(final MoneyTrans moneyTrans) {
        moneyTrans.save(context, new SaveListener() {
            @Override
            public void onSuccess() {
                updateInAndOut(moneyTrans);
            }

            @Override
            public void onFailure(int i, String s) {
                failListener.onFail();
            }
        });
    }

    private void updateInAndOut(final MoneyTrans moneyTrans) {
        BmobQuery<Money> query = new BmobQuery<>();
        query.addWhereEqualTo("userId", moneyTrans.getUserId());
        query.findObjects(context, new FindListener<Money>() {
            @Override
            public void onSuccess(List<Money> list) {
                if (list.size() <= 0) {
                    saveMoney(moneyTrans);
                } else {
                    updateMoneyAmount(list.get(0), moneyTrans);
                }
            }

            @Override
            public void onError(int i, String s) {
                // Error code 101 is handled the same way as an empty result, so the transaction
                // goes to saveMoney.
                if (i == 101) {
                    saveMoney(moneyTrans);
                } else {
                    failListener.onFail();
                }
            }
        });
    }

    /**
     * A new balance row starts at the transaction amount.
     */
    private void saveInAndOut(final MoneyTrans moneyTrans) {
        final Money money = new Money();
        money.setUserId(moneyTrans.getUserId());
        money.setAmmount(moneyTrans.getAmmount());
        money.save(context, new SaveListener() {
            @Override
            public void onSuccess() {
                listener.onSucess(money);
            }

            @Override
            public void onFailure(int i, String s) {
                failListener.onFail();
            }
        });
    }

    private void saveMoney(final MoneyTrans moneyTrans) {
        // With no balance row, a spend cannot be covered, so the low-balance dialog is shown
        // instead.
        if (!moneyTrans.isIn()) {
            showMoneyDialog();
        } else {
            saveInAndOut(moneyTrans);
        }
    }

    private void updateMoneyAmount(final Money money, final MoneyTrans moneyTrans) {
        // Only the first row found is used. Balance 20 with a spend of 15 leaves 5; balance 10
        // with a spend of 15 shows the dialog and leaves the row untouched.
        if (moneyTrans.isIn()) {
            money.setAmmount(money.getAmmount() + moneyTrans.getAmmount());
        } else {
            double localMoney = money.getAmmount();
            double needMoney = moneyTrans.getAmmount();
            if (localMoney < needMoney) {//money_short
                showMoneyDialog();
                return;
            } else {//money_not_short
                money.setAmmount(money.getAmmount() - moneyTrans.getAmmount());
            }
        }
        money.update(context, money.getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {
                listener.onSucess(money);
            }

            @Override
            public void onFailure(int i, String s) {
                failListener.onFail();
            }
        });
    }

    /**
     * Reports failure before showing the dialog. Choosing recharge starts MoneyActivity from the
     * stored context.
     */
    private void showMoneyDialog() {
        failListener.onFail();
        DialogTips dialog = new DialogTips(context, context.getString(R.string.moneyoutof),
                context.getString(R.string.recharge), context.getString(R.string.cancel), false, false);
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(context,MoneyActivity.class);
                context.startActivity(intent);
            }
        });
        dialog.show();
    }

    public interface OnSucessListener {
        void onSucess(Money money);
    }
    public interface OnFailListener {
        void onFail();
    }
}

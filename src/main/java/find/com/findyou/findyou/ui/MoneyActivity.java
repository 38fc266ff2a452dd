/*
 * Shows the signed-in user's wallet: a balance line and a paged list of top-up and withdrawal
 * records, both read from Bmob by the current user's object id. initView builds the list and its
 * adapter, then initData loads the first page of records together with the balance. Scrolling to
 * the bottom calls initData again for the next page. The two text buttons open an amount dialog
 * whose result goes to updateMoney, which hands a new record to MoneyUtils and, on success, puts
 * it at the top of the list and shows the returned balance. The record list, its adapter and the
 * money field are shared by all these paths.
 */
package find.com.findyou.findyou.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.MoneyAdapter;
import find.com.findyou.findyou.data.Money;
import find.com.findyou.findyou.data.MoneyTrans;
import find.com.findyou.findyou.util.MoneyUtils;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.ProgressTrans;
import find.com.findyou.findyou.view.dialog.DialogMoney;
import find.com.findyou.findyou.view.xlist.ScrollListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的钱包
 */
public class MoneyActivity extends BaseActivity {
    private TextView money_tv_amount;
    private TextView money_tv_in;
    private TextView money_tv_out;
    private ScrollListView money_sl_inout;
    private MoneyAdapter adapter;
    private List<MoneyTrans> transes;
    /**
     * Page size for the record query; each load asks for at most this many rows.
     */
    private static final int limit = 10;
    /**
     * Latest balance object; stays null until the balance query or a successful update fills it,
     * and withdrawals are refused while it is null.
     */
    private Money money;
    /**
     * progress blocks the screen during an update, while progressTrans covers only the first page
     * load.
     */
    private ProgressBlack progress;
    private ProgressTrans progressTrans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        initTopBarForLeft(getString(R.string.mymoney));
        initView();
    }

    private void initView() {
        money_tv_amount = (TextView) findViewById(R.id.money_tv_amount);
        money_tv_in = (TextView) findViewById(R.id.money_tv_in);
        money_tv_out = (TextView) findViewById(R.id.money_tv_out);
        money_tv_in.setOnClickListener(clickListener);
        money_tv_out.setOnClickListener(clickListener);
        money_sl_inout = (ScrollListView) findViewById(R.id.money_sl_inout);
        money_sl_inout.setOnScrollListener(scrollListener);
        // The adapter is given this same list, so later add and addAll calls only need
        // notifyDataSetChanged to appear.
        transes = new ArrayList<MoneyTrans>();
        adapter = new MoneyAdapter(this, transes);
        money_sl_inout.setAdapter(adapter);
        progressTrans = new ProgressTrans(this);
        progress = new ProgressBlack(this, getString(R.string.loading));
        initData(false);
    }

    /**
     * isMore is false for the first load and true for scroll-triggered pages; only the first load
     * shows the dialog, and both cases fetch the balance again.
     */
    private void initData(boolean isMore) {
        if (!isMore) {
            progressTrans.showDialog();
        }
        BmobQuery<MoneyTrans> query = new BmobQuery<>();
        query.addWhereEqualTo("userId", me.getObjectId());
        // Newest first; with ten rows already shown, skip is 10 and this call returns rows 11 to
        // 20.
        query.order("-createdAt");
        query.setLimit(limit);
        // 跳过已显示的条数：新的充值或提现加在顶部后，下一页不会重复上一页的最后一条
        query.setSkip(transes.size());
        query.findObjects(this, new FindListener<MoneyTrans>() {
            @Override
            public void onSuccess(List<MoneyTrans> list) {
                // Appended rather than replaced, so each page lands below those already shown; an
                // empty result adds nothing and just closes the dialog.
                transes.addAll(list);
                adapter.notifyDataSetChanged();
                progressTrans.dismissDialog();
            }

            @Override
            public void onError(int i, String s) {
                progressTrans.dismissDialog();
            }
        });

        // The balance is looked up separately; only the first matching Money row is used, and if
        // none exists the label and money keep their previous values.
        BmobQuery<Money> queryMoney = new BmobQuery<>();
        queryMoney.addWhereEqualTo("userId", me.getObjectId());
        queryMoney.findObjects(this, new FindListener<Money>() {
            @Override
            public void onSuccess(List<Money> list) {
                if (list != null && list.size() > 0) {
                    money = list.get(0);
                    // The integer part has no padding and the fraction is fixed at two digits, so
                    // a balance of 25 prints as "25.00".
                    DecimalFormat df = new DecimalFormat("################.00");
                    money_tv_amount.setText(getString(R.string.money_amount) + df.format(money.getAmmount()) + getString(R.string.yuan));
                }
            }

            @Override
            public void onError(int i, String s) {
                // On failure the label shows an error text, but money keeps any value it already
                // had.
                money_tv_amount.setText(R.string.money_get_error);
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.money_tv_in:
                    // A deposit passes the entered amount straight on with no balance check.
                    DialogMoney dialogMoney = new DialogMoney(MoneyActivity.this, getString(R.string.money_in_hint));
                    dialogMoney.show();
                    dialogMoney.setOnMoneyListener(new DialogMoney.OnMoneyListener() {
                        @Override
                        public void onMoney(int amount) {
                            updateMoney(amount, true);
                        }
                    });
                    break;
                case R.id.money_tv_out:
                    DialogMoney dialogMoneyOut = new DialogMoney(MoneyActivity.this, getString(R.string.money_out_hint));
                    dialogMoneyOut.show();
                    dialogMoneyOut.setOnMoneyListener(new DialogMoney.OnMoneyListener() {
                        @Override
                        public void onMoney(int amount) {
                            // A withdrawal needs a loaded balance at least as large as the
                            // request: with a balance of 30, 30 passes and 31 shows the
                            // out-of-money toast.
                            if (money != null) {
                                if (amount <= money.getAmmount()) {
                                    //提取
                                    updateMoney(amount, false);
                                } else {
                                    ShowToast(R.string.moneyoutof);
                                }
                            } else {
                                ShowToast(R.string.moneyoutof);
                            }

                        }
                    });
                    break;
            }
        }
    };

    /**
     * Builds one record from the amount and direction, then lets MoneyUtils apply it; the list and
     * balance change only in the success callback, so a failed update leaves the screen as it was
     * apart from the toast.
     */
    private void updateMoney(final int amount, final boolean isIn) {
        progress.showProgress();
        final MoneyTrans moneyTrans = new MoneyTrans();
        moneyTrans.setUserId(me.getObjectId());
        moneyTrans.setAmmount(amount);
        if (isIn) {
            moneyTrans.setExplain(getString(R.string.moneyin));
            moneyTrans.setIn(true);
        } else {
            moneyTrans.setExplain(getString(R.string.moneyout));
            moneyTrans.setIn(false);
        }
        MoneyUtils utils = new MoneyUtils(this, new MoneyUtils.OnSucessListener() {
            @Override
            public void onSucess(Money _money) {
                progress.hideProgress();
                money = _money;
                // Inserting at index 0 keeps the newest-first order and grows transes.size(),
                // which the next page's skip then counts.
                transes.add(0, moneyTrans);
                adapter.notifyDataSetChanged();
                // The returned amount is shown as is, without the two-decimal format that initData
                // uses.
                money_tv_amount.setText(getString(R.string.money_amount) + _money.getAmmount() + getString(R.string.yuan));
                if (isIn) {
                    ShowToast(R.string.money_in_sucess);
                } else {
                    ShowToast(R.string.money_out_sucess);
                }
            }
        }, new MoneyUtils.OnFailListener() {
            @Override
            public void onFail() {
                progress.hideProgress();
                ShowToast(R.string.money_error);
            }
        });
        utils.updateMoney(moneyTrans);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Loads the next page only when scrolling stops with the last adapter position,
            // getCount() - 1, visible.
            if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                initData(true);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    };
}

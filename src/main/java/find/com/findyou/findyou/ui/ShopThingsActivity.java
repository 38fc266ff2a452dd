/*
 * Shows the goods a shop has listed or, when there is no usable shop, a panel that lets the
 * signed-in user create one or fill in its details. onCreate takes the shop id from the intent,
 * falling back to the current user's shop. initDataView then fetches that shop and picks which
 * panel to show; only a shop with a name goes on to page its goods through initData. initData
 * appends five goods at a time to the list shared with the adapter and advances the page counter
 * load. The flag field lets one button either create a shop (createShop, then updateUser) or open
 * its info screen. When isOther is false the owner can add goods, which reloads from page zero on
 * return, and long-press a row to delete it.
 */
package find.com.findyou.findyou.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.ShopThingsAdapter;
import find.com.findyou.findyou.data.NearShop;
import find.com.findyou.findyou.data.NearThing;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.service.ShopService;
import find.com.findyou.findyou.view.HeaderLayout;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.ProgressBlackSmile;
import find.com.findyou.findyou.view.ProgressTrans;
import find.com.findyou.findyou.view.dialog.DialogTips;

import java.util.ArrayList;
import java.util.List;

public class ShopThingsActivity extends ActivityBase implements AdapterView.OnItemLongClickListener {

    private RelativeLayout shopthings_rl_noshop, shopthings_rl_shop;
    private Button shopthings_btn_noshop, shopthings_btn_add;
    private ListView shopthings_lv_things;
    private View footer;
    private ShopThingsAdapter adapter;
    private List<NearThing> list;
    /**
     * True when viewing someone else's shop; it defaults to true when the intent lacks the extra,
     * and it hides the add button and blocks deletion.
     */
    private boolean isOther;
    ProgressBlack progress;
    /**
     * Index of the next page for initData; page n skips n*5 records, and it only advances after a
     * successful fetch, so a failed page is asked for again on the next scroll.
     */
    private int load = 0;
    private String shopId;//商家id
    private User me;//个人user
    /**
     * 0 means no shop record is known, so the no-shop button creates one; 1 means a record exists,
     * so the same button opens the shop info screen instead.
     */
    private int flag = 0;
    private ProgressTrans progressLoad;//加载
    private TextView tv_shop_neterror;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopthings);
        isOther = getIntent().getBooleanExtra("isOther", true);
        shopId = getIntent().getStringExtra("shopId");
        me = BmobUser.getCurrentUser(ShopThingsActivity.this, User.class);
        // With no shopId in the intent the user's own shop is shown; if the user has no shop
        // either, initDataView treats them as a personal account.
        if (shopId == null) {
            shopId = me.getShop();
        }
        list = new ArrayList<>();
        progressLoad = new ProgressTrans(ShopThingsActivity.this);
        // Stays up until initDataView or initData's callbacks dismiss it.
        progressLoad.showDialog();
        initView();
        initDataView();
    }

    private void initDataView() {
        if (shopId != null) {
            BmobQuery<NearShop> query = new BmobQuery<>();
            query.getObject(ShopThingsActivity.this, shopId, new GetListener<NearShop>() {
                @Override
                public void onSuccess(NearShop shop) {
                    progressLoad.dismissDialog();
                    // A shop object without a name, such as the bare record createShop saves,
                    // counts as not set up: the no-shop panel is shown and its button is switched
                    // to the info action.
                    if (shop.getName() == null) {
                        //商家数据未上传
                        initTopBarForLeft("商品");
                        shopthings_rl_noshop.setVisibility(View.VISIBLE);
                        shopthings_rl_shop.setVisibility(View.INVISIBLE);
                        flag = 1;
                        shopthings_btn_noshop.setText(R.string.shopthing_info);
                    } else {
                        shopthings_rl_shop.setVisibility(View.VISIBLE);
                        initTopBarForRightText("商品", "详情", new HeaderLayout.onRightImageButtonClickListener() {
                            @Override
                            public void onClick() {
                                Intent infoIntent = new Intent(ShopThingsActivity.this, ShopInfoActivity.class);
                                infoIntent.putExtra("shopId", shopId);
                                infoIntent.putExtra("isOther", isOther);
                                startActivity(infoIntent);
                            }
                        });
                        // Goods are fetched only once the shop is known to have a name; the load
                        // dialog, already dismissed above, is dismissed again in initData's
                        // callbacks.
                        initData(load);
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    // No panel visibility is changed on failure; only the toast and the left-only
                    // top bar tell the user.
                    ShowToast(R.string.shopthing_toast_neterro);
                    initTopBarForLeft("商品");
                    progressLoad.dismissDialog();
                }
            });
        } else {
            //是个人
            progressLoad.dismissDialog();
            shopthings_rl_noshop.setVisibility(View.VISIBLE);
            shopthings_rl_shop.setVisibility(View.INVISIBLE);
            initTopBarForLeft("商品");
        }

    }


    private void initView() {
        // This loading view is added as a list header while a page is in flight and removed in
        // both initData callbacks.
        footer = LayoutInflater.from(ShopThingsActivity.this).inflate(R.layout.xlistview_footer, null);
        footer.setClickable(false);
        shopthings_rl_noshop = (RelativeLayout) findViewById(R.id.shopthings_rl_noshop);
        shopthings_rl_shop = (RelativeLayout) findViewById(R.id.shopthings_rl_shop);
        tv_shop_neterror = (TextView) findViewById(R.id.tv_shop_neterror);
        shopthings_btn_noshop = (Button) findViewById(R.id.shopthings_btn_noshop);
        shopthings_btn_add = (Button) findViewById(R.id.shopthings_btn_add);
        shopthings_lv_things = (ListView) findViewById(R.id.shopthings_lv_things);
        adapter = new ShopThingsAdapter(ShopThingsActivity.this, list, isOther);
        shopthings_lv_things.setAdapter(adapter);
        shopthings_lv_things.setOnItemLongClickListener(this);
        shopthings_lv_things.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到底部，加载下一页
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    initData(load);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        shopthings_btn_noshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag is 0 until initDataView finds an unnamed shop or updateUser links a new
                // one.
                if (flag == 0) {
                    createShop();
                } else {
                    Intent infoIntent = new Intent(ShopThingsActivity.this, ShopInfoActivity.class);
                    infoIntent.putExtra("shopId", shopId);
                    infoIntent.putExtra("isOther", isOther);
                    startActivity(infoIntent);
                }
            }
        });
        shopthings_btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(ShopThingsActivity.this, ShopThingAddActivity.class);
                // Request code 15 is the one onActivityResult checks for to reload the list.
                startActivityForResult(addIntent, 15);
            }
        });
        // Visitors cannot add goods, and onItemLongClick likewise skips deletion for them.
        if (isOther) {
            shopthings_btn_add.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches one page of up to five goods whose shop field equals shopId, skipping start*5
     * records; for example, start 3 returns records 15 to 19.
     */
    private void initData(int start) {
        BmobQuery<NearThing> query = new BmobQuery<>();
        query.addWhereEqualTo("shop", shopId);
        query.setLimit(5);
        query.setSkip(start * 5);
        shopthings_lv_things.addHeaderView(footer);
        query.findObjects(ShopThingsActivity.this, new FindListener<NearThing>() {
            @Override
            public void onSuccess(List<NearThing> object) {
                // Appends instead of replacing, so earlier pages stay in order above the new one;
                // onActivityResult clears the list before a fresh reload.
                list.addAll(object);
                adapter.notifyDataSetChanged();
                shopthings_lv_things.removeHeaderView(footer);
                load++;
                progressLoad.dismissDialog();
            }

            @Override
            public void onError(int i, String s) {
                shopthings_lv_things.removeHeaderView(footer);
                // On error the list is swapped for the network-error text; onActivityResult undoes
                // this before its reload.
                shopthings_rl_shop.setVisibility(View.VISIBLE);
                tv_shop_neterror.setVisibility(View.VISIBLE);
                shopthings_lv_things.setVisibility(View.INVISIBLE);
                progressLoad.dismissDialog();
            }
        });
    }

    /**
     * Saves a new shop whose only field is its master, the current user's object id, and on
     * success links it to the user through updateUser; the progress dialog stays up until
     * updateUser finishes or the save fails.
     */
    private void createShop() {
        progress = new ProgressBlack(ShopThingsActivity.this, "创建中...");
        final NearShop shop = new NearShop();
        shop.setMaster(me.getObjectId());
        progress.showProgress();
        shop.save(ShopThingsActivity.this, new SaveListener() {
            @Override
            public void onSuccess() {
                updateUser(shop.getObjectId());
            }

            @Override
            public void onFailure(int i, String s) {
                ShowToast("创建失败，请检查网络");
                progress.hideProgress();
            }
        });
    }

    /**
     * Writes the new shop's id into the current user's shop field and saves the user; only after
     * the server accepts does the screen adopt the id and switch the button's action.
     */
    private void updateUser(final String shop) {
        me.setShop(shop);
        me.update(ShopThingsActivity.this, me.getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {
                progress.hideProgress();
                // 店铺已创建：再点按钮是完善店铺信息
                shopId = shop;
                flag = 1;
                shopthings_btn_noshop.setText(R.string.shopthing_info);
                Intent infoIntent = new Intent(ShopThingsActivity.this, ShopInfoActivity.class);
                // The info screen is opened as the owner, with isOther false.
                infoIntent.putExtra("isOther", false);
                startActivity(infoIntent);
            }

            @Override
            public void onFailure(int i, String s) {
                ShowToast("创建失败，请检查网络");
                progress.hideProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add screen reloads: the list and page counter are
        // reset so page zero is fetched again and the new item appears.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 15:
                    list.clear();
                    load = 0;
                    tv_shop_neterror.setVisibility(View.INVISIBLE);
                    shopthings_lv_things.setVisibility(View.VISIBLE);
                    initData(load);
                    break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (!isOther) {
            showDeleteDialog(position);
        }

        // Returning true consumes the long press, even for a visitor when no dialog is shown.
        return true;
    }


    /**
     * Asks for confirmation before deleteThing runs; the row position is the one captured at
     * long-press time.
     */
    public void showDeleteDialog(final int position) {
        DialogTips dialog = new DialogTips(ShopThingsActivity.this, "删除", "删除此商品？", "确定", true, true);
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteThing(position);
            }
        });
        dialog.show();
    }

    private void deleteThing(final int position) {
        // The delete only needs the object id, so a fresh object carries the id of the row at that
        // position.
        NearThing thing = new NearThing();
        thing.setObjectId(list.get(position).getObjectId());
        final ProgressBlackSmile progress = new ProgressBlackSmile(ShopThingsActivity.this, "删除中...");
        progress.showProgress();
        thing.delete(ShopThingsActivity.this, new DeleteListener() {
            @Override
            public void onSuccess() {
                progress.hideProgress();
                ShowToast(getString(R.string.delete_sucess));
                // The row is removed locally only after the server confirms the delete, and then
                // ShopService is started.
                list.remove(position);
                adapter.notifyDataSetChanged();
                startService(new Intent(ShopThingsActivity.this, ShopService.class));
            }

            @Override
            public void onFailure(int i, String s) {
                progress.hideProgress();
                ShowToast(getString(R.string.delete_fail));
            }
        });
    }
}

/*
 * Shows one shop's details loaded from the Bmob backend and, when the viewer owns the shop, lets
 * them edit and save them. onCreate reads the isOther and shopId extras, falling back to the
 * current user's shop, and picks a header with or without a save button before initView binds the
 * views and starts the asynchronous fetch in initShop. initShop fills the form and seeds the
 * shared shop and out fields. onClick and onActivityResult update out, lat and lon from the radios
 * and the location search. updateShop validates the form and writes every field back under shopId.
 */
package find.com.findyou.findyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.R;
import find.com.findyou.findyou.data.NearShop;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.FormatUtils;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.view.HeaderLayout;
import find.com.findyou.findyou.view.ProgressBlack;

/**
 * 小铺信息Activity
 */
public class ShopInfoActivity extends ActivityBasePhoto implements View.OnClickListener {
    private User me;
    private ImageView shopinfo_iv_head;
    private EditText shopinfo_et_name;
    private EditText shopinfo_et_content;
    private EditText shopinfo_et_phone;
    private EditText shopinfo_et_myloc;
    private TextView shopinfo_tv_textcount;
    private TextView shopinfo_tv_count;
    private RadioButton shopinfo_rb_yes;
    private RadioButton shopinfo_rb_no;
    private TextView shopinfo_bt_address;

    /**
     * Delivery flag: 1 for the yes radio and 0 for the no radio, starting at 1 until initShop
     * loads the stored value, and written to the shop on save.
     */
    private int out = 1;

    /**
     * True means a read-only view of someone else's shop; a missing extra also counts as true.
     */
    private boolean isOther;
    /**
     * Null until initShop's success callback assigns it; updateShop creates an empty NearShop when
     * it is still null.
     */
    private NearShop shop;
    private String shopId;

    /**
     * Both stay 0 until a location is picked, and updateShop treats the pair (0, 0) as no new
     * location.
     */
    private double lon;
    private double lat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopinfo);

        isOther = getIntent().getBooleanExtra("isOther", true);//判断是否是自己，默认true为不是自己

        me = BmobUser.getCurrentUser(this, User.class);//当前用户

        // Without a shopId extra, the current user's own shop id is shown.
        shopId = getIntent().getStringExtra("shopId");
        if (shopId == null) {
            shopId = me.getShop();
        }

        if (isOther) {
            initTopBarForLeft(getString(R.string.shopinfo_top_text));
        } else {
            initTopBarForRightText(getString(R.string.shopinfo_top_text), getString(R.string.save), new HeaderLayout.onRightImageButtonClickListener() {
                @Override
                public void onClick() {
                    updateShop();
                }
            });
        }
        initView();
    }

    private void initView() {
        shopinfo_iv_head = (ImageView) findViewById(R.id.shopinfo_iv_head);
        shopinfo_et_name = (EditText) findViewById(R.id.shopinfo_et_name);
        shopinfo_et_content = (EditText) findViewById(R.id.shopinfo_et_content);
        shopinfo_et_phone = (EditText) findViewById(R.id.shopinfo_et_phone);
        shopinfo_tv_count = (TextView) findViewById(R.id.shopinfo_tv_count);
        shopinfo_tv_textcount = (TextView) findViewById(R.id.shopinfo_tv_textcount);
        shopinfo_rb_yes = (RadioButton) findViewById(R.id.shopinfo_rb_yes);
        shopinfo_rb_no = (RadioButton) findViewById(R.id.shopinfo_rb_no);
        shopinfo_bt_address = (TextView) findViewById(R.id.shopinfo_bt_address);
        shopinfo_et_myloc = (EditText) findViewById(R.id.shopinfo_et_myloc);

        shopinfo_iv_head.setOnClickListener(this);
        shopinfo_rb_yes.setOnClickListener(this);
        shopinfo_rb_no.setOnClickListener(this);
        shopinfo_bt_address.setOnClickListener(this);

        // Points the inherited imageView field at the avatar view so the base class's photo
        // handling works on it.
        imageView = shopinfo_iv_head;

        // initShop returns before the data arrives, so the views must already be bound when its
        // callback fills them.
        initShop();

        if (isOther) {
            EditText[] editTexts = { shopinfo_et_name, shopinfo_et_content, shopinfo_et_phone, shopinfo_et_myloc };
            setedtUnable(editTexts);
        }

    }

    /**
     * Disables all four text fields, makes the avatar and both radios unclickable, and hides the
     * location button, so another user's shop has no editing path left.
     */
    private void setedtUnable(EditText[] editTexts) {
        for (int i = 0; i < editTexts.length; i++) {
            editTexts[i].setFocusable(false);
            editTexts[i].setFocusableInTouchMode(false);
            editTexts[i].setEnabled(false);
        }
        shopinfo_iv_head.setClickable(false);
        shopinfo_rb_yes.setClickable(false);
        shopinfo_rb_no.setClickable(false);
        shopinfo_bt_address.setVisibility(View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so lat and lon keep their earlier values; missing
        // coordinate extras default to 0, which updateShop then treats as unset.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 14:
                shopinfo_et_myloc.setText(data.getStringExtra("location"));
                lat = data.getDoubleExtra("latitude", 0);
                lon = data.getDoubleExtra("longitude", 0);
                break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        Intent addressIntent;
        switch (v.getId()) {
        case R.id.shopinfo_iv_head:// 头像选择
            showWhichDialog();
            break;
        case R.id.shopinfo_bt_address:// 地图
            addressIntent = new Intent(ShopInfoActivity.this, SearchLocationActivity.class);
            // Request code 14 must match the case in onActivityResult.
            startActivityForResult(addressIntent, 14);
            break;
        case R.id.shopinfo_rb_yes:
            // out starts from the stored shop, so saving without touching the radios keeps it.
            out = 1;
            break;
        case R.id.shopinfo_rb_no:
            out = 0;
            break;
        }

    }

    /**
     * 获取小铺信息
     */
    private void initShop() {

        BmobQuery<NearShop> query = new BmobQuery<NearShop>();
        query.addWhereEqualTo("master", me.getObjectId());
        query.getObject(this, shopId, new GetListener<NearShop>() {
            @Override
            public void onSuccess(NearShop object) {
                shop = object;
                // A null or empty avatar URL falls back to the default shop icon.
                if (object.getAvatar() != null && !object.getAvatar().equals("")) {
                    ImageLoaderUtils.loadNetImage(ShopInfoActivity.this, shopinfo_iv_head, object.getAvatar());
                } else {
                    shopinfo_iv_head.setImageResource(R.drawable.icon_shop);
                }
                shopinfo_et_name.setText(object.getName());
                shopinfo_et_content.setText(object.getContent());
                shopinfo_et_phone.setText(object.getPhone());
                shopinfo_et_myloc.setText(object.getMyLoc());
                // Characters left of a 100-character limit; for example, a 30-character
                // description shows 70, and a null description shows 0.
                int size = 0;
                if (object.getContent() != null) {
                    size = 100 - object.getContent().length();
                }
                shopinfo_tv_textcount.setText("" + size);
                shopinfo_tv_count.setText("商品数量" + object.getThings());

                // Any nonzero stored value checks the yes radio, but out keeps the raw stored
                // number.
                out = object.getOut();
                if (object.getOut() == 0) {
                    shopinfo_rb_no.setChecked(true);
                } else {
                    shopinfo_rb_yes.setChecked(true);
                }

            }

            // On failure, the form stays empty and shop stays null.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }


    /**
     * 保存小铺信息
     */
    private void updateShop() {
        final String name = shopinfo_et_name.getText().toString();
        final String content = shopinfo_et_content.getText().toString();
        final String phone = shopinfo_et_phone.getText().toString();
        String myLoc = shopinfo_et_myloc.getText().toString();

        // If the fetch has not succeeded, a fresh object is filled from the form and still updated
        // under shopId.
        if (shop == null) {
            shop = new NearShop();
        }

        // Checks run in order (name, location, description, then phone), and only the first
        // failing check reports. The phone check goes to FormatUtils.isMobileNum with this
        // activity, and saving continues only when it returns true.
        if (TextUtils.isEmpty(name)) {
            ShowToast("您的小铺还没有名字哟");
        } else if (TextUtils.isEmpty(myLoc)) {
            ShowToast("您的小铺的位置呢");
        } else if (TextUtils.isEmpty(content)) {
            ShowToast("还是简单介绍一下您的小铺吧");
        } else if (FormatUtils.isMobileNum(ShopInfoActivity.this, phone)) {

            final ProgressBlack progress = new ProgressBlack(this, "加载中...");
            progress.showProgress();

            // The avatar is replaced only when the base class has produced an uploaded URL.
            if (avatarUrl != null)
                shop.setAvatar(avatarUrl);

            // BmobGeoPoint takes longitude first; picking exactly (0, 0) leaves the stored
            // location unchanged.
            if (lon != 0 || lat != 0) {
                BmobGeoPoint geo = new BmobGeoPoint(lon, lat);
                shop.setLocation(geo);
            }

            shop.setContent(content);
            shop.setName(name);
            shop.setOut(out);
            shop.setPhone(phone);
            shop.setMyLoc(myLoc);
            shop.update(ShopInfoActivity.this, shopId, new UpdateListener() {
                @Override
                public void onSuccess() {
                    progress.hideProgress();
                    // The screen closes only on success; on failure it stays open with the input
                    // kept, so the user can save again.
                    finish();
                }

                @Override
                public void onFailure(int code, String msg) {
                    progress.hideProgress();
                    ShowToast("保存失败，请检查您的网络");
                }
            });

        }
    }


}

/*
 * Adds a new item to the current user's shop: pick photos, compress them, upload them in one
 * batch, then save a NearThing holding the description, price, shop id and photo URLs. The picker
 * button starts ImgFileListActivity with request 7. Its result appends paths to addList for the
 * grid and rebuilds newList with compressed copies. The header button passes newList to
 * uploadPhoto, which validates and uploads. The upload callbacks post to the handler, whose SUCESS
 * case calls sendReply with listUrls. sendReply saves the item, starts ShopService and returns the
 * item to the caller.
 */
package find.com.findyou.findyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadBatchListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.ShopAddThingGridAdpter;
import find.com.findyou.findyou.choosephoto.ImgFileListActivity;
import find.com.findyou.findyou.data.NearThing;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.service.ShopService;
import find.com.findyou.findyou.util.AccountFormat;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.PhotoYasuoUtils;
import find.com.findyou.findyou.view.HeaderLayout;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.ProgressBlackSmile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加商品
 */
public class ShopThingAddActivity extends ActivityBase {


    private EditText shopthingadd_et_content;
    private EditText shopthingadd_et_price;
    private GridView shopthingadd_gv_picture;
    private Button shopthingadd_bt_picture;
    private TextView shopthingadd_tv_count;

    /**
     * Captured in uploadPhoto and read later in sendReply, so the saved item uses the text present
     * when the upload started.
     */
    String content;
    String price;

    /**
     * Paths of the compressed copies of addList, rebuilt in full after every pick; this is the
     * list that gets uploaded.
     */
    private List<String> newList;

    /**
     * Public static, so other classes can reach the grid adapter and its list; initView replaces
     * both each time it runs.
     */
    public static ShopAddThingGridAdpter addAdapter;
    public static List<String> addList;

    private User me;

    /**
     * Message codes posted by uploadPhoto and its upload callbacks and handled by handler.
     */
    private final int SUCESS = 1;
    private final int FIAL = 2;
    private final int START = 3;
    private final int ONLOADING = 4;
    private ProgressBlack progress;

    /**
     * Created with the no-argument constructor while the activity is being built, so messages are
     * handled on the main thread; the upload callbacks post here instead of touching views
     * directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCESS:
                if (progress != null)
                    progress.hideProgress();

                // Passes the listUrls field as it stands when the message is handled.
                sendReply(listUrls);

                break;
            case FIAL:
                if (progress != null) {
                    progress.hideProgress();
                    ShowToast("");
                }
                break;
            case START:
                if (progress != null)
                    progress.showProgress();
                break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopthingadd);

        me = BmobUser.getCurrentUser(this, User.class);

        newList = new ArrayList<String>();

        // One dialog is shared by every attempt: START shows it, and SUCESS or FIAL hides it.
        progress = new ProgressBlack(this, "发送中...");

        initView();

        initTopBarForRightText("添加商品", "添加", new HeaderLayout.onRightImageButtonClickListener() {
            @Override
            public void onClick() {
                // Uploads the compressed copies, not the originally picked files.
                uploadPhoto(newList);
            }
        });

    }

    private void initView() {
        shopthingadd_et_content = (EditText) findViewById(R.id.shopthingadd_et_content);
        shopthingadd_et_price = (EditText) findViewById(R.id.shopthingadd_et_price);
        shopthingadd_tv_count = (TextView) findViewById(R.id.shopthingadd_tv_count);
        shopthingadd_gv_picture = (GridView) findViewById(R.id.shopthingadd_gv_picture);
        shopthingadd_bt_picture = (Button) findViewById(R.id.shopthingadd_bt_picture);

        shopthingadd_et_price.setFilters(new InputFilter[] { new AccountFormat() });

        addList = new ArrayList<String>();
        addAdapter = new ShopAddThingGridAdpter(ShopThingAddActivity.this, addList);
        shopthingadd_gv_picture.setAdapter(addAdapter);

        shopthingadd_bt_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent picIntent = new Intent(ShopThingAddActivity.this, ImgFileListActivity.class);
                picIntent.putExtra("from", "locdiscuss");
                picIntent.putExtra("count", addList.size());
                startActivityForResult(picIntent, 7);
            }
        });

        shopthingadd_et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows 100 minus the current length; for example, 25 characters show 75.
                int size = 100 - s.length();
                shopthingadd_tv_count.setText("" + size);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 7: // 选择图片
                // The new selection is appended to earlier picks, and newList is rebuilt from all
                // of them, so earlier pictures are compressed again.
                addList.addAll(data.getExtras().getStringArrayList("result"));
                addAdapter.notifyDataSetChanged();
                newList.clear();
                for (int i = 0; i <= addList.size() - 1; i++) {
                    // PhotoYasuoUtils.scal returns a File, and only its absolute path is kept for
                    // uploading.
                    File file = PhotoYasuoUtils.scal(addList.get(i));
                    newList.add(file.getAbsolutePath());
                }
                break;

            }
        }
    }

    /**
     * Collects URLs from the upload callbacks; it is cleared before each upload.
     */
    List<String> listUrls = new ArrayList<String>();

    private void uploadPhoto(final List<String> list) {
        // Validation order is photos, then description, then price, and the text fields are read
        // only once photos exist.
        if (list.size() == 0) {
            ShowToast("上传图片才能让小伙伴知道真相哟");
        } else {
            content = shopthingadd_et_content.getText().toString();
            price = shopthingadd_et_price.getText().toString();

            if (TextUtils.isEmpty(content))
                ShowToast("还是介绍一下您的商品吧");
            else if (TextUtils.isEmpty(price))
                ShowToast("小伙伴们还不知它的价格哟");
            else {

                handler.sendEmptyMessage(START);
                listUrls.clear();

                // uploadBatch takes an array, so the list is converted first.
                String[] photos = ListUtil.listToStrs(list);

                Bmob.uploadBatch(this, photos, new UploadBatchListener() {
                    @Override
                    public void onSuccess(List<BmobFile> files, List<String> urls) {

                        listUrls.addAll(urls);

                        // Moves on to saving once this call's urls hold one URL per path.
                        // listUrls is then replaced by this call's urls list.
                        if (urls.size() == list.size()) {
                            Message message = Message.obtain();
                            message.what = SUCESS;
                            listUrls.clear();
                            listUrls = urls;
                            handler.sendMessage(message);

                        }

                    }

                    @Override
                    public void onProgress(int i, int i1, int i2, int i3) {
                    }

                    @Override
                    public void onError(int statuscode, String errormsg) {
                        // Any upload error posts FIAL, which hides the progress dialog, and
                        // nothing is saved.
                        handler.sendEmptyMessage(FIAL);
                    }
                });

            }

        }
    }

    /**
     * 保存商品
     *
     * @param listStr 图片地址
     */
    private void sendReply(List<String> listStr) {
        // A separate progress dialog covers the save step after the upload dialog has closed.
        final ProgressBlackSmile progressSmile = new ProgressBlackSmile(ShopThingAddActivity.this, "发送中...");

        NearThing thing = new NearThing();
        thing.setContent(content);
        thing.setPrice(price);
        // Links the item to the shop id stored on the current user's record.
        thing.setShop(me.getShop());
        thing.setPhoto(listStr);

        progressSmile.showProgress();

        thing.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                ShowToast("添加成功！");

                // After a successful save, ShopService is started and the saved item is returned
                // under the "thing" extra with RESULT_OK before the screen closes.
                Intent service = new Intent(ShopThingAddActivity.this, ShopService.class);
                startService(service);

                Intent intent = new Intent();
                intent.putExtra("thing", thing);
                setResult(RESULT_OK, intent);

                progressSmile.hideProgress();
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                // On failure the screen stays open; pressing add again uploads every photo again
                // before saving.
                progressSmile.hideProgress();
                ShowToast("添加失败！");
            }
        });
    }

}

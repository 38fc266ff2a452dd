/*
 * Builds and publishes a new second-hand item post: the user picks photos, writes text, a price
 * and a phone number, and marks the item as sold or not. onActivityResult collects the chosen
 * photo paths into addList, the grid's source, and rebuilds newList from them with a compressed
 * file path for each. The header's right button calls uploadPhoto, which validates the inputs and
 * then batch-uploads newList to Bmob. The upload callbacks post START, SUCESS or FIAL to the
 * handler, and SUCESS leads to sendReply, which saves a NearOld with the URLs and the user's
 * location and returns it to the caller.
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
import android.widget.RadioButton;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadBatchListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.ShopAddThingGridAdpter;
import find.com.findyou.findyou.choosephoto.ImgFileListActivity;
import find.com.findyou.findyou.data.NearOld;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.AccountFormat;
import find.com.findyou.findyou.util.FormatUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.PhotoYasuoUtils;
import find.com.findyou.findyou.util.SaveAsShare;
import find.com.findyou.findyou.view.HeaderLayout;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.ProgressBlackSmile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加周边界面
 */
public class NearOldAddActivity extends ActivityBase {
    private EditText nearoldadd_et_content, nearoldadd_et_price, nearoldadd_et_phone;
    private TextView nearoldadd_tv_count;
    String content, price;
    private GridView nearoldadd_gv_picture;
    private Button nearoldadd_bt_picture;
    /**
     * addList and addAdapter are static, so each new instance replaces them in initView, and they
     * always point at the most recently created screen.
     */
    public static List<String> addList;
    private ProgressBlack progress;
    public static ShopAddThingGridAdpter addAdapter;
    private RadioButton nearoldadd_rb_send, nearoldadd_rb_unsend;
    private int SEND = 0;  // 0为未出；1为已出

    /**
     * upload
     */
    private List<String> newList;
    private User me;
    /**
     * Message codes that move upload results from the Bmob callbacks into the handler, which shows
     * or hides progress and starts the record save.
     */
    private final int SUCESS = 1, FIAL = 2, START = 3;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCESS:
                    if (progress != null) {
                        progress.hideProgress();
                    }

                    // listUrls holds the complete URL list by this point, because SUCESS is sent
                    // only after it has been replaced with the final urls.
                    sendReply(listUrls);
                    break;
                case FIAL:
                    if (progress != null) {
                        progress.hideProgress();
                        NearOldAddActivity.this.ShowToast("网络好像不太好唉");
                    }
                    break;
                case START:
                    if (progress != null) {
                        progress.showProgress();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Collects the uploaded file URLs; it is cleared at the start of each upload and passed to
     * sendReply on completion.
     */
    List<String> listUrls = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oldadd);
        me = BmobUser.getCurrentUser(this, User.class);
        newList = new ArrayList<>();
        progress = new ProgressBlack(this, "发送中...");
        initView();
        initTopBarForRightText("添加商品", "添加", new HeaderLayout.onRightImageButtonClickListener() {

            @Override
            public void onClick() {
                // Always uploads newList, the compressed paths, never the raw paths in addList.
                uploadPhoto(newList);

            }
        });

    }

    private void initView() {
        nearoldadd_et_content = (EditText) findViewById(R.id.nearoldadd_et_content);
        nearoldadd_et_price = (EditText) findViewById(R.id.nearoldadd_et_price);
        nearoldadd_tv_count = (TextView) findViewById(R.id.nearoldadd_tv_count);
        nearoldadd_gv_picture = (GridView) findViewById(R.id.nearoldadd_gv_picture);
        nearoldadd_bt_picture = (Button) findViewById(R.id.nearoldadd_bt_picture);
        nearoldadd_et_phone = (EditText) findViewById(R.id.nearoldadd_et_phone);
        addList = new ArrayList<>();
        addAdapter = new ShopAddThingGridAdpter(this, addList);
        nearoldadd_gv_picture.setAdapter(addAdapter);
        nearoldadd_bt_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent picIntent = new Intent(NearOldAddActivity.this, ImgFileListActivity.class);
                // Passes how many photos are already chosen, and request code 7 matches the case
                // handled in onActivityResult.
                picIntent.putExtra("from", "locdiscuss");
                picIntent.putExtra("count", addList.size());
                startActivityForResult(picIntent, 7);

            }
        });
        nearoldadd_et_price.setFilters(new InputFilter[]{new AccountFormat()});
        nearoldadd_et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the characters left out of 100; for example, 30 typed characters display
                // "70".
                int strLength = 100 - s.length();
                nearoldadd_tv_count.setText("" + strLength);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nearoldadd_rb_send = (RadioButton) findViewById(R.id.nearoldadd_rb_send);
        nearoldadd_rb_unsend = (RadioButton) findViewById(R.id.nearoldadd_rb_unsend);
        // SEND keeps the last radio button that was tapped and starts at 0 if neither is tapped.
        nearoldadd_rb_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SEND = 1;
            }
        });
        nearoldadd_rb_unsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SEND = 0;
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7:
                    // New selections are appended to the ones already held, so picking twice keeps
                    // both batches in the grid.
                    addList.addAll(data.getExtras().getStringArrayList("result"));
                    addAdapter.notifyDataSetChanged();

                    // 重新生成压缩后的图片列表，避免重复添加
                    newList.clear();
                    for (int i = 0; i <= addList.size() - 1; i++) {
                        // Each path goes through PhotoYasuoUtils.scal, and the absolute path of
                        // the returned file is stored in the same order as addList.
                        File file = PhotoYasuoUtils.scal(addList.get(i));
                        newList.add(file.getAbsolutePath());
                    }
                    break;

            }
        }


    }

    private void uploadPhoto(final List<String> list) {
        // The checks run in order: at least one photo, then non-empty text, then non-empty price,
        // then a phone number that FormatUtils.isMobileNum accepts. The first one that fails stops
        // the send.
        if (list.size() == 0) {
            ShowToast("上传图片才能让小伙伴知道真相哟");
        } else {
            content = nearoldadd_et_content.getText().toString();
            price = nearoldadd_et_price.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ShowToast("还是介绍一下您的商品吧");
            } else if (TextUtils.isEmpty(price)) {
                ShowToast("小伙伴们还不知它的价格哟");
            } else {
                String phoneStr = nearoldadd_et_phone.getText().toString();
                if (FormatUtils.isMobileNum(NearOldAddActivity.this, phoneStr)) {
                    handler.sendEmptyMessage(START);
                    listUrls.clear();
                    String[] photos = ListUtil.listToStrs(list);
                    // The batch upload can report several times; each report adds its urls, and
                    // only a report whose urls count equals the number of photos posts SUCESS. For
                    // example, with 3 photos, reports carrying 1, 2 and then 3 URLs trigger the
                    // save only on the third.
                    BmobFile.uploadBatch(NearOldAddActivity.this, photos, new UploadBatchListener() {
                        @Override
                        public void onSuccess(List<BmobFile> files, List<String> urls) {
                            listUrls.addAll(urls);
                            if (urls.size() == list.size()) {// 如果数量相等，则代表文件全部上传完成
                                Message message = Message.obtain();
                                message.what = SUCESS;
                                listUrls.clear();
                                // The accumulated list is dropped and replaced by the callback's
                                // own complete list, so the URLs sent to sendReply match the
                                // photos one for one.
                                listUrls = urls;
                                handler.sendMessage(message);

                            }


                        }

                        @Override
                        public void onError(int i, String s) {
                            // Any upload error posts FIAL, which hides the progress dialog and
                            // shows a network toast, and no record is saved.
                            handler.sendEmptyMessage(FIAL);

                        }


                        // 进度回调方法
                        @Override
                        public void onProgress(int i, int i1, int i2, int i3) {

                        }
                    });

                }
            }
        }
    }


    private void sendReply(List<String> listStr) {
        SaveAsShare sas = new SaveAsShare(this);
        final ProgressBlackSmile progressSmile = new ProgressBlackSmile(this, "发送中...");
        final NearOld nearOld = new NearOld();
        nearOld.setContent(content);
        nearOld.setPrice(price);
        nearOld.setUserId(me.getObjectId());
        nearOld.setAvatar(me.getAvatar());
        nearOld.setNick(me.getNick());
        nearOld.setPhoto(listStr);
        // me.getLocation() must be set, since the latitude and longitude are read from it for the
        // plain fields and for the geo point.
        nearOld.setLatitude(me.getLocation().getLatitude());
        nearOld.setLongitude(me.getLocation().getLongitude());
        // BmobGeoPoint is built with longitude first and latitude second, which is the reverse of
        // the two setters above.
        BmobGeoPoint gps = new BmobGeoPoint(me.getLocation().getLongitude(), me.getLocation().getLatitude());
        nearOld.setGps(gps);
        nearOld.setSend(SEND);
        // The readable location text is taken from local storage under "mylocation", not derived
        // from the coordinates.
        nearOld.setLocation(sas.readData("mylocation", SaveAsShare.MYLOCATION));
        String phoneStr = nearoldadd_et_phone.getText().toString();
        nearOld.setPhone(phoneStr);
        progressSmile.showProgress();
        nearOld.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                NearOldAddActivity.this.ShowToast("添加成功！");
                Intent intent = new Intent();
                // The saved NearOld is returned to the launching activity with RESULT_OK before
                // this screen closes, and the screen stays open if the save fails.
                intent.putExtra("nearOld", nearOld);
                setResult(RESULT_OK, intent);
                progressSmile.hideProgress();
                NearOldAddActivity.this.finish();
            }

            @Override
            public void onFailure(int i, String s) {
                progressSmile.hideProgress();
                NearOldAddActivity.this.ShowToast("添加失败！");

            }
        });


    }
}

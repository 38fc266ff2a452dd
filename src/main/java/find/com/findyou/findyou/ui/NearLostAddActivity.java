/*
 * Form for posting a lost-or-found notice with photos, a phone number and the user's location.
 * Picked pictures come back from ImgFileListActivity into addList, and each is compressed into
 * newList; the top-bar button runs uploadPhoto on newList. uploadPhoto checks the input, shows the
 * progress through the handler and uploads the files in one batch. When the URLs are back, the
 * handler hides that progress and calls sendReply, which saves a NearLost, returns it to the
 * caller and finishes the activity.
 */
package find.com.findyou.findyou.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import find.com.findyou.findyou.data.NearLost;
import find.com.findyou.findyou.data.User;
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

public class NearLostAddActivity extends ActivityBase {

    private User me;
    /**
     * Paths of compressed copies of the pictures in addList, in the same order; these are the
     * files actually uploaded.
     */
    private List<String> newList;
    private EditText nearlostadd_et_content;
    private EditText nearlostadd_et_phone;
    private TextView nearlostadd_tv_count;
    private GridView nearlostadd_gv_picture;
    private Button nearlostadd_bt_picture;
    private ProgressBlack progress;
    private RadioButton nearlostadd_rb_lost;
    private RadioButton nearlostadd_rb_find;
    public static ShopAddThingGridAdpter addAdapter;
    /**
     * Saved on the notice as its lost flag; the lost radio button sets 1 and the find one sets 0,
     * and it stays 0 if neither is clicked.
     */
    private int LOST = 0;// 0 找寻物主 1 寻物
    /**
     * Paths of the picked pictures as returned by the picker, shown by addAdapter.
     */
    public static List<String> addList;
    String content;
    /**
     * Message what values for the handler: SUCESS means the upload finished, FIAL an upload error,
     * START a request to show the progress.
     */
    private final int SUCESS = 1;
    private final int FIAL = 2;
    private final int START = 3;
    private final int ONLOADING = 4;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCESS:
                    if (progress != null) {
                        progress.hideProgress();
                    }
                    // listUrls has been set by uploadPhoto to the list of uploaded URLs before
                    // SUCESS is sent.
                    sendReply(listUrls);
                    break;

                case FIAL:
                    if (progress != null) {
                        progress.hideProgress();
                        ShowToast("");
                    }
                    break;

                case START:
                    if (progress != null) {
                        progress.showProgress();
                    }
                    break;
            }
        }
    };
    /**
     * URLs returned by the batch upload, handed to sendReply by the handler.
     */
    List<String> listUrls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lostadd);
        me = BmobUser.getCurrentUser(this, User.class);
        newList = new ArrayList<String>();
        progress = new ProgressBlack(this, "发送中...");
        initView();
        initTopBarForRightText("添加商品", "添加",
                new HeaderLayout.onRightImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        // The compressed copies in newList are uploaded, not the original
                        // pictures.
                        uploadPhoto(newList);
                    }
                });
    }

    private void initView() {
        nearlostadd_et_content = (EditText) findViewById(R.id.nearlostadd_et_content);
        nearlostadd_tv_count = (TextView) findViewById(R.id.nearlostadd_tv_count);
        nearlostadd_gv_picture = (GridView) findViewById(R.id.nearlostadd_gv_picture);
        nearlostadd_bt_picture = (Button) findViewById(R.id.nearlostadd_bt_picture);
        nearlostadd_et_phone = (EditText) findViewById(R.id.nearlostadd_et_phone);
        addList = new ArrayList<String>();
        addAdapter = new ShopAddThingGridAdpter(this, addList);
        nearlostadd_gv_picture.setAdapter(addAdapter);
        nearlostadd_bt_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent picIntent = new Intent(NearLostAddActivity.this,
                        ImgFileListActivity.class);
                picIntent.putExtra("from", "locdiscuss");
                // The picker is told how many pictures are already chosen; with 2 picked it
                // receives 2.
                picIntent.putExtra("count", addList.size());
                startActivityForResult(picIntent, 7);
            }
        });
        nearlostadd_et_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Shows how many of 100 characters remain; for example, 30 typed characters show
                // 70.
                int strLength = 100 - s.length();
                nearlostadd_tv_count.setText("" + strLength);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nearlostadd_rb_lost = (RadioButton) findViewById(R.id.nearlostadd_rb_lost);
        nearlostadd_rb_find = (RadioButton) findViewById(R.id.nearlostadd_rb_find);
        nearlostadd_rb_lost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LOST = 1;
            }
        });
        nearlostadd_rb_find.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LOST = 0;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7:
                    // New picks are appended to addList, then newList is rebuilt from scratch by
                    // compressing every entry, so earlier pictures are compressed again and both
                    // lists stay aligned index by index.
                    addList.addAll(data.getExtras().getStringArrayList("result"));
                    addAdapter.notifyDataSetChanged();
                    newList.clear();
                    for (int i = 0; i <= addList.size() - 1; i++) {
                        File file = PhotoYasuoUtils.scal(addList.get(i));
                        newList.add(file.getAbsolutePath());
                    }
                    break;
            }
        }
    }

    private void uploadPhoto(final List<String> list) {
        // Checks run in order: pictures, content, phone number, stored location; the first failing
        // check stops the post.
        if (list.size() == 0) {
            ShowToast("上传图片才能让小伙伴知道真相哟");
            return;
        }
        content = nearlostadd_et_content.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ShowToast("还是介绍一下您的商品吧");
            return;
        }
        String phoneStr = nearlostadd_et_phone.getText().toString();
        if (!FormatUtils.isMobileNum(this, phoneStr)) {
            return;
        }
        // sendReply places the notice at my stored location, so there must be one.
        if (me.getLocation() == null) {
            ShowToast("还没有获取到您的位置");
            return;
        }
        // START goes through the handler so the progress appears before the upload begins.
        handler.sendEmptyMessage(START);
        listUrls.clear();
        // uploadBatch takes an array of local paths, so the list is converted first.
        String[] photos = ListUtil.listToStrs(list);
        BmobFile.uploadBatch(this, photos, new UploadBatchListener() {
            @Override
            public void onSuccess(List<BmobFile> files, List<String> urls) {
                listUrls.addAll(urls);
                // The post goes ahead once a callback carries one URL per photo.
                if (urls.size() == list.size()) {
                    Message message = Message.obtain();
                    message.what = SUCESS;
                    // listUrls is cleared and then replaced by the callback's own list, so it
                    // holds exactly the URLs of this upload.
                    listUrls.clear();
                    listUrls = urls;
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onProgress(int index, int percent, int total,
                                   int totalPercent) {

            }

            @Override
            public void onError(int arg0, String arg1) {
                // Any upload error sends FIAL, which hides the progress; no post is saved.
                handler.sendEmptyMessage(FIAL);
            }
        });
    }

    private void sendReply(List<String> listStr) {
        // A separate progress for the save step, since the upload progress was already hidden by
        // the handler.
        final ProgressBlackSmile progressSmile = new ProgressBlackSmile(this,
                "发送中...");
        final NearLost nearLost = new NearLost();
        nearLost.setContent(content);
        nearLost.setUserId(me.getObjectId());
        nearLost.setAvatar(me.getAvatar());
        nearLost.setNick(me.getNick());
        nearLost.setPhoto(listStr);
        // uploadPhoto has checked that me.getLocation() is set.
        nearLost.setLatitude(me.getLocation().getLatitude());
        nearLost.setLongitude(me.getLocation().getLongitude());
        // BmobGeoPoint takes longitude first, then latitude, unlike the separate setters above.
        BmobGeoPoint gps = new BmobGeoPoint(me.getLocation().getLongitude(),
                me.getLocation().getLatitude());
        nearLost.setGps(gps);
        nearLost.setLost(LOST);
        String phoneStr = nearlostadd_et_phone.getText().toString();
        nearLost.setPhone(phoneStr);
        // The place text comes from the shared-preferences store under the mylocation key.
        nearLost.setLocation(new SaveAsShare(this).readData("mylocation", SaveAsShare.MYLOCATION));
        progressSmile.showProgress();
        nearLost.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                ShowToast("添加成功！");
                Intent intent = new Intent();
                intent.putExtra("nearLost", nearLost);
                setResult(RESULT_OK, intent);
                progressSmile.hideProgress();
                // The form only closes on success; after a failure it stays open, and pressing the
                // button again uploads every photo again.
                finish();
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                progressSmile.hideProgress();
                ShowToast("添加失败！");
            }
        });
    }
}

/*
 * Shows a user's profile in one of two modes, picked by the "from" intent extra. With "me", the
 * screen edits your own profile: the avatar, UpdateInfoActivity from the nick row, and the gender
 * list. Any other value shows a contact's profile, with a remark name, a location-sharing switch
 * and a menu that deletes the contact. Profile data is fetched from Bmob by userID into the user
 * field and drawn by updateUser. An avatar change runs request code 1 (camera) or 2 (gallery) into
 * 3 (crop); saveCropAvator then sets path, which uploadAvatar reads before updateUserAvatar stores
 * the URL.
 */
package find.com.findyou.findyou.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import find.com.findyou.R;
import find.com.findyou.findyou.CustomApplcation;
import find.com.findyou.findyou.config.BmobConstants;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.MyDbUtils;
import find.com.findyou.findyou.fragment.ContactFragment;
import find.com.findyou.findyou.http.UpdateFriends;
import find.com.findyou.findyou.service.UpdateAllAvatarService;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.PhotoSaveUtils;
import find.com.findyou.findyou.util.PhotoUtil;
import find.com.findyou.findyou.util.SharePreferenceUtil;
import find.com.findyou.findyou.util.TimeUtil;
import find.com.findyou.findyou.view.HeaderLayout;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.ProgressBlackSmile;
import find.com.findyou.findyou.view.dialog.DialogSexList;
import find.com.findyou.findyou.view.dialog.DialogTips;
import find.com.findyou.findyou.view.dialog.DialogView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 个人信息界面 个人的只能手动添加头像和显示昵称，
 */
@SuppressLint("SimpleDateFormat")
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SetMyInfoActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Row containers from activity_set_info. The mode branch in initView decides which rows are
     * shown or clickable.
     */
    RelativeLayout layout_head, layout_nick,
            layout_black_tips, layout_distance, layout_photo,
            layout_choose, layout_phone, layout_updatetime;
    LinearLayout layout_all;
    HeaderLayout common_actionbar;
    ImageView iv_set_avator, iv_arraw, iv_nickarraw;
    /**
     * The logged-in user, read once in onCreate. Its stored location is the second point of every
     * distance, and it is not fetched again when the distance is refreshed.
     */
    User me;
    private PopupWindow morePop;
    private Button layout_delete, layout_black;

    TextView tv_sethead, info_tv_distance, info_tv_updatetime;

    /**
     * Shared by uploadAvatar and updateUserAvatar. It is shown before the upload and hidden only
     * in whichever callback ends the chain.
     */
    ProgressBlack progress;
    private SharePreferenceUtil mSharedUtil;

    /**
     * Filled from intent extras in onCreate. "from" selects the mode, userID keys the profile
     * query and the local lookups, and friendId is the Friend record id used for deletes, remarks
     * and sharing updates.
     */
    String from = "", username = "", userID = "", friendId = "";
    /**
     * The most recently fetched profile. It stays null until the query in initOtherData succeeds,
     * and updateDistance, the delete menu and deleteContact all read it.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_info);
        // Created before initView, because the contact branch there reads remark names through it.
        utils = new ListUtil(this);
        me = BmobUser.getCurrentUser(this, User.class);
        common_actionbar = (HeaderLayout) findViewById(R.id.common_actionbar);
        from = getIntent().getStringExtra("from");
        username = getIntent().getStringExtra("username");
        userID = getIntent().getStringExtra("userID");
        friendId = getIntent().getStringExtra("friendId");
        // 从动态、回复或广告进来的没有friendId：按用户id在本地好友表里找
        if (friendId == null) {
            // Looks up the local friend row by user id. If no row matches, friendId stays null,
            // and later Friend updates and deletes then run with a null id.
            Friend friend = new MyDbUtils(this).findFriend(userID);
            friendId = friend == null ? null : friend.getObjectId();
        }
        mSharedUtil = mApplication.getSpUtil();
        // Built once here so both steps of the avatar upload can share the same indicator.
        progress = new ProgressBlack(SetMyInfoActivity.this, "上传中...");
        initView();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initView() {
        layout_all = (LinearLayout) findViewById(R.id.layout_all);
        iv_set_avator = (ImageView) findViewById(R.id.iv_set_avator);
        layout_distance = (RelativeLayout) findViewById(R.id.layout_distance);
        layout_distance.setOnClickListener(this);
        layout_updatetime = (RelativeLayout) findViewById(R.id.layout_updatetime);
        info_tv_updatetime = (TextView) findViewById(R.id.info_tv_updatetime);
        info_tv_distance = (TextView) findViewById(R.id.info_tv_distance);
        iv_arraw = (ImageView) findViewById(R.id.iv_arraw);
        iv_nickarraw = (ImageView) findViewById(R.id.iv_nickarraw);
        iv_genderarraw = (ImageView) findViewById(R.id.iv_genderarraw);
        tv_set_name = (TextView) findViewById(R.id.tv_set_name);
        tv_set_nick = (TextView) findViewById(R.id.tv_set_nick);
        tv_sethead = (TextView) findViewById(R.id.tv_sethead);
        layout_head = (RelativeLayout) findViewById(R.id.layout_head);
        layout_nick = (RelativeLayout) findViewById(R.id.layout_nick);
        layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
        layout_gender = (RelativeLayout) findViewById(R.id.layout_gender);
        rl_switch_locationf = (RelativeLayout) findViewById(R.id.rl_switch_locationf);
        iv_open_locationf = (ImageView) findViewById(R.id.iv_open_locationf);
        iv_close_locationf = (ImageView) findViewById(R.id.iv_close_locationf);
        layout_setname = (RelativeLayout) findViewById(R.id.layout_setname);

        layout_blacklist = (RelativeLayout) findViewById(R.id.layout_blacklist);
        tv_setname = (TextView) findViewById(R.id.tv_setname);
        tv_set_phone = (TextView) findViewById(R.id.tv_set_phone);
        layout_black_tips = (RelativeLayout) findViewById(R.id.layout_black_tips);
        tv_set_gender = (TextView) findViewById(R.id.tv_set_gender);

        // "me" enables the editing rows. Any other value takes the contact branch, which loads the
        // profile right away; the "me" branch instead loads it in onResume.
        if (from.equals("me")) {
            initTopBarForLeft("个人资料");
            tv_sethead.setText("头像");
            iv_arraw.setVisibility(View.VISIBLE);
            layout_head.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showWhichDialog();
                }
            });
            // The phone row stays hidden when the account has no mobile number.
            if (me.getMobilePhoneNumber() != null) {
                tv_set_phone.setText(me.getMobilePhoneNumber());
                layout_phone.setVisibility(View.VISIBLE);
            }
            layout_nick.setOnClickListener(this);
            layout_gender.setOnClickListener(this);
            iv_nickarraw.setVisibility(View.VISIBLE);
            layout_blacklist.setVisibility(View.VISIBLE);
            layout_blacklist.setOnClickListener(this);
        } else {
            // In contact mode the right header button opens showListPop, whose menu holds the
            // delete action.
            initTopBarForBoth("详细资料",
                    R.drawable.top_bar_info_right_selector,
                    new HeaderLayout.onRightImageButtonClickListener() {
                        @Override
                        public void onClick() {
                            showListPop();
                        }
                    });

            iv_nickarraw.setVisibility(View.INVISIBLE);
            iv_arraw.setVisibility(View.VISIBLE);
            rl_switch_locationf.setVisibility(View.VISIBLE);
            layout_setname.setVisibility(View.VISIBLE);
            // Shows the stored remark name only when ListUtil has one for this user id.
            if (utils.isRealName(userID)) {
                tv_setname.setText(utils.getRealName(userID));
            }
            // The preference key is the nick text as it stands at this point, before any query has
            // filled it in. When from is "other", updateUser resets both icons from ListUtil once
            // the profile arrives.
            if (mSharedUtil.isAllowLocationf(tv_set_nick.getText().toString())) {
                ShowLog(tv_set_name.getText().toString());
                iv_open_locationf.setVisibility(View.VISIBLE);
            } else {
                iv_close_locationf.setVisibility(View.VISIBLE);
            }
            iv_genderarraw.setVisibility(View.GONE);
            rl_switch_locationf.setOnClickListener(this);
            layout_setname.setOnClickListener(this);
            initOtherData(username);
        }
    }

    /**
     * Reloads your own profile through the same userID query that contact mode uses.
     */
    private void initMeData() {
        initOtherData(me.getUsername());
    }

    private void initOtherData(String name) {
        BmobQuery<User> query = new BmobQuery<User>();
        // The fetch runs asynchronously. The views are updated only in onSuccess, and a failure is
        // only logged.
        query.getObject(this, userID, new GetListener<User>() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onSuccess(User result) {
                if (result != null) {
                    user = result;
                    updateUser(user);

                } else {
                    ShowToast("无结果");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ShowLog("onError onError:" + msg);
            }
        });
    }

    /**
     * The distance is shown only when both this user and me have a location. updatedAt is
     * parsed with the pattern "yyyy-MM-dd HH:mm:ss".
     */
    @SuppressLint("SimpleDateFormat")
    private void updateUser(User user) {
        refreshAvatar(user.getAvatar());
        tv_set_name.setText(user.getUsername());
        tv_set_nick.setText(user.getNick());
        // updatedAt is first turned into a timestamp, then into descriptive text by TimeUtil.
        long time = TimeUtil.stringToLong(user.getUpdatedAt(), "yyyy-MM-dd HH:mm:ss");
        info_tv_updatetime.setText(TimeUtil.getDescriptionTimeFromTimestamp(time));
        if (user.getLocation() != null && me.getLocation() != null) {
            LatLng p1 = new LatLng(user.getLocation().getLatitude(), user
                    .getLocation().getLongitude());
            LatLng p2 = new LatLng(me.getLocation().getLatitude(), me.getLocation()
                    .getLongitude());
            // The distance is divided by 1000 to give km. For example, 2345.678 m becomes
            // 2.345678, which the pattern formats as "2.35" followed by "km".
            double dis = DistanceUtil.getDistance(p1, p2) / 1000;

            DecimalFormat df = new DecimalFormat("######0.00");

            // Any result of 1000 km or more shows the fixed over-1000km text instead of a number.
            // For example, 1,500,000 m gives 1500, which takes the else branch.
            if (dis < 1000) {
                info_tv_distance.setText(df.format(dis) + "km");

            } else {
                info_tv_distance.setText("大于1000km");
            }
        }

        if (from.equals("other")) {
            // 从联系人过来的
            if (!utils.isLocationToFriend(userID)) {
                iv_open_locationf.setVisibility(View.INVISIBLE);
                iv_close_locationf.setVisibility(View.VISIBLE);
            } else {
                iv_open_locationf.setVisibility(View.VISIBLE);
                iv_close_locationf.setVisibility(View.INVISIBLE);
            }
        }
        tv_set_gender.setText(user.getSex());

    }

    private void refreshAvatar(String avatar) {
        // A null or empty avatar URL falls back to the bundled head drawable.
        if (avatar != null && !avatar.equals("")) {
            ImageLoaderUtils.loadNetImage(this, iv_set_avator, avatar);
        } else {
            iv_set_avator.setImageResource(R.drawable.head);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onResume() {
        super.onResume();
        if (from.equals("me")) {
            initMeData();
        }
    }

    String sexs[] = { "男", "猛男", "女", "靓女" };
    private TextView tvPicture, tvCamera;
    /**
     * Path of the full-size camera shot, set by takePhoto and read when request code 1 returns. It
     * is cleared once a crop has been handled.
     */
    public String filePath = "";
    private ListUtil utils;
    RelativeLayout layout_blacklist, rl_switch_locationf, layout_setname,
            layout_gender;
    ImageView iv_open_locationf, iv_close_locationf, iv_genderarraw;
    TextView tv_setname, tv_set_gender, tv_set_name, tv_set_nick, tv_set_phone;
    boolean isFromCamera = false;// 区分拍照旋转
    /**
     * Rotation of the camera photo, read in onActivityResult. saveCropAvator applies it only when
     * isFromCamera is true.
     */
    int degree = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_distance:
            updateDistance();
            break;
        case R.id.layout_nick:
            startAnimActivity(UpdateInfoActivity.class);
            break;
        case R.id.layout_setname:
            // The remark dialog receives the TextView so it can show the new name. It saves the
            // name against friendId.
            if (userID != null) {
                DialogView dialogSetName = new DialogView(this, tv_setname,
                        friendId);
                dialogSetName.show();
            } else {
                ShowToast("网络好像出了点问题");
            }
            break;
        case R.id.layout_gender:
            showSexChooseDialog();
            break;
        case R.id.rl_switch_locationf:

            // The visible icon is the current state, so each tap flips it. The order is: swap the
            // icons, send the new value to the Friend record, then store it in preferences keyed
            // by the nick text.
            if (iv_open_locationf.getVisibility() == View.VISIBLE) {
                iv_open_locationf.setVisibility(View.INVISIBLE);
                iv_close_locationf.setVisibility(View.VISIBLE);
                ShowLog(tv_set_nick.getText().toString());
                updateLocationf(0);
                mSharedUtil.setAllowLocationfEnable(false, tv_set_nick.getText().toString());
            } else {
                iv_open_locationf.setVisibility(View.VISIBLE);
                iv_close_locationf.setVisibility(View.INVISIBLE);
                updateLocationf(1);
                mSharedUtil.setAllowLocationfEnable(true, tv_set_nick.getText()
                        .toString());
            }
            break;

        default:
            break;
        }
    }

    /**
     * 更新距离信息
     */
    private void updateDistance() {
        // Fetches the contact again by objectId to get a fresh location. If user is still null
        // because the first load has not finished, this line has no id to use.
        BmobQuery<User> bmobQuery = new BmobQuery<User>();
        // This local indicator is separate from the upload indicator held in the field.
        final ProgressBlackSmile progress = new ProgressBlackSmile(this, "更新中...");
        progress.showProgress();
        bmobQuery.getObject(this, user.getObjectId(), new GetListener<User>() {
            @Override
            public void onSuccess(User object) {
                progress.hideProgress();
                user = object;
                // If either side has no location, the old distance text is kept.
                if (user.getLocation() == null || me.getLocation() == null) {
                    return;
                }
                LatLng p1 = new LatLng(user.getLocation().getLatitude(), user
                        .getLocation().getLongitude());
                LatLng p2 = new LatLng(me.getLocation().getLatitude(), me
                        .getLocation().getLongitude());
                double dis = DistanceUtil.getDistance(p1, p2) / 1000;

                DecimalFormat df = new DecimalFormat("######0.00");

                if (dis < 1000) {
                    info_tv_distance.setText(df.format(dis) + "km");

                } else {
                    info_tv_distance.setText("大于1000km");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                progress.hideProgress();
                ShowToast("请检查您的网络");
            }
        });
    }

    private void showSexChooseDialog() {
        // DialogSexList receives tv_set_gender so that it can write the chosen value into it.
        DialogSexList dlg = new DialogSexList(SetMyInfoActivity.this,
                tv_set_gender);
        dlg.showDialogSex();

    }

    /**
     * 删除确认对话框 弹出对话框，显示是否删除
     * 
     * @param username
     */
    public void showDeleteDialog(String username) {
        // The username is used as the dialog's body text. The confirm listener runs deleteContact
        // with the loaded user.
        DialogTips dialog = new DialogTips(SetMyInfoActivity.this, username,
                "删除联系人", "确定", true, true);
        // 设置成功事件
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                deleteContact(user);

            }
        });

        // 显示确认对话框
        dialog.show();
    }

    private void deleteContact(final User user) {

        // The delete goes by the Friend record's id (friendId); on success the contact is removed
        // from the app-wide list by user id and from the adapter.
        Friend f = new Friend();
        final ProgressBlack progress = new ProgressBlack(this, "正在删除...");
        progress.showProgress();
        f.delete(this, friendId, new DeleteListener() {

            @Override
            public void onFailure(int arg0, String arg1) {
                ShowToast(getString(R.string.delete_fail) + arg1);
                progress.hideProgress();
            }

            @Override
            public void onSuccess() {
                ShowToast(R.string.delete_sucess);
                // The app-wide contact list is keyed by the contact's objectId, which is not the
                // same as friendId.
                CustomApplcation.getInstance().getContactList()
                        .remove(user.getObjectId());
                // Adapter and view work is posted to the UI thread before the indicator is hidden.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progress.hideProgress();
                        // Reached from a post, the contacts tab may not be built yet: the local
                        // friend table is then synced again, as the remark and the sharing do.
                        if (ContactFragment.userAdapter != null) {
                            ContactFragment.userAdapter.remove(user);
                        } else {
                            new UpdateFriends(SetMyInfoActivity.this).findUsers();
                        }
                    }
                });

            }

        });
    }

    private void showListPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.top_info_pop,
                null);
        layout_delete = (Button) view.findViewById(R.id.bt_pop_delete);

        layout_black = (Button) view.findViewById(R.id.bt_pop_black);

        // The initial width and height are replaced a few lines below with match-parent width and
        // wrap-content height.
        morePop = new PopupWindow(view, mScreenWidth, 600);

        // Touches outside the popup dismiss it and are consumed.
        morePop.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    morePop.dismiss();
                    return true;
                }
                return false;
            }
        });
        morePop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        morePop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        morePop.setTouchable(true);
        morePop.setFocusable(true);
        morePop.setOutsideTouchable(true);
        // 设置动画
        morePop.setBackgroundDrawable(new BitmapDrawable());
        morePop.setAnimationStyle(R.style.MenuPop);
        // Drops the popup under the header bar, shifted up by 2 dp.
        morePop.showAsDropDown(common_actionbar, 0, -dip2px(this, 2));

        layout_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                morePop.dismiss();
                showDeleteDialog(user.getUsername());
            }
        });

        // Only the delete action is offered; the second button is hidden.
        layout_black.setVisibility(View.GONE);

    }

    /**
     * 设置是否向该联系人共享位置
     * 
     * @param which
     */
    private void updateLocationf(int which) {
        Friend f2 = new Friend();
        // A value of 0 writes 0 and a value of 1 writes 1. Any other value leaves the location
        // field unset before the update is sent.
        switch (which) {
        case 0:
            f2.setLocation(0);
            break;

        case 1:
            f2.setLocation(1);
        default:
            break;
        }
        // Updates the Friend record by friendId. On success, UpdateFriends syncs the local friend
        // data again, which refreshes the flag that updateUser reads.
        f2.update(this, friendId, new UpdateListener() {

            @Override
            public void onFailure(int arg0, String arg1) {
                ShowToast("设置权限失败");
            }

            @Override
            public void onSuccess() {
                ShowToast("设置成功");
                UpdateFriends update = new UpdateFriends(SetMyInfoActivity.this);
                update.findUsers();

            }
        });
    }

    private void showWhichDialog() {

        final Dialog dialog = new AlertDialog.Builder(this).create();

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_photo,
                null);

        tvPicture = (TextView) view.findViewById(R.id.tv_photo_picture);

        tvCamera = (TextView) view.findViewById(R.id.tv_photo_camera);

        tvPicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                localPhoto();
                dialog.dismiss();
            }
        });

        tvCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhoto();
                dialog.dismiss();
            }
        });

        // setContentView is called after show because an AlertDialog installs its own layout when
        // it is first shown, which would replace any view set earlier.
        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * 进入相机拍照界面
     */
    private void takePhoto() {
        // Creates the avatar directory when it is missing, so the camera has a place to write the
        // full-size photo.
        File dir = new File(BmobConstants.MyAvatarDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // 原图
        File file = new File(dir, new SimpleDateFormat("yyMMddHHmmss")
                .format(new Date()));
        filePath = file.getAbsolutePath();// 获取相片的保存路径
        // The camera writes the photo to this file URI instead of returning it. That is why
        // filePath must survive until request code 1 comes back.
        Uri imageUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 1);
    }

    /**
     * 从本地选取照片
     */
    private void localPhoto() {
        // Opens a picker over external image media. The chosen content URI arrives under request
        // code 2.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * 调用系统的裁图
     * 
     * @param uri
     * @param outputX
     * @param outputY
     * @param requestCode
     * @param isCrop
     */
    private void startImageAction(Uri uri, int outputX, int outputY,
            int requestCode, boolean isCrop) {
        // isCrop chooses between the system crop action and a plain content request. Both carry
        // the same crop extras.
        Intent intent = null;
        if (isCrop) {
            intent = new Intent("com.android.camera.action.CROP");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // An aspect of 1 to 1, with the 200 by 200 output passed in by onActivityResult, gives a
        // square 200 px avatar.
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);// 输出图片大小
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("output", uri);
        // return-data asks for the cropped bitmap in the "data" extra, which case 3 checks before
        // saving.
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:// 拍照返回
            if (resultCode == RESULT_OK) {
                // Both photo paths need mounted external storage, since the files and the crop
                // output live there.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    isFromCamera = true;
                    File file = new File(filePath);
                    // The rotation is read from the full-size camera file before cropping, because
                    // the cropped bitmap is rotated later in saveCropAvator.
                    degree = PhotoUtil.readPictureDegree(file.getAbsolutePath());
                    startImageAction(Uri.fromFile(file), 200, 200, 3, true);
                } else {
                    ShowToast("SD不可用");
                }
            }
            break;
        case 2:// 本地相册返回
            // If the user backs out of the picker, data is null and nothing happens. A non-OK
            // result that still carries data shows the failure toast.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        isFromCamera = false;
                        PhotoSaveUtils saveUtils = new PhotoSaveUtils(this);
                        // PhotoSaveUtils turns the picked content URI into the URI given to the
                        // crop step.
                        Uri uri = saveUtils.saveBitmap(data.getData());
                        startImageAction(uri, 200, 200, 3, true);
                    } else {
                        ShowToast("SD不可用");
                    }
                } else {
                    ShowToast("照片获取失败");
                }
            }
            break;
        case 3:// 裁剪返回
            // Only a result carrying a "data" bitmap continues. The order matters: saveCropAvator
            // sets path, and uploadAvatar reads it next.
            if (data != null && data.getParcelableExtra("data") != null) {
                saveCropAvator(data);
                filePath = "";
                uploadAvatar();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 上传新的头像
     */
    private void uploadAvatar() {
        // path is the file saveCropAvator just wrote. If that method found no bitmap, path keeps
        // its earlier value.
        final BmobFile bmobFile = new BmobFile(new File(path));
        progress.showProgress();
        bmobFile.upload(this, new UploadFileListener() {
            @Override
            public void onSuccess() {
                // The URL is resolved from the uploaded file, and updateUserAvatar writes it to
                // the user record. The progress stays visible until that update finishes.
                String url = bmobFile.getFileUrl(mApplication);
                // 更新BmobUser对象
                updateUserAvatar(url);
            }

            @Override
            public void onProgress(Integer value) {

            }

            @Override
            public void onFailure(int code, String msg) {
                ShowToast("头像上传失败：" + msg);
                progress.hideProgress();
            }
        });
    }

    /**
     * 更新用户的头像
     * 
     * @param url
     */
    private void updateUserAvatar(final String url) {
        // Reads the current user again instead of the cached me, sets only the avatar, and pushes
        // the change.
        final User user = BmobUser.getCurrentUser(this, User.class);
        user.setAvatar(url);
        user.update(this, new UpdateListener() {
            @Override
            public void onSuccess() {
                ShowToast("头像更新成功！");
                // 更新头像Layout显示
                refreshAvatar(url);
                // 启动服务，按objectId同步新头像
                Intent i = new Intent(SetMyInfoActivity.this,
                        UpdateAllAvatarService.class);
                // UpdateAllAvatarService receives the user's objectId and the new URL as extras.
                i.putExtra("objectId", user.getObjectId());
                i.putExtra("avatar", url);
                startService(i);
                // 返回新头像地址
                Intent intent = new Intent();
                // Returns the new URL to a caller that started this screen for a result.
                intent.putExtra("result", url);
                setResult(RESULT_OK, intent);
                progress.hideProgress();
            }

            @Override
            public void onFailure(int code, String msg) {
                ShowToast("头像更新失败：" + msg);
                progress.hideProgress();
            }
        });
    }

    String path;

    /**
     * 保存裁剪的头像
     * 
     * @param data
     */
    private void saveCropAvator(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            if (bitmap != null) {
                // Rounds the corners with radius 10. A camera image is then rotated by its
                // recorded degree, and gallery images are not rotated.
                bitmap = PhotoUtil.toRoundCorner(bitmap, 10);
                if (isFromCamera && degree != 0) {
                    bitmap = PhotoUtil.rotaingImageView(degree, bitmap);
                }
                // The new avatar is shown at once, before the upload finishes.
                iv_set_avator.setImageBitmap(bitmap);
                // 保存图片
                String filename = "head" + System.currentTimeMillis() + ".jpg";
                // The name is "head" plus the millisecond clock plus ".jpg". The directory
                // constant is joined directly onto it, so path matches the saved file only when
                // that constant ends with a separator.
                path = BmobConstants.MyAvatarDir + filename;
                PhotoUtil.saveBitmap(BmobConstants.MyAvatarDir, filename,
                        bitmap, true);
                if (bitmap != null && bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}

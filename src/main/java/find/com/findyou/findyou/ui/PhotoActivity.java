/*
 * Shows a user's profile page: avatar, photo grid, love and hate tallies, a distance banner and
 * action buttons whose wiring depends on the "from" extra ("me", "other" or anything else).
 * onCreate reads the extras and the logged-in user, then initView binds the views, starts the two
 * count queries and calls initOtherData, which fetches the User named by userID into the shared
 * user field, fills list from its photos and enables the buttons that were disabled until then. On
 * the "me" path the owner adds photos from the camera or gallery, which are compressed, uploaded
 * as a BmobFile and appended to the user's photo list, and deletes them by long press. Love and
 * hate votes are saved as LoveHate records after a check on the latest vote's day number; other
 * buttons open chat, location, discussion or send a friend request through Bmob IM.
 */
package find.com.findyou.findyou.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.listener.ConversationListener;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import find.com.findyou.R;
import find.com.findyou.findyou.UserModel;
import find.com.findyou.findyou.adapter.PhotoGridAdpter;
import find.com.findyou.findyou.config.BmobConstants;
import find.com.findyou.findyou.data.AddFriendMessage;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.LoveHate;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.CacheUtils;
import find.com.findyou.findyou.util.CompressBitmapUtils;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.util.PhotoUtil;
import find.com.findyou.findyou.util.TimeUtil;
import find.com.findyou.findyou.view.CenterToast;
import find.com.findyou.findyou.view.HeaderLayout;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.ProgressBlackSmile;
import find.com.findyou.findyou.view.ShowTopToast;
import find.com.findyou.findyou.view.XCRoundImageView;
import find.com.findyou.findyou.view.dialog.DialogTips;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks on its own views arrive in onClick, and grid taps and long presses arrive in the two
 * AdapterView methods; initView also attaches anonymous listeners to some of the same views, which
 * take the place of this one.
 */
public class PhotoActivity extends ActivityBase implements
        View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, Serializable {
    private static final long serialVersionUID = 1L;
    private XCRoundImageView iv_photo_head;
    private GridView gv_photo;
    private Button btn_photo_chat, btn_photo_location, btn_photo_discuss;
    private PhotoGridAdpter adapter;
    private LinearLayout ll_btn_container;
    /**
     * Photo URLs of the loaded user. It is assigned only in initOtherData's success callback, and
     * the adapter, the add, delete and browse paths all work on this same instance.
     */
    private List<String> list;
    private ImageView iv_photo_hate, iv_photo_love;
    private Animation animation;
    /**
     * me is the logged-in user, read once in onCreate; user is the profile being shown and is set
     * only when initOtherData's query succeeds.
     */
    private User me, user;
    /**
     * Starts as me's stored bowl list, or an empty list when that is null; updateBowl appends to
     * it and writes it back onto me.
     */
    private List<User> listBowl;

    private TextView tvPicture, tvCamera;

    /**
     * userID keys the profile fetch, the love and hate queries and the vote target; from selects
     * which set of listeners initView installs.
     */
    private String userID = "";
    private String userName = "";
    private String from = "";
    private String friendId;
    /**
     * Title for the top bar, filled from the real name or nick after the profile loads and read by
     * initTopBar.
     */
    private String topStr = "";
    /**
     * Each successful count query appends one single-entry map keyed "love" or "hate", so after a
     * vote triggers a recount the list holds more than two entries.
     */
    List<Map<String , Integer>> listCount = new ArrayList<>();

    /**
     * Local codes passed to addloveOrHate and addLove; they are turned into LoveHate.LOVEME or
     * LoveHate.HATEME before saving.
     */
    private static final int LOVE = 0;
    private static final int HATE = 1;
    private TextView tv_love, tv_hate;

    private TextView tv_toptoast_loc;

    /**
     * Absolute path of the camera output for the crop flow (request 1), set in takePhoto and read
     * back in onActivityResult.
     */
    public String filePath = "";
    boolean isFromCamera = false;// 是否来自拍照
    int degree = 0;
    /**
     * Branch selectors for takePhoto and localPhoto; NOCROP's value 4 is also the request code of
     * the uncropped camera capture handled in onActivityResult.
     */
    private static final int CROP = 3;
    private static final int NOCROP = 4;
    /**
     * Path of the compressed copy returned by saveToSdCard, which uploadPhoto turns into a
     * BmobFile.
     */
    String targeturl;
    Bitmap newBitmap;
    ListUtil utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        utils = new ListUtil(this);
        from = getIntent().getStringExtra("from");
        userName = getIntent().getStringExtra("userName");
        userID = getIntent().getStringExtra("userID");
        friendId = getIntent().getStringExtra("friendId");
        // me is dereferenced right away, so a logged-in user is a precondition of opening this
        // screen.
        me = BmobUser.getCurrentUser(this, User.class);
        if(me.getBowlUser() != null){
            listBowl = me.getBowlUser();
        }else{
            listBowl = new ArrayList<>();
        }
        // One Animation object is loaded here and reused for both the love and the hate icon.
        animation = AnimationUtils.loadAnimation(this, R.anim.anim_love_hate);
        initView();
    }

    private void initView() {
        iv_photo_head = (XCRoundImageView) findViewById(R.id.iv_photo_head);
        gv_photo = (GridView) findViewById(R.id.gv_photo);
        btn_photo_chat = (Button) findViewById(R.id.btn_photo_chat);
        btn_photo_location = (Button) findViewById(R.id.btn_photo_location);
        ll_btn_container = (LinearLayout) findViewById(R.id.ll_btn_container);
        iv_photo_hate = (ImageView) findViewById(R.id.iv_photo_hate);
        iv_photo_love = (ImageView) findViewById(R.id.iv_photo_love);
        tv_love = (TextView) findViewById(R.id.tv_love);
        tv_hate = (TextView) findViewById(R.id.tv_hate);
        tv_toptoast_loc = (TextView) findViewById(R.id.tv_toptoast_loc);
        // The counts depend only on userID, so they start at once and do not wait for the profile
        // fetch.
        loveCount();
        hateCount();
        iv_photo_love.setOnClickListener(this);
        iv_photo_hate.setOnClickListener(this);
        gv_photo.setOnItemClickListener(this);
        btn_photo_discuss = (Button) findViewById(R.id.btn_photo_discuss);
        btn_photo_discuss.setOnClickListener(this);
        findViewById(R.id.btn_photo_board).setOnClickListener(this);
        findViewById(R.id.btn_photo_present).setOnClickListener(this);

        // from is compared with equals on the extra itself, so the extra has to be present; "me"
        // turns the page into the owner's editable view, "other" and every other value show
        // someone else.
        if (from.equals("other")) {// 别人
            initOtherData(userName);
            // On the "other" path the avatar opens SetMyInfoActivity in its read-only "other" mode
            // instead of this class's onClick.
            iv_photo_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PhotoActivity.this, SetMyInfoActivity.class);
                    intent.putExtra("from", "other");
                    intent.putExtra("username", userName);
                    intent.putExtra("userID", userID);
                    intent.putExtra("friendId", friendId);
                    startActivity(intent);
                }
            });
            btn_photo_chat.setOnClickListener(this);
            btn_photo_location.setOnClickListener(this);
        }else if(from.equals("me")){
            // The owner's page hides the present button, allows long press deletion and repurposes
            // the chat and location buttons as "add photo" and "my location".
            findViewById(R.id.btn_photo_present).setVisibility(View.GONE);
            iv_photo_head.setOnClickListener(this);
            gv_photo.setOnItemLongClickListener(this);
            btn_photo_chat.setText("添加照片");
            btn_photo_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Caps the grid at six photos: with five a dialog opens, with six the toast
                    // refuses.
                    if(list.size() < 6) {
                        showWhichDialog();
                    }else {
                        ShowToast("您的照片不能超过六张哦");
                    }
                }
            });
            btn_photo_location.setText("我的位置");
            btn_photo_location.setOnClickListener(new View.OnClickListener() {// 查看我的位置
                @Override
                public void onClick(View v) {
                    Intent intentloc = new Intent(PhotoActivity.this, LocationActivity.class);
                    intentloc.putExtra("location", user.getObjectId());
                    intentloc.putExtra("from", "me");
                    startAnimActivity(intentloc);
                }
            });
            btn_photo_discuss.setOnClickListener(this);
            initMeData();
        } else {
            initOtherData(userName);
            btn_photo_chat.setOnClickListener(this);
            iv_photo_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PhotoActivity.this, UnKnownActivity.class);
                    intent.putExtra("from", "other");
                    intent.putExtra("username", userName);
                    intent.putExtra("userID", userID);
                    startAnimActivity(intent);
                }
            });
            // The viewed user counts as a friend when ListUtil.checkList2 finds userID in
            // UserModel.friends; only then does the location button reach the location case of
            // onClick, otherwise it becomes an add-friend button.
            if (ListUtil.checkList2(UserModel.friends, userID)) {
                btn_photo_location.setOnClickListener(this);
            } else {
                btn_photo_location.setText("加为好友");
                btn_photo_location.setOnClickListener(new View.OnClickListener() {// 添加好友
                    @Override
                    public void onClick(View view) {
                        String str = "";
                        // The confirmation names the user by nick, falling back to the username
                        // when no nick is set.
                        if (user.getNick() != null) {
                            str = user.getNick();
                        } else {
                            str = user.getUsername();
                        }
                        final DialogTips dialog = new DialogTips(PhotoActivity.this, "确定添加" + str + "为好友?", "确定",
                                "取消", "添加好友", true);
                        // 设置成功事件
                        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                addFriend();
                            }
                        });
                        dialog.show();
                    }

                });
            }
        }

        // These four stay unclickable until initOtherData's success callback turns them back on,
        // because their handlers read the user field, which is filled there; a failed fetch leaves
        // them disabled.
        iv_photo_head.setClickable(false);
        btn_photo_chat.setClickable(false);
        btn_photo_location.setClickable(false);
        btn_photo_discuss.setClickable(false);

    }

    /**
     * Counts LOVEME votes received by userID: the two equality queries are combined with and, and
     * at most 1000 rows come back. The label shows the exact count below 500 and a capped text
     * from 500 up, e.g. 37 rows give "+ 37 人" and 612 give "+ 500+ 人". Errors are ignored and
     * leave the label as it was.
     */
    private void loveCount(){
        BmobQuery<LoveHate> query1 = new BmobQuery<LoveHate>();
        query1.addWhereEqualTo("toId", userID);
        BmobQuery<LoveHate> query2 = new BmobQuery<LoveHate>();
        query2.addWhereEqualTo("loH", LoveHate.LOVEME);
        List<BmobQuery<LoveHate>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query2);

        BmobQuery<LoveHate> query4 = new BmobQuery<LoveHate>();
        query4.and(queries);
        query4.setLimit(1000);
        query4.findObjects(this, new FindListener<LoveHate>() {
            @Override
            public void onSuccess(List<LoveHate> loveHates) {
                Map<String,Integer> map = new HashMap<>();
                map.put("love" , loveHates.size());
                listCount.add(map);
                if(loveHates.size() < 500){
                    tv_love.setText("+ "+loveHates.size()+" 人");
                }else{
                    tv_love.setText("+ 500+ 人");
                }
            }
            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Same query and label rule as loveCount, filtered on LoveHate.HATEME and writing to tv_hate
     * and a "hate" entry of listCount.
     */
    private void hateCount(){
        BmobQuery<LoveHate> query1 = new BmobQuery<LoveHate>();
        query1.addWhereEqualTo("toId", userID);
        BmobQuery<LoveHate> query2 = new BmobQuery<LoveHate>();
        query2.addWhereEqualTo("loH", LoveHate.HATEME);
        List<BmobQuery<LoveHate>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query2);

        BmobQuery<LoveHate> query4 = new BmobQuery<LoveHate>();
        query4.and(queries);
        query4.setLimit(1000);
        query4.findObjects(this, new FindListener<LoveHate>() {
            @Override
            public void onSuccess(List<LoveHate> loveHates) {
                Map<String,Integer> map = new HashMap<>();
                map.put("hate" , loveHates.size());
                listCount.add(map);
                if(loveHates.size() < 500){
                    tv_hate.setText("+ "+loveHates.size()+" 人");
                }else{
                    tv_hate.setText("+ 500+ 人");
                }
            }
            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reached only on the "me" path, where the avatar is wired to this listener; request
            // code 13 is handled in onActivityResult, which shows the returned avatar.
            case R.id.iv_photo_head:
                Intent intentMe = new Intent(this, SetMyInfoActivity.class);
                intentMe.putExtra("username", userName);
                intentMe.putExtra("userID", userID);
                intentMe.putExtra("from", "me");
                startActivityForResult(intentMe , 13);
                break;
            case R.id.iv_photo_hate:
                addloveOrHate(HATE);
                break;
            case R.id.iv_photo_love:
                addloveOrHate(LOVE);
                break;
            // The hotspot label prefers the locally stored real name over the nick, and the
            // coordinates go into the intent only when the user has a stored location.
            case R.id.btn_photo_discuss:
                ListUtil util = new ListUtil(this);
                String locStr;
                if (util.isRealName(user.getObjectId())) {
                    locStr = util.getRealName(user.getObjectId());
                } else {
                    locStr = user.getNick();
                }
                Intent intent1 = new Intent(this, LocationDiscussNextActivity.class);
                intent1.putExtra("objectId", user.getObjectId());
                intent1.putExtra("from", "friend");
                intent1.putExtra("location", locStr + "所在热点");
                if (user.getLocation() != null) {
                    intent1.putExtra("latitude", user.getLocation().getLatitude());
                    intent1.putExtra("longitude", user.getLocation().getLongitude());
                }
                startActivity(intent1);

                break;
            case R.id.btn_photo_board:
                Intent intentBoard = new Intent(this, DiscussActivity.class);
                intentBoard.putExtra("userId", userID);
                startActivity(intentBoard);
                break;
            case R.id.btn_photo_present:
                startActivity(new Intent(this, PresentActivity.class));
                break;
            // Viewing oneself opens LocationActivity in "me" mode; for anyone else,
            // ListUtil.isLocationOPen decides between the map and NoLocationActivity.
            case R.id.btn_photo_location: {// 查看好友所在位置
                if(user.getObjectId().equals(me.getObjectId())){
                    Intent intentloc = new Intent(this, LocationActivity.class);
                    intentloc.putExtra("location", user.getObjectId());
                    intentloc.putExtra("from", "me");
                    startAnimActivity(intentloc);
                }else {
                    if (utils.isLocationOPen(user)) {
                        Intent intentloc = new Intent(this, LocationActivity.class);
                        intentloc.putExtra("location", user.getObjectId());
                        intentloc.putExtra("from", "other");
                        startAnimActivity(intentloc);
                    } else {

                        Intent intentloc = new Intent(this, NoLocationActivity.class);
                        intentloc.putExtra("userId", user.getObjectId());
                        startActivity(intentloc);
                    }
                }
                break;
            }
            // Copies avatar, nick and id into a Friend for ChatActivity, then opens a private Bmob
            // IM conversation; the chat starts and this page finishes only when the conversation
            // callback reports no error, otherwise nothing happens.
            case R.id.btn_photo_chat:
                final Intent intentchat = new Intent(this, ChatActivity.class);
                final Friend userChat = new Friend();
                if (null != user.getAvatar()) {
                    userChat.setAvatar(user.getAvatar());
                }
                userChat.setNick(user.getNick());
                userChat.setObjectId(user.getObjectId());
                intentchat.putExtra("user", userChat);
                String name;
                if (utils.isRealName(userChat.getFriendObjectId())) {
                    name = utils.getRealName(userChat.getFriendObjectId());
                } else {
                    name = userChat.getNick();
                }
                BmobIMUserInfo info = new BmobIMUserInfo(user.getObjectId(),
                        name, user.getAvatar());
                BmobIM.getInstance().startPrivateConversation(info, new ConversationListener() {

                    @Override
                    public void done(BmobIMConversation c, BmobException e) {
                        if (e == null) {
                            intentchat.putExtra("c", c);
                            startAnimActivity(intentchat);
                            finish();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void addloveOrHate(final int loh){
        final LoveHate love = new LoveHate();
        love.setToId(userID);
        love.setFromId(me.getObjectId());
        // Day number since the epoch in UTC, from integer division by the milliseconds in a day:
        // 1,700,000,000,000 ms gives 19675.
        love.setDay(System.currentTimeMillis() / 86400000L);
        switch (loh){
            case LOVE:
                love.setLoH(LoveHate.LOVEME);
                break;
            case HATE:
                love.setLoH(LoveHate.HATEME);
                break;
            default:
                break;
        }
        BmobQuery<LoveHate> query1 = new BmobQuery<LoveHate>();
        query1.addWhereEqualTo("toId", userID);
        BmobQuery<LoveHate> query2 = new BmobQuery<LoveHate>();
        query2.addWhereEqualTo("fromId", me.getObjectId());
        List<BmobQuery<LoveHate>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query2);

        // Finds every vote this user gave to userID; ordering by "-day" puts the latest first,
        // which is the record the weekly check looks at.
        BmobQuery<LoveHate> query4 = new BmobQuery<LoveHate>();
        query4.and(queries);
        query4.setLimit(1000);
        query4.order("-day");
        query4.findObjects(this, new FindListener<LoveHate>() {
            @Override
            public void onSuccess(List<LoveHate> loveHates) {
                long time = System.currentTimeMillis() / 86400000L;
                if(loveHates != null && loveHates.size() > 0) {
                    // A new vote needs a gap of more than 7 day numbers, so a vote stored on day
                    // 19675 allows the next one from day 19683. Only the first returned record, the
                    // latest vote, is compared. Love and hate share this limit because the query
                    // filters on toId and fromId only.
                    if ((time - loveHates.get(0).getDay()) > 7) {
                        addLove(love, loh);
                    } else {
                        ShowToast("一周之内只能点一次哦");
                    }
                }else {
                    addLove(love, loh);
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });

    }

    /**
     * Saves the prepared record, then reruns the matching count query and plays the shared
     * animation on the matching icon; on failure only a toast is shown and the counts are left as
     * they were.
     */
    private void addLove(LoveHate love , final int loh){
        love.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                switch (loh){
                    case LOVE:
                        loveCount();
                        iv_photo_love.startAnimation(animation);
                        break;
                    case HATE:
                        hateCount();
                        iv_photo_hate.startAnimation(animation);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int i, String s) {
                ShowToast("网络不太好哟");
            }
        });
    }

    /**
     * Fetches the target again by userID and sends the request message; the progress is hidden
     * once sending has been started, not when the send callback reports back.
     */
    private void addFriend(){
        final ProgressBlackSmile progress = new ProgressBlackSmile(this , "正在添加好友...");
        progress.showProgress();
        BmobQuery<User> query = new BmobQuery<>();
        query.getObject(this , userID , new GetListener<User>() {
            @Override
            public void onSuccess(User user) {
                // The avatar in the info comes from the already loaded user field, while id and
                // name come from the freshly fetched object.
                BmobIMUserInfo info = new BmobIMUserInfo(user.getObjectId(),
                        user.getUsername(), PhotoActivity.this.user.getAvatar());
                sendAddFriendMessage(info);
                progress.hideProgress();
            }

            @Override
            public void onFailure(int i, String s) {
                progress.hideProgress();
                ShowToast("添加好友失败");
            }
        });

    }

    /**
     * Starts a transient private conversation (second argument true), wraps it for sending and
     * attaches the sender's name, avatar and uid in the extra map so the receiver can show who
     * asked; the result is reported only by toast.
     */
    private void sendAddFriendMessage(BmobIMUserInfo info) {
        //启动一个暂态会话
        BmobIMConversation c = BmobIM.getInstance().startPrivateConversation(info, true, null);
        //根据会话获取conversation实例
        BmobIMConversation conversation = BmobIMConversation.obtain(BmobIMClient.getInstance(), c);
        //组装消息
        AddFriendMessage msg = new AddFriendMessage();
        User currentUser = BmobUser.getCurrentUser(this, User.class);
        msg.setContent("很高兴认识你，可以加个好友吗?");
        Map<String, Object> map = new HashMap<>();
        map.put("name", currentUser.getUsername());//发送者姓名，这里指当前用户名字
        map.put("avatar", currentUser.getAvatar());//发送者的头像
        map.put("uid", currentUser.getObjectId());//发送者的uid
        msg.setExtraMap(map);
        conversation.sendMessage(msg, new MessageSendListener() {

            @Override
            public void done(BmobIMMessage msg, BmobException e) {
                if (e == null) {//发送成功
                    ShowToast("好友请求发送成功，等待验证");
                } else {//发送失败
                    ShowToast("发送失败:" + e.getMessage());
                }
            }

        });
    }

    /**
     * 初始化TopBar 对不同用户做不同显示
     */
    private void initTopBar() {// 对不同用户做不同显示
        // Called from initOtherData after topStr is set; "unknown" adds a bowl button, "me" shows
        // a fixed "MyWorld" title with a reply button opening MyReplyActivity, and every other
        // value shows only the title.
        if (from.equals("unknown")) {
            initTopBarForBoth(topStr,
                    R.drawable.photo_right_bowl_selector,
                    new HeaderLayout.onRightImageButtonClickListener() {
                        @Override
                        public void onClick() {
                            updateBowl();
                        }
                    });
        } else if (from.equals("me")) {
            initTopBarForRightText("MyWorld" , "回复", new HeaderLayout.onRightImageButtonClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(PhotoActivity.this , MyReplyActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            initTopBarForLeft(topStr);
        }
    }

    private void initMeData() {
        // initOtherData fetches by userID, so the profile shown here is the one the userID extra
        // names.
        initOtherData(me.getUsername());
    }

    /**
     * 添加到碗里
     */
    private void updateBowl() {
        // ListUtil.checkList on me's stored list rejects a user already in the bowl; otherwise
        // user is appended to listBowl and me is updated on the server, with a toast only on
        // success.
        if(me.getBowlUser() != null && ListUtil.checkList(me.getBowlUser(),user)){
            ShowToast("好友已经在碗里了");
        }else {
            listBowl.add(user);
            me.setBowlUser(listBowl);
            me.update(this, new UpdateListener() {
                @Override
                public void onSuccess() {
                    CenterToast.bowlToast(PhotoActivity.this);
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
        }
    }

    /**
     * Loads the profile by userID behind a progress dialog, then fills the banner, title, avatar,
     * grid and top bar from it and enables the buttons.
     */
    private void initOtherData(String name) {
        final ProgressBlack progress = new ProgressBlack(this, "加载中...");
        progress.showProgress();
        BmobQuery<User> query = new BmobQuery<>();
        query.getObject(this, userID, new GetListener<User>() {

            @Override
            public void onSuccess(User queryUser) {
                progress.hideProgress();
                if (queryUser != null) {
                    user = queryUser;
                    // The server's updatedAt text is parsed with the given pattern and turned into
                    // a relative description for the banner.
                    long time = TimeUtil.stringToLong(user.getUpdatedAt() ,
                            "yyyy-MM-dd HH:mm:ss");
                    String timeUp = TimeUtil.getDescriptionTimeFromTimestamp(time);
                    // The distance banner shows only when both users have a stored location.
                    if (user.getLocation() != null && me.getLocation() != null) {
                        tv_toptoast_loc.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(PhotoActivity.this, R.anim.scale_top_in);
                        tv_toptoast_loc.startAnimation(animation);

                        LatLng latUser = new LatLng(user.getLocation().getLatitude(), user.getLocation().getLongitude());
                        LatLng latMe = new LatLng(me.getLocation().getLatitude(), me.getLocation().getLongitude());
                        // DistanceUtil gives metres, so dividing by 1000 yields kilometres
                        // formatted to two decimals, e.g. 2345.6 m shows as "2.35km"; 1000 km and
                        // above shows the fixed "大于1000km" text.
                        double distance = DistanceUtil.getDistance(latUser, latMe) / 1000;
                        DecimalFormat df = new DecimalFormat("######0.00");
                        if (distance < 1000) {
                            tv_toptoast_loc.setText("你们的距离：" + df.format(distance) + "km,更新时间: " + timeUp);
                        } else {
                            tv_toptoast_loc.setText("你们的距离：大于1000km" + "更新时间: " + timeUp);
                        }

                        // The banner is shown through ShowTopToast for 3000 ms.
                        ShowTopToast toast = new ShowTopToast(PhotoActivity.this, tv_toptoast_loc, 3000L);
                        toast.startToast();
                    }

                    // Same naming rule as elsewhere: a locally stored real name wins over the
                    // nick.
                    if (utils.isRealName(user.getObjectId())) {
                        topStr = utils.getRealName(user.getObjectId());
                    } else {
                        topStr = user.getNick();
                    }
                    // A user without photos gets an empty list, so the size check, add and remove
                    // calls later have a list to work on.
                    if(user.getPhoto() != null)
                        list = user.getPhoto();
                    else {
                        list = new ArrayList<>() ;
                    }
                    updateUser(user);
                    initTopBar();
                } else {
                    ShowLog("onSuccess 查无此人");
                }

                // Enabled after any successful response, including the null-user case that only
                // logs.
                iv_photo_head.setClickable(true);
                btn_photo_chat.setClickable(true);
                btn_photo_location.setClickable(true);
                btn_photo_discuss.setClickable(true);

            }

            @Override
            public void onFailure(int arg0, String arg1) {
                // On failure the progress is hidden and the buttons stay unclickable.
                ShowToast("您的网络不太好唉");
                progress.hideProgress();
            }
        });
    }

    /**
     * 更新用户界面
     */
    private void updateUser(User user) {
        // Shows the avatar and rebuilds the grid adapter around list, the same instance the add
        // and delete paths change.
        refreshAvatar(user.getAvatar());
        adapter = new PhotoGridAdpter(this , list);
        gv_photo.setAdapter(adapter);

    }

    /**
     * 刷新头像
     */
    private void refreshAvatar(String avatar) {
        // A null or empty avatar URL falls back to the bundled header drawable.
        if (avatar != null && !avatar.equals("")) {
            ImageLoaderUtils.loadNetImage(this, iv_photo_head, avatar);
        } else {
            iv_photo_head.setImageResource(R.drawable.location_header);
        }
    }

    /**
     * Both choices use NOCROP, so the gallery returns under request 5 and the camera under request
     * 4, and neither goes through the crop screen; the custom view is set after show.
     */
    private void showWhichDialog(){
        final Dialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_photo, null);
        tvPicture = (TextView) view.findViewById(R.id.tv_photo_picture);
        tvCamera = (TextView) view.findViewById(R.id.tv_photo_camera);

        tvPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localPhoto(NOCROP);
                dialog.dismiss();
            }
        });
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 拍照
                takePhoto(NOCROP);
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * 照相获取图片
     */
    private void takePhoto(int crop) {
        // The avatar directory is created and filePath set on either branch, but only the CROP
        // branch hands that timestamp-named file to the camera, under request 1.
        File dir = new File(BmobConstants.MyAvatarDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // 原图
        File file = new File(dir, new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
        filePath = file.getAbsolutePath();// 保存文件的绝对路径
        Uri imageUri = Uri.fromFile(file);

        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        switch (crop) {
            case CROP:
                startActivityForResult(intent, 1);
                break;
            case NOCROP:
                Date date = new Date(System.currentTimeMillis());
                // dateTime is kept in a field because onActivityResult rebuilds the same cache
                // path from it to find the captured image.
                dateTime =  date.getTime() + "";
                File f = new File(
                        CacheUtils.getCacheDirectory(this, true, "pic")
                                + dateTime);
                // 如果此文件存在则删除
                if (f.exists()) {
                    f.delete();
                }
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 将File对象转换为Uri并启动照相程序
                Uri uri = Uri.fromFile(f);
                Log.e("uri", uri + "");
                Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
                camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(camera, NOCROP);
                break;

            default:
                break;
        }
    }

    /**
     * 选择图库图片
     */
    private void localPhoto(int crop) {
        // Picks one image from external media; CROP returns under request 2 and NOCROP under
        // request 5.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        switch (crop) {
            case CROP:
                startActivityForResult(intent, 2);
                break;
            case NOCROP:
                startActivityForResult(intent, 5);
                break;
            default:
                break;
        }

    }

    /**
     * 启动图片裁剪或选择
     */
    private void startImageAction(Uri uri, int outputX, int outputY,
                                  int requestCode, boolean isCrop) {
        Intent intent = null;
        if (isCrop) {// 是否是裁剪
            intent = new Intent("com.android.camera.action.CROP");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Millisecond timestamp naming the NOCROP camera file, shared between takePhoto and
     * onActivityResult.
     */
    String dateTime;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This local CompressBitmapUtils hides the ListUtil field of the same name for the rest of
        // the method.
        CompressBitmapUtils utils = new CompressBitmapUtils();
        switch (requestCode) {
            // Crop flow after the camera: storage must be mounted, the photo's rotation is read
            // from its file into degree, and a 200 by 200 crop is started with request code CROP.
            case 1: // 拍照
                if (resultCode == RESULT_OK) {
                    String sdStatus = Environment.getExternalStorageState();
                    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        ShowToast("SD不可用");
                        return;
                    }

                    isFromCamera = true;
                    File file = new File(filePath);
                    degree = PhotoUtil.readPictureDegree(file.getAbsolutePath());
                    Log.i("life", "拍照后的角度：" + degree);
                    startImageAction(Uri.fromFile(file), 200, 200, CROP, true);

                }
                break;
            // Crop flow after the gallery: only a non-null result with RESULT_OK on mounted
            // storage starts the 200 by 200 crop.
            case 2: // 读取相册图片
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        String sdStatus = Environment.getExternalStorageState();
                        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                            ShowToast("SD不可用");
                            return;
                        }
                        isFromCamera = false;
                        startImageAction(data.getData(), 200, 200, CROP, true);
                    } else {
                        ShowToast("照片获取失败");
                    }
                }
                break;
            // Rebuilds the cache path from dateTime; when the camera wrote the file, it is
            // compressed, saved to a new path in targeturl and uploaded.
            case NOCROP: //拍照
                if (resultCode != RESULT_OK) {
                    break;
                }
                String files = CacheUtils.getCacheDirectory(this, true, "pic")
                        + dateTime;
                File file = new File(files);
                if (file.exists()) {
                    Bitmap bitmap = utils.compressImageFromFile(files);
                    targeturl = utils.saveToSdCard(bitmap , this);
                    uploadPhoto();
                } else {
                    ShowToast("找不到文件路径");
                }
                break;
            case 5: //从图库获取
                if (data != null) {
                    String picPath = null;
                    // Each row overwrites picPath, so the last row's path is used; a single picked
                    // image yields one row.
                    Uri originalUri = data.getData();
                    Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
                    if(cursor.moveToFirst()) {
                        do {
                            // compressImageFromFile reads from a path, which only the DATA column
                            // holds; a provider without it gives no path.
                            int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            picPath = idx < 0 ? null : cursor.getString(idx);
                        } while(cursor.moveToNext());
                    }
                    if (picPath == null) {
                        ShowToast("图片获取失败");
                        break;
                    }
                    Bitmap bitmap = utils.compressImageFromFile(picPath);
                    targeturl = utils.saveToSdCard(bitmap , this);
                    uploadPhoto();

                }
                break;
            // SetMyInfoActivity returns the new avatar URL under "result"; it is shown here and
            // passed on as this activity's own result. The case has no break and runs into
            // default, which only breaks.
            case 13:
                if (resultCode == RESULT_OK) {
                    ImageLoaderUtils.loadNetImage(this, iv_photo_head, data.getStringExtra("result"));
                    Intent intent = new Intent();
                    intent.putExtra("result", data.getStringExtra("result"));
                    setResult(RESULT_OK,intent);
                }
            default:
                break;
        }
    }

    /**
     * Uploads the file at targeturl behind a progress dialog; on success the file URL is resolved
     * through mApplication and handed to updatePhotoUrl, which saves it on the user.
     */
    private void uploadPhoto(){
        final BmobFile figureFile = new BmobFile(new File(targeturl));
        final ProgressBlackSmile progress = new ProgressBlackSmile(this ,"上传中...");
        progress.showProgress();
        figureFile.upload(this, new UploadFileListener() {
            @Override
            public void onSuccess() {
                ShowToast("上传成功！");
                String url = figureFile.getFileUrl(mApplication);
                updatePhotoUrl(url);
                progress.hideProgress();
            }

            @Override
            public void onProgress(Integer value) {

            }

            @Override
            public void onFailure(int i, String s) {
                progress.hideProgress();
                ShowToast("网络不给力，上传图片失败");
            }
        });
    }

    /**
     * Appends the URL to list, stores the list on a freshly read current user and updates it on
     * the server; on success the grid adapter is rebuilt so the new photo shows.
     */
    private void updatePhotoUrl(String url){
        User user = BmobUser.getCurrentUser(this , User.class);
        list.add(url);
        user.setPhoto(list);
        user.update(this ,new UpdateListener() {
            @Override
            public void onSuccess() {
                ShowToast("上传成功！");
                adapter = new PhotoGridAdpter(PhotoActivity.this , list);
                gv_photo.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int i, String msg) {
                ShowToast("上传失败：" + msg);
            }
        });
    }

    /**
     * Registered only on the "me" path; returning true consumes the press so no item click
     * follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        showDeleteDialog(position);
        return true;
    }

    private void showDeleteDialog(final int position){
        DialogTips dialog = new DialogTips(this ,"删除",
                "删除此照片","确定" , true , true);
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deletePhoto(position);
            }
        });
        dialog.show();

    }

    /**
     * The grid position matches the list index because the adapter is built from list; the
     * shortened list is written through me and the grid is rebuilt on success.
     */
    private void deletePhoto(int position){
        list.remove(position);
        me.setPhoto(list);
        me.update(this ,new UpdateListener() {
            @Override
            public void onSuccess() {
                ShowToast("删除照片成功！");
                adapter = new PhotoGridAdpter(PhotoActivity.this , list);
                gv_photo.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int i, String msg) {
                ShowToast("上传失败：" + msg);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Passes the whole photo list and the tapped position so the browser opens at the
            // chosen image.
            Intent intent = new Intent(this ,ImageBrowserActivity.class);
            intent.putStringArrayListExtra("photos", (ArrayList<String>)list);
            intent.putExtra("position", position);
            startActivity(intent);
    }
}

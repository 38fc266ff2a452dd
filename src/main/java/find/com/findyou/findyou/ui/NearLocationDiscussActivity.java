/*
 * Shows one location-wall post, passed in through Intent extras, with the replies to it, and lets
 * the current user add or delete replies. onCreate copies the extras into fields, then initView
 * fills the header views, wires the photo grid and reply list, and ends with initData, which loads
 * up to 100 replies for discussId, newest first, into locList. Sending saves a LocReply, then
 * reloads the list and runs updateCount, which fetches the post and hands its count and
 * coordinates to the handler so the post can be written back with the count plus one. locList is
 * shared by the list adapter, the floor number of new replies and the position-based delete.
 */
package find.com.findyou.findyou.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.LocDiscussGridAdpter;
import find.com.findyou.findyou.adapter.LocRelpyAdapter;
import find.com.findyou.findyou.data.LocDiscuss;
import find.com.findyou.findyou.data.LocReply;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.CommonUtils;
import find.com.findyou.findyou.util.FaceTextUtils;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.TimeUtil;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.ProgressBlackSmile;
import find.com.findyou.findyou.view.XCRoundImageView;
import find.com.findyou.findyou.view.dialog.DialogLocDiscussList;
import find.com.findyou.findyou.view.xlist.ScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置墙回复
 */
@SuppressLint("HandlerLeak")
public class NearLocationDiscussActivity extends ActivityBaseBottom implements
        View.OnClickListener {
    /**
     * Message what value for the handler message that carries a freshly fetched post's count and
     * coordinates.
     */
    private static final int CHANGECOUNT = 1;
    private User me;
    /**
     * Object id of the post's author; a new reply is addressed to it whenever the edit box carries
     * no tag.
     */
    private String userId = "";
    /**
     * Object id of the post; every reply query, reply save, count fetch and count update here is
     * keyed by it.
     */
    private String discussId = "";
    private XCRoundImageView iv_location_reply_avatar;
    private TextView tv_location_reply_name;
    private TextView tv_location_reply_time;
    private TextView tv_location_reply_content;
    private GridView gv_location_reply_photo;
    private Button btn_discuss_send;
    private String content = "";
    private String name = "";
    private String time = "";
    private String avatar = "";
    /**
     * Photo URLs of the post, shared by the grid adapter and the image browser intent.
     */
    private List<String> list;
    private LocDiscussGridAdpter adapter;
    /**
     * Replies currently shown; shared by locAdapter, the floor number in sendMessage and the
     * position-based removal in deleteDis.
     */
    private List<LocReply> locList;
    private LocRelpyAdapter locAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationnextreply);
        me = BmobUser.getCurrentUser(this, User.class);
        userId = getIntent().getStringExtra("userID");
        time = getIntent().getStringExtra("time");
        content = getIntent().getStringExtra("content");
        name = getIntent().getStringExtra("name");
        discussId = getIntent().getStringExtra("discussId");
        avatar = getIntent().getStringExtra("avatar");
        list = new ArrayList<String>();
        // The photos extra is optional; when absent, list stays empty and the grid shows nothing.
        if (getIntent().getStringArrayListExtra("photos") != null) {
            list.addAll(getIntent().getStringArrayListExtra("photos"));
        }
        // initBottomView is called before initView, which passes edit_discuss_comment to the reply
        // adapter.
        initTopBarForLeft("回复");
        initBottomView();
        initView();
    }

    private void initView() {
        iv_location_reply_avatar = (XCRoundImageView) findViewById(R.id.iv_location_reply_avatar);
        tv_location_reply_name = (TextView) findViewById(R.id.tv_location_reply_name);
        tv_location_reply_time = (TextView) findViewById(R.id.tv_location_reply_time);
        tv_location_reply_content = (TextView) findViewById(R.id.tv_location_reply_content);
        gv_location_reply_photo = (GridView) findViewById(R.id.gv_location_reply_photo);
        near_sl_discuss = (ScrollListView) findViewById(R.id.near_sl_discuss);
        btn_discuss_send = (Button) findViewById(R.id.btn_discuss_send);
        btn_discuss_send.setOnClickListener(this);
        near_sl_discuss
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, final int position, long id) {
                        // The reply is taken from the adapter at the pressed position, and that
                        // same position is later used to remove it from locList.
                        final LocReply reply = (LocReply) parent.getAdapter()
                                .getItem(position);
                        DialogLocDiscussList dialog = new DialogLocDiscussList(
                                NearLocationDiscussActivity.this) {

                            @Override
                            protected void onDialogEnterListener() {

                            }

                            @Override
                            protected void onDialogDeleteListener() {
                                deleteDis(reply.getObjectId(), position);
                            }
                        };

                        // Mode 2 is passed when the reply's author id matches the current user's
                        // object id, mode 1 for anyone else's reply.
                        if (reply.getUserId().equals(me.getObjectId())) {
                            dialog.showDialogLocReply(reply.getContent(), 2);
                        } else {
                            dialog.showDialogLocReply(reply.getContent(), 1);
                        }
                        return true;
                    }
                });
        gv_location_reply_photo.setOnItemClickListener(gridListener);
        tv_location_reply_name.setText(name);
        // The time extra must match the yyyy-MM-dd HH:mm:ss pattern; it is parsed to milliseconds
        // and then turned into a descriptive text by TimeUtil.
        long timeMillis = TimeUtil.stringToLong(time, "yyyy-MM-dd HH:mm:ss");
        String timeStr = TimeUtil.getDescriptionTimeFromTimestamp(timeMillis);
        tv_location_reply_time.setText(timeStr);
        tv_location_reply_content.setText(FaceTextUtils.toSpannableString(this, content));
        // A null or empty avatar URL falls back to the bundled head drawable instead of a network
        // load.
        if (avatar == null || avatar.equals("")) {
            iv_location_reply_avatar.setImageResource(R.drawable.head);
        } else {
            ImageLoaderUtils.loadNetImage(this, iv_location_reply_avatar,
                    avatar);
        }
        adapter = new LocDiscussGridAdpter(this, list);
        gv_location_reply_photo.setAdapter(adapter);
        locList = new ArrayList<LocReply>();
        // The reply adapter is given this activity as its click listener and the edit box itself,
        // so it can act on the reply input.
        locAdapter = new LocRelpyAdapter(this, locList, this,
                edit_discuss_comment);
        near_sl_discuss.setAdapter(locAdapter);
        // initData runs last, after locList and locAdapter exist, because its callback fills them.
        initData();
    }

    private void initData() {
        BmobQuery<LocReply> query = new BmobQuery<LocReply>();
        query.addWhereEqualTo("discussId", discussId);
        // "-createdAt" sorts newest first, and the limit caps one load at 100 replies, so older
        // ones beyond that are not shown.
        query.order("-createdAt");
        query.setLimit(100);
        query.findObjects(this, new FindListener<LocReply>() {
            @Override
            public void onSuccess(List<LocReply> arg0) {
                // The condition reduces to a non-null, non-empty list; an empty or null result
                // goes to failLoad and leaves locList as it was.
                if (arg0 != null
                        && (arg0 == null || arg0.size() >= 1)) {
                    finishLoad();
                    // Clearing before addAll replaces the list rather than appending, so each
                    // reload after a send shows every reply once.
                    locList.clear();
                    locList.addAll(arg0);
                    locAdapter.notifyDataSetChanged();
                } else {
                    failLoad();
                }
            }

            @Override
            public void onError(int arg0, String arg1) {
                failLoad();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The emoticon button opens the panel and, through showEditState(true), hides the soft
            // keyboard.
            case R.id.btn_discuss_emo:
                showEditState(true);
                layout_discuss_emo.setVisibility(View.VISIBLE);
                break;
            case R.id.edit_discuss_comment:
                if (layout_discuss_emo.getVisibility() == View.VISIBLE) {
                    layout_discuss_emo.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_discuss_send:
                String msg = edit_discuss_comment.getText().toString();
                // Only an exactly empty text is rejected; whitespace-only text passes, and the
                // network check comes after it.
                if (msg.equals("")) {
                    ShowToast("请输入发送消息!");
                    return;
                }
                boolean isNetConnected = CommonUtils
                        .isNetworkAvailable(NearLocationDiscussActivity.this);
                if (!isNetConnected) {
                    ShowToast(R.string.network_tips);
                    return;
                }
                // The text and tag are cleared right after the save starts, whatever its outcome.
                sendMessage(msg);
                edit_discuss_comment.setText("");
                edit_discuss_comment.setTag(null);
                hideSoftInputView();
                break;
            default:
                break;
        }

    }

    private void sendMessage(String msg) {
        LocReply reply = new LocReply();
        reply.setContent(msg);
        // A non-null tag is cast to String and used as the reply's target id; otherwise the reply
        // goes to the post's author.
        if(edit_discuss_comment.getTag()!=null){
            reply.setToId((String) edit_discuss_comment.getTag());
            System.out.println(edit_discuss_comment.getTag());
        }else{
            reply.setToId(userId);
        }

        reply.setUserId(me.getObjectId());
        reply.setUserName(me.getUsername());
        reply.setDiscussId(discussId);
        reply.setAvatar(me.getAvatar());
        // Floor number is the count of replies currently loaded plus one; for example, with 4
        // replies shown the new one gets floor 5.
        reply.setLou(locList.size() + 1);
        // The nick falls back to the username when the user has no nick.
        if (me.getNick() != null) {
            reply.setNick(me.getNick());
        } else {
            reply.setNick(me.getUsername());
        }
        final ProgressBlackSmile progress = new ProgressBlackSmile(NearLocationDiscussActivity.this, "发送中...");
        progress.showProgress();
        reply.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                ShowToast("发送成功");
                progress.hideProgress();
                // initData reloads the list so the new reply appears, and updateCount starts
                // separately to bump the post's counter.
                initData();
                updateCount();
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                ShowToast("网络不太好哟");
                progress.hideProgress();

            }
        });
    }

    /**
     * Fetches the post by discussId and forwards its count and coordinates to the handler; a
     * failed fetch does nothing, so the counter is not bumped.
     */
    private void updateCount() {
        BmobQuery<LocDiscuss> query = new BmobQuery<LocDiscuss>();

        query.getObject(NearLocationDiscussActivity.this, discussId,
                new GetListener<LocDiscuss>() {
                    @Override
                    public void onSuccess(LocDiscuss arg0) {
                        // The count travels in arg1 and the coordinates in the Bundle, all read
                        // back in handleMessage under CHANGECOUNT.
                        Message msg = new Message();
                        msg.arg1 = arg0.getCount();
                        Bundle bundle = new Bundle();
                        bundle.putDouble("latitude", arg0.getLatitude());
                        bundle.putDouble("longitude", arg0.getLongitude());
                        msg.setData(bundle);
                        msg.what = CHANGECOUNT;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int arg0, String arg1) {
                    }
                });
    }

    /**
     * Created with no Looper argument as a field initializer, so it runs on the thread that
     * constructs the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGECOUNT:
                    // A fresh LocDiscuss holding only these fields is updated by discussId;
                    // coordinates are copied from the fetched post and the count is the fetched
                    // value plus one, e.g. 7 becomes 8.
                    LocDiscuss discuss = new LocDiscuss();
                    discuss.setLatitude(msg.getData().getDouble("latitude"));
                    discuss.setLongitude(msg.getData().getDouble("longitude"));
                    discuss.setCount(msg.arg1 + 1);
                    discuss.update(NearLocationDiscussActivity.this, discussId,
                            new UpdateListener() {
                                @Override
                                public void onSuccess() {
                                    Intent intent = new Intent();
                                    // The caller only hears about the new reply if this update succeeds.
                                    setResult(RESULT_OK, intent);
                                }

                                @Override
                                public void onFailure(int arg0, String arg1) {
                                }
                            });
                    break;
            }
        }
    };

    private void showSoftInputView() {
        // The keyboard is only requested when the window's soft input state is hidden and some
        // view has focus.
        if ((getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                && (getCurrentFocus() != null)) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(edit_discuss_comment, 0);
        }
    }

    /**
     * Shows and focuses the edit box, then either opens the emoticon panel with the keyboard
     * hidden or asks for the keyboard.
     */
    private void showEditState(boolean isEmo) {
        edit_discuss_comment.setVisibility(View.VISIBLE);
        edit_discuss_comment.requestFocus();
        if (isEmo) {
            layout_discuss_emo.setVisibility(View.VISIBLE);
            hideSoftInputView();
        } else {
            showSoftInputView();
        }
    }

    AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Opens the image browser with every photo of the post and the clicked index; the cast
            // holds because list is created as an ArrayList in onCreate.
            Intent intent = new Intent(NearLocationDiscussActivity.this,
                    ImageBrowserActivity.class);
            intent.putStringArrayListExtra(
                    "photos",
                    (ArrayList<String>) list);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A RESULT_OK result for request code 11 reloads the replies from the server.
                case 11:
                    initData();
                    break;
            }
        }
    }

    private void deleteDis(String id, final int position) {
        final ProgressBlack progress = new ProgressBlack(
                NearLocationDiscussActivity.this, "删除中...");
        progress.showProgress();
        // Deletion needs only the object id, so a bare LocReply with that id is used.
        LocReply reply = new LocReply();
        reply.setObjectId(id);
        reply.delete(this, new DeleteListener() {
            @Override
            public void onSuccess() {
                progress.hideProgress();
                ShowToast(getString(R.string.delete_sucess));
                // The row is removed by its saved position only after the server delete succeeds;
                // on failure locList is left unchanged.
                locList.remove(position);
                locAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                progress.hideProgress();
                ShowToast(getString(R.string.delete_fail));
            }
        });
    }

}

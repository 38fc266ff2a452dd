/*
 * Shows one lost-item post handed in through Intent extras (text, phone, author, time, avatar,
 * photos) and manages its reply thread against the Bmob backend. onCreate reads the extras and the
 * current user, then initView wires the views, which ends by calling initDiscuss to fetch up to
 * 100 replies for the post id into discussList. Sending a reply saves a NearLostReply, appends it
 * locally, then recounts replies on the server and writes that count back onto the NearLost
 * record. A long press on a reply opens a dialog whose delete action removes the reply on the
 * server and then from discussList by position.
 */
package find.com.findyou.findyou.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.LocDiscussGridAdpter;
import find.com.findyou.findyou.adapter.NearLostDiscussAdapter;
import find.com.findyou.findyou.data.NearLost;
import find.com.findyou.findyou.data.NearLostReply;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.ImageLoaderUtils;
import find.com.findyou.findyou.util.TimeUtil;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.ProgressBlackSmile;
import find.com.findyou.findyou.view.dialog.DialogLocDiscussList;
import find.com.findyou.findyou.view.xlist.ScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增评论界面、接受新增数量回调
 */
public class NearLostDiscussActivity extends ActivityBaseBottom {
    private TextView nearLost_tv_content, nearLost_tv_price, nearLost_tv_phone, tv_nearLost_reply_name, tv_nearLost_reply_time;
    /**
     * Every String here is copied from an Intent extra in onCreate; id is the NearLost objectId,
     * used both as the reply query key and as the record whose count is updated.
     */
    private String content, id, phoneStr, name, time, avatar;
    /**
     * Backing list shared with adapterDiscuss; it is filled by initDiscuss, appended by
     * sendDiscuss and shrunk by deleteDiscuss, each followed by notifyDataSetChanged.
     */
    private List<NearLostReply> discussList;
    private GridView nearLost_gv_photo;
    private LinearLayout nearLost_ll_phone;
    private NearLostDiscussAdapter adapterDiscuss;
    private LocDiscussGridAdpter gridAdapter;
    private List<String> photoList;
    private User me;
    private ImageView iv_nearLost_reply_avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearolddiscuss);
        content = getIntent().getStringExtra("content");
        id = getIntent().getStringExtra("discussId");
        phoneStr = getIntent().getStringExtra("phone");
        name = getIntent().getStringExtra("name");
        time = getIntent().getStringExtra("time");
        avatar = getIntent().getStringExtra("avatar");
        photoList = new ArrayList<>();
        // addAll throws if the caller sent no "photos" extra, so every launching Intent must
        // include that list, even when it is empty.
        photoList.addAll(getIntent().getStringArrayListExtra("photos"));
        // The signed-in user; later code dereferences it without a null check, so this screen
        // expects a logged-in user.
        me = BmobUser.getCurrentUser(this, User.class);
        discussList = new ArrayList<>();
        initTopBarForLeft("评论详情");
        // initBottomView runs before initView because initView uses edit_discuss_comment and
        // btn_discuss_send, which come from the bottom bar of ActivityBaseBottom.
        initBottomView();
        initView();
    }

    private void initView() {
        tv_nearLost_reply_name = (TextView) findViewById(R.id.tv_nearold_reply_name);
        tv_nearLost_reply_name.setText(name);
        tv_nearLost_reply_time = (TextView) findViewById(R.id.tv_nearold_reply_time);
        // The time extra is parsed with the "yyyy-MM-dd HH:mm:ss" pattern into milliseconds, and
        // then shown as a description relative to that timestamp.
        long timeMillis = TimeUtil.stringToLong(String.valueOf(time), "yyyy-MM-dd HH:mm:ss");
        tv_nearLost_reply_time.setText(TimeUtil.getDescriptionTimeFromTimestamp(timeMillis));
        tv_nearLost_reply_name = (TextView) findViewById(R.id.tv_nearold_reply_name);
        nearLost_gv_photo = (GridView) findViewById(R.id.nearold_gv_photo);
        nearLost_tv_content = (TextView) findViewById(R.id.nearold_tv_content);
        nearLost_tv_price = (TextView) findViewById(R.id.nearold_tv_price);
        nearLost_tv_price.setVisibility(View.GONE);
        nearLost_tv_phone = (TextView) findViewById(R.id.nearold_tv_phone);
        nearLost_ll_phone = (LinearLayout) findViewById(R.id.nearold_ll_phone);
        nearLost_tv_phone.setText(phoneStr);
        near_sl_discuss = (ScrollListView) findViewById(R.id.near_sl_discuss);
        iv_nearLost_reply_avatar = (ImageView) findViewById(R.id.iv_nearold_reply_avatar);
        // With no avatar URL, a null one or the empty string, the bundled head drawable is shown
        // instead of a network image.
        if (avatar != null && !avatar.equals("")) {
            ImageLoaderUtils.loadNetImage(this, iv_nearLost_reply_avatar, avatar);
        } else {
            iv_nearLost_reply_avatar.setImageResource(R.drawable.head);
        }
        gridAdapter = new LocDiscussGridAdpter(this, photoList);

        // Hides the phone row only when the extra is the literal text "null"; a phone extra that
        // is missing entirely would throw here.
        if (phoneStr.equals("null")) {
            nearLost_ll_phone.setVisibility(View.INVISIBLE);

        }

        nearLost_gv_photo.setAdapter(gridAdapter);
        // The adapter also receives the comment input box, which lets list items interact with
        // what sendDiscuss later reads, including its tag.
        adapterDiscuss = new NearLostDiscussAdapter(this, discussList, this, edit_discuss_comment);
        near_sl_discuss.setAdapter(adapterDiscuss);
        nearLost_tv_content.setText(content);
        near_sl_discuss.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The reply is taken from the list's own adapter at the pressed position, so it is
                // the item that is on screen.
                final NearLostReply reply = (NearLostReply) parent.getAdapter().getItem(position);
                DialogLocDiscussList dialog = new DialogLocDiscussList(NearLostDiscussActivity.this) {
                    @Override
                    protected void onDialogEnterListener() {

                    }

                    @Override
                    protected void onDialogDeleteListener() {
                        deleteDiscuss(reply.getObjectId(), position);
                    }
                };
                // The dialog is shown in mode 2 when the current user wrote the reply and in mode
                // 1 otherwise; choosing delete in the dialog calls deleteDiscuss with this reply's
                // objectId and position.
                if (reply.getUserId().equals(me.getObjectId())) {
                    dialog.showDialogLocReply(reply.getContent(), 2);
                } else {
                    dialog.showDialogLocReply(reply.getContent(), 1);
                }
                return true;
            }
        });


        btn_discuss_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = edit_discuss_comment.getText().toString();
                if (TextUtils.isEmpty(msg)) {
                    ShowToast("还是说两句吧！");

                } else {
                    sendDiscuss(msg);

                }
            }
        });
        nearLost_ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call by itself.
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneStr));
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 启动新的Activity
                startActivity(phoneIntent);
            }
        });
        nearLost_gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NearLostDiscussActivity.this, ImageBrowserActivity.class);
                // The cast holds because photoList is always created as an ArrayList in onCreate;
                // the browser opens at the tapped photo's index.
                intent.putStringArrayListExtra("photos", (ArrayList<String>) photoList);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        initDiscuss();
    }

    /**
     * Deletes the reply on the server first, and removes it from discussList only on success, so a
     * failed delete leaves the list unchanged.
     */
    private void deleteDiscuss(String id, final int position) {
        final ProgressBlack progress = new ProgressBlack(this, "删除中...");
        progress.showProgress();
        NearLostReply reply = new NearLostReply();
        reply.setObjectId(id);
        reply.delete(this, new DeleteListener() {
            @Override
            public void onSuccess() {
                progress.hideProgress();
                ShowToast(R.string.delete_sucess);
                discussList.remove(position);
                adapterDiscuss.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int i, String s) {
                progress.hideProgress();
                ShowToast(getString(R.string.delete_fail));
            }
        });
    }


    private void initDiscuss() {
        BmobQuery<NearLostReply> query = new BmobQuery<>();
        // Matches replies whose "lost" field equals this post's id, and returns at most 100 of
        // them.
        query.addWhereEqualTo("lost", id);
        query.setLimit(100);
        query.findObjects(this, new FindListener<NearLostReply>() {
            @Override
            public void onSuccess(List<NearLostReply> list) {
                // A null or empty result is treated like an error, so a post with no replies ends
                // in failLoad and discussList stays empty.
                if (list == null || (list != null && list.size() < 1)) {
                    failLoad();

                    return;
                }
                finishLoad();
                discussList.addAll(list);
                adapterDiscuss.notifyDataSetChanged();

            }

            @Override
            public void onError(int i, String s) {
                failLoad();
            }
        });

    }

    private void sendDiscuss(String msg) {
        final NearLostReply discuss = new NearLostReply();
        discuss.setContent(msg);
        // A tag on the input box, when one is set, gives the id this reply answers; without it,
        // the reply is addressed to the post itself.
        if (edit_discuss_comment.getTag() != null) {
            discuss.setToId((String) edit_discuss_comment.getTag());

        } else {
            discuss.setToId(id);
        }
        discuss.setUserId(me.getObjectId());
        discuss.setNick(me.getUsername());
        discuss.setLost(id);
        discuss.setAvatar(me.getAvatar());
        // The floor number is one past the replies held locally; for example, with 3 loaded
        // replies, the new one gets 4. Because initDiscuss loads at most 100, the number stops
        // tracking the true total past that point.
        discuss.setLou(discussList.size() + 1);
        // This overwrites the username set above, so the nick that is saved is the user's
        // nickname.
        discuss.setNick(me.getNick());
        final ProgressBlackSmile progress = new ProgressBlackSmile(this, "发送中...");
        progress.showProgress();
        discuss.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                ShowToast("发送成功");
                // The saved object is appended locally rather than reloading the list, and the
                // input box is cleared only after the save succeeds.
                discussList.add(discuss);
                adapterDiscuss.notifyDataSetChanged();
                finishLoad();
                progress.hideProgress();
                findAllDiscuss();
                edit_discuss_comment.setText("");

            }

            @Override
            public void onFailure(int i, String s) {
                NearLostDiscussActivity.this.ShowToast("发送失败");
                progress.hideProgress();
            }
        });
    }

    /**
     * Counts every reply for this post on the server, with no 100-row limit, and passes the total
     * to updateThing; a failed count is ignored.
     */
    private void findAllDiscuss() {
        BmobQuery<NearLostReply> query = new BmobQuery<>();
        query.addWhereEqualTo("lost", id);
        query.count(this, NearLostReply.class, new CountListener() {
            @Override
            public void onSuccess(int i) {
                updateThing(i);

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });

    }

    // 更新评论的数量
    private void updateThing(int count) {
        // A fresh NearLost carrying only the count is updated by objectId, so the server changes
        // this field on the existing record; success and failure are both ignored.
        NearLost thing = new NearLost();
        thing.setCount(count);
        thing.update(this, id, new UpdateListener() {
            @Override
            public void onSuccess() {


            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

}

/*
 * Shows the discussions on which other users replied to the current user, found in two steps.
 * initData pages through Reply rows addressed to the user and collects their discussion ids, then
 * initDiscussList fetches every Discuss whose id is in that set and redraws the list with them.
 * Pull-to-refresh starts again from page 0, and scrolling to the bottom adds a footer and asks for
 * the page at curPage. The handler's REMOVEFOOTER message takes the footer off and detaches the
 * scroll listener, which stops load-more until a refresh attaches it again. curPage, replyList and
 * list are shared by all these callbacks.
 */
package find.com.findyou.findyou.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.DiscussAdapter;
import find.com.findyou.findyou.data.Discuss;
import find.com.findyou.findyou.data.Reply;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.view.ProgressBlack;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论我的帖子
 */
public class MyReplyActivity extends ActivityBase implements SwipeRefreshLayout.OnRefreshListener {
    private ListView lv_discuss;
    /**
     * Distinct discussion ids gathered from every reply page loaded so far; it is never cleared,
     * so each discussion query covers every id seen since the screen opened.
     */
    private List<String> replyList;
    private List<Discuss> list;
    private DiscussAdapter adapter;
    private View footer;
    private SwipeRefreshLayout lv_discuss_refrsh_container;
    private User me;
    /**
     * Replies per page; page n skips n * 15 rows.
     */
    private int limit = 15;
    /**
     * Number of reply pages loaded; a refresh sets it to 1 after reading page 0.
     */
    private int curPage = 0;
    static final int REMOVEFOOTER = 1;
    private static final int STATE_MORE = 1;
    private static final int STATE_REFRESH = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss);
        setTheme(R.style.dialog);
        me = BmobUser.getCurrentUser(this, User.class);
        replyList = new ArrayList<String>();
        new ProgressBlack(this, "努力加载中...");
        initView();
    }

    private void initView() {
        initTopBarForLeft("评To品Zu");
        footer = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        lv_discuss_refrsh_container = (SwipeRefreshLayout) findViewById(R.id.lv_discuss_refrsh_container);
        lv_discuss_refrsh_container.setOnRefreshListener(this);
        lv_discuss_refrsh_container.setColorScheme(R.color.re_color1, R.color.re_color4, R.color.re_color2, R.color.re_color3);
        lv_discuss = (ListView) findViewById(R.id.lv_discuss);
        lv_discuss.setOnScrollListener(scroller);
        list = new ArrayList<Discuss>();
        adapter = new DiscussAdapter(this, list);
        lv_discuss.setAdapter(adapter);
        // The first load uses STATE_MORE with page 0, so it skips nothing and leaves the refresh
        // spinner alone.
        initData(0, STATE_MORE);
    }

    private void initData(final int page, final int actionType) {
        BmobQuery<Reply> query = new BmobQuery<Reply>();
        query.addWhereEqualTo("toId", me.getObjectId());
        query.order("-createdAt");
        query.setLimit(limit);
        // A refresh always reads from the start, so skip is set only for load-more; page 2, for
        // example, skips 30 replies.
        if (actionType == STATE_MORE) {
            query.setSkip(limit * page);
        }
        query.findObjects(this, new FindListener<Reply>() {
            @Override
            public void onSuccess(List<Reply> replies) {
                // Incremented before the refresh check so that a load-more advances the page; a
                // refresh then overwrites it with 1 because it has just read page 0.
                curPage++;
                if (actionType == STATE_REFRESH) {
                    curPage = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                if (replies == null || (replies != null && replies.size() == 0)) {
                    if (actionType == STATE_REFRESH) {
                        lv_discuss_refrsh_container.setRefreshing(false);
                        ShowToast("周围还木有人发言哟!");
                    } else {
                        handler.sendEmptyMessage(REMOVEFOOTER);
                        ShowToast("没有更多了哟");
                    }
                } else {
                    for (Reply reply : replies) {
                        // Several replies on one discussion add its id only once; 15 replies
                        // spread over 4 discussions add at most 4 ids.
                        if (!replyList.contains(reply.getDiscussId())) {
                            replyList.add(reply.getDiscussId());
                        }
                    }
                    // The page and action are passed on so that the second query knows whether to
                    // stop the refresh spinner.
                    initDiscussList(page, actionType);
                }
            }

            @Override
            public void onError(int i, String s) {
                lv_discuss_refrsh_container.setRefreshing(false);
                handler.sendEmptyMessage(REMOVEFOOTER);
            }
        });
    }

    private void initDiscussList(final int page, final int actionType) {
        BmobQuery<Discuss> query = new BmobQuery<>();
        query.addWhereContainedIn("objectId", replyList);
        query.order("-createdAt");
        query.findObjects(this, new FindListener<Discuss>() {
            @Override
            public void onSuccess(List<Discuss> discusses) {
                // The page was counted when its replies came; the comments come whole each time.
                list.clear();
                // Only a refresh stops the spinner and puts the scroll listener back, since an
                // earlier REMOVEFOOTER message may have detached it.
                if (actionType != STATE_MORE) {
                    lv_discuss_refrsh_container.setRefreshing(false);
                    lv_discuss.setOnScrollListener(scroller);
                    // A refresh that finds six or fewer discussions removes the footer, and the
                    // handler therefore also detaches the listener that was just restored.
                    if (discusses.size() <= 6 && footer != null) {
                        handler.sendEmptyMessage(REMOVEFOOTER);
                    }
                }
                if (discusses == null || (discusses != null && discusses.size() < 1)) {
                    if (footer != null) {
                        handler.sendEmptyMessage(REMOVEFOOTER);
                    }
                } else {
                    list.addAll(discusses);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(int i, String s) {
                lv_discuss_refrsh_container.setRefreshing(false);
                handler.sendEmptyMessage(REMOVEFOOTER);
                ShowToast("网络可能不太好哟");
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REMOVEFOOTER:
                    // Removing the footer alone would let the next idle scroll add it back;
                    // clearing the listener is what stops further load-more calls.
                    lv_discuss.removeFooterView(footer);
                    Animation animation = AnimationUtils.loadAnimation(MyReplyActivity.this, R.anim.scale_top_in);
                    footer.setAnimation(animation);
                    lv_discuss.setOnScrollListener(null);
                    break;
            }
        }
    };

    AbsListView.OnScrollListener scroller = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Fires only when scrolling stops with the last row visible, which may be the footer.
            if (scrollState == SCROLL_STATE_IDLE && lv_discuss.getLastVisiblePosition() == lv_discuss.getCount() - 1) {
                // A load-more that brought rows left the footer on: it is taken off first, so the
                // list never holds it twice.
                lv_discuss.removeFooterView(footer);
                lv_discuss.addFooterView(footer);
                // curPage counts the pages already loaded, so it is also the index of the next
                // page to request.
                initData(curPage, STATE_MORE);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    };

    @Override
    public void onRefresh() {
        // Page 0 with STATE_REFRESH sets no skip, and the success path resets curPage and empties
        // the list.
        initData(0, STATE_REFRESH);
    }
}

/*
 * Shows the signed-in user's own location posts, newest first, in a paged list loaded from a Bmob
 * query. It supports pull-to-refresh through CircleRefreshLayout and loads more when the list is
 * scrolled to the bottom. initReplyList is the single loader: a refresh clears locList and
 * restarts curPage at 1, while a load-more skips limit*curPage rows and appends. Query callbacks
 * reach the UI through the handler, which stops the refresh animation and restores the scroll
 * listener. A tap opens a post's detail screen, and a long press offers enter or delete through a
 * dialog.
 */
package find.com.findyou.findyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.NearDiscussAdapter;
import find.com.findyou.findyou.data.LocDiscuss;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.ListUtil;
import find.com.findyou.findyou.view.CircleRefreshLayout;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.dialog.DialogLocDiscussList;

import java.util.ArrayList;
import java.util.List;

public class ActionActivity extends ActivityBase implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CircleRefreshLayout.OnCircleRefreshListener {
    /**
     * STATE_MORE and STATE_REFRESH are the actionType values for initReplyList; they decide
     * whether the query skips rows and whether locList is cleared first.
     */
    private static final int STATE_MORE = 0x01;
    private static final int STATE_REFRESH = 0x02; //刷新

    private ListView lv_loc_discuss;
    private CircleRefreshLayout lv_locrefrsh_container;//圆圈的刷新
    private View footer;
    private NearDiscussAdapter locAdapter;
    private List<LocDiscuss> locList;//周边动态列表集合
    private User me;// 当前登陆用户
    /**
     * FIAL and REFRESH are Message.what codes read only by the handler, so FIAL sharing the value
     * 2 with STATE_REFRESH causes no clash.
     */
    private final static int FIAL = 2;
    private final static int REFRESH = 4;//刷新
    /**
     * Page size for every query; a load-more that returns fewer than this many rows is treated as
     * the end of the list.
     */
    private int limit = 10;// 每页条数
    /**
     * Counts pages loaded so far: a successful refresh leaves it at 1 and each successful
     * load-more adds one, so after a refresh and two load-mores it is 3 and the next load skips 30
     * rows.
     */
    private int curPage = 0; //当前页数

    /**
     * FIAL shows the network toast. REFRESH ends the refresh animation and reattaches the scroll
     * listener, which a load-more that reaches the end detaches.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIAL:
                    ShowToast("网络好像不太好哎");
                    break;
                case REFRESH:
                    lv_locrefrsh_container.finishRefreshing();
                    lv_loc_discuss.setOnScrollListener(scroller); //恢复滚动加载
                    break;
                default:
                    break;
            }
        }
    };

    AbsListView.OnScrollListener scroller = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 停止滚动且已到列表底部时加载更多
            if (lv_loc_discuss.getLastVisiblePosition() == (lv_loc_discuss.getCount() - 1)
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (lv_loc_discuss.getFooterViewsCount() == 0) {
                    footer.setClickable(false);
                }
                // Passing curPage makes the skip equal the number of rows already loaded.
                initReplyList(curPage, STATE_MORE);//加载更多
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_all);
        initTopBarForLeft("我的动态");
        // The user's objectId becomes the userId filter of every query in initReplyList.
        me = BmobUser.getCurrentUser(this, User.class);
        initView();
        initReplyList(0, STATE_REFRESH);//加载数据
    }

    private void initView() {
        footer = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        lv_locrefrsh_container = (CircleRefreshLayout) findViewById(R.id.lv_locrefrsh_container);
        lv_locrefrsh_container.setOnRefreshListener(this);
        lv_loc_discuss = (ListView) findViewById(R.id.lv_loc_discuss);
        // The footer is added as non-selectable, so taps on it do not reach onItemClick.
        lv_loc_discuss.addFooterView(footer, null, false);//添加加载到底
        lv_loc_discuss.setOnItemClickListener(this);
        lv_loc_discuss.setOnItemLongClickListener(this);
        lv_loc_discuss.setOnScrollListener(scroller);
        locList = new ArrayList<LocDiscuss>();
        // The adapter shares locList, so the list updates by changing locList and then calling
        // notifyDataSetChanged.
        locAdapter = new NearDiscussAdapter(this, locList, null, 2);
        lv_loc_discuss.setAdapter(locAdapter);

        Button loc_btn_discuss_add = (Button) findViewById(R.id.loc_btn_discuss_add);
        // The shared layout's add button is hidden on this screen.
        loc_btn_discuss_add.setVisibility(View.GONE);


    }

    /**
     * 获取我的动态列表
     * * @param page:跳过（页数）
     * * @param actionType  STATE_REFRESH刚进入或下拉，STATE_MORE加载更多
     */
    private void initReplyList(int page, final int actionType) {
        BmobQuery<LocDiscuss> query = new BmobQuery<LocDiscuss>();
        query.order("-createdAt");
        query.addWhereEqualTo("userId", me.getObjectId());
        query.setLimit(limit);
        // A refresh never sets a skip, so it always fetches the first page whatever page is
        // passed.
        if (actionType == STATE_MORE) {
            query.setSkip(limit * page); // 忽略前 limit*page条数据
        }
        query.findObjects(this, new FindListener<LocDiscuss>() {
            @Override
            public void onSuccess(List<LocDiscuss> list) {
                // On refresh the increment is overwritten with 1 just below, so only load-mores
                // advance the page count.
                curPage++;
                if (actionType == STATE_REFRESH) {
                    curPage = 1;
                    // Clearing happens only after a successful response, so a failed refresh keeps
                    // the rows already shown.
                    locList.clear();
                    locAdapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(REFRESH);//执行
                    // A refresh that returns six or fewer rows removes the footer.
                    if (list.size()==6||list.size()<6){
                        if (footer != null)
                            lv_loc_discuss.removeFooterView(footer);
                    }
                }else if (list.size() < limit) {
                    // A load-more that brings less than a page has reached the end: it detaches
                    // the scroll listener and drops the footer. Only the REFRESH message
                    // reattaches the listener, so further paging waits for a pull-to-refresh.
                    lv_loc_discuss.setOnScrollListener(null);
                    lv_loc_discuss.removeFooterView(footer);
                }
                // An empty result only removes the footer; otherwise rows are appended, and after
                // a refresh's clear they replace the old contents.
                if (list == null || (list != null && list.size() == 0)) {
                    if (footer != null)
                        lv_loc_discuss.removeFooterView(footer);
                } else {
                    locList.addAll(list);
                    locAdapter.notifyDataSetChanged(); //加载周边动态
                }
            }

            @Override
            public void onError(int i, String s) {
                // On failure the footer is removed. A refresh also sends REFRESH so the spinner
                // stops and the scroll listener is reattached.
                handler.sendEmptyMessage(FIAL);
                if (footer != null)
                    lv_loc_discuss.removeFooterView(footer);
                if (actionType == STATE_REFRESH) {
                    handler.sendEmptyMessage(REFRESH);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull gesture restarts from the first page through the refresh path.
        initReplyList(0, STATE_REFRESH);//刷新数据
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes locList directly, which holds because initView adds no header views.
        LocDiscuss discuss = locList.get(i);//获取当前动态
        //判断用户名
        ListUtil listUtil = new ListUtil(ActionActivity.this);
        String userName;
        // The display name is the ListUtil real name when one exists for the author's id;
        // otherwise it is the post's nick.
        if (listUtil.isRealName(discuss.getUserId())) {
            userName = listUtil.getRealName(discuss.getUserId());
        } else {
            userName = discuss.getNick();
        }
        Intent intent = new Intent(ActionActivity.this, NearLocationDiscussActivity.class);
        intent.putExtra("userName", discuss.getUserName());//帐号
        intent.putExtra("userID", discuss.getUserId()); //Id
        intent.putExtra("time", discuss.getCreatedAt());
        intent.putExtra("content", discuss.getContent());//内容
        intent.putExtra("name", userName);
        intent.putExtra("discussId", discuss.getObjectId());
        intent.putExtra("avatar", discuss.getAvatar());
        intent.putStringArrayListExtra("photos", (ArrayList<String>) discuss.getPhoto());
        // Request code 12 is used for both the tap path and the dialog's enter path.
        startActivityForResult(intent, 12);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
        final LocDiscuss discuss = (LocDiscuss) adapterView.getAdapter().getItem(i);//获取当前动态
        DialogLocDiscussList dialog = new DialogLocDiscussList(this) {
            @Override
            protected void onDialogEnterListener() {//进入动态
                //判断用户名
                ListUtil listUtil = new ListUtil(ActionActivity.this);
                String userName;
                if (listUtil.isRealName(discuss.getUserId())) {
                    userName = listUtil.getRealName(discuss.getUserId());
                } else {
                    userName = discuss.getNick();
                }
                Intent intent = new Intent(ActionActivity.this, NearLocationDiscussActivity.class);
                intent.putExtra("userName", discuss.getUserName());//帐号
                intent.putExtra("userID", discuss.getUserId()); //Id
                intent.putExtra("time", discuss.getCreatedAt());
                intent.putExtra("content", discuss.getContent());//内容
                intent.putExtra("name", userName);
                intent.putExtra("discussId", discuss.getObjectId());
                intent.putExtra("avatar", discuss.getAvatar());
                intent.putStringArrayListExtra("photos", (ArrayList<String>) discuss.getPhoto());
                startActivityForResult(intent, 12);
            }

            @Override
            protected void onDialogDeleteListener() {//删除动态
                // Position i is captured at long-press time and later used to remove the row from
                // locList.
                deleteDis(discuss.getObjectId(), i);
            }
        };
        dialog.showDialogLoc(discuss.getContent(), 2);
        return true;
    }

    /**
     * Deletes by id alone: the LocDiscuss built here carries only the objectId. The progress
     * overlay stays up until either callback hides it.
     */
    private void deleteDis(String objectId, final int postion) {
        final ProgressBlack progressBlack = new ProgressBlack(this, "删除中...");
        progressBlack.showProgress();
        LocDiscuss discuss = new LocDiscuss();
        discuss.setObjectId(objectId);
        discuss.delete(this, new DeleteListener() {
            @Override
            public void onSuccess() {
                progressBlack.hideProgress();
                ShowToast(getString(R.string.delete_sucess));
                // The local row is removed only after the server confirms the delete, so a failure
                // leaves the list unchanged.
                locList.remove(postion);
                locAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int i, String s) {
                progressBlack.hideProgress();
                ShowToast(getString(R.string.delete_fail));
            }
        });
    }

}

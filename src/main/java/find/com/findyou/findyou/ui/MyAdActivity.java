/*
 * Lists up to ten adverts belonging to the user whose id arrives in the "userId" intent extra,
 * newest first. initData queries them from Bmob and replaces the adapter's list. On failure an
 * error layout is shown, and tapping its text runs the same query again. Tapping a row opens
 * AdDiscussActivity with that advert.
 */
package find.com.findyou.findyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.R;
import find.com.findyou.findyou.adapter.MyAdAdapter;
import find.com.findyou.findyou.data.Advert;
import find.com.findyou.findyou.view.ProgressTrans;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示广告
 */
public class MyAdActivity extends ActivityBase implements AdapterView.OnItemClickListener {
    private ListView myad_lv_ads;
    private List<Advert> adverts;
    private MyAdAdapter adapter;
    /**
     * Taken from the launching intent, not from the signed-in user, so the screen lists whichever
     * user's adverts the caller names; getStringExtra gives null when the extra is absent.
     */
    private String userId;
    private ProgressTrans progress;
    private RelativeLayout rl_loc_neterror;
    private TextView tv_myad_neterror;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myad);
        userId = getIntent().getStringExtra("userId");
        adverts = new ArrayList<Advert>();
        initTopBarForLeft(getString(R.string.myad));
        initView();
    }

    private void initView() {
        progress = new ProgressTrans(this);
        myad_lv_ads = (ListView) findViewById(R.id.myad_lv_ads);
        rl_loc_neterror = (RelativeLayout) findViewById(R.id.rl_myad_neterror);
        tv_myad_neterror = (TextView) findViewById(R.id.tv_myad_neterror);
        tv_myad_neterror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        adapter = new MyAdAdapter(this, adverts);
        myad_lv_ads.setAdapter(adapter);
        myad_lv_ads.setOnItemClickListener(this);
        initData();
    }

    /**
     * Each call fetches the same first page again and there is no paging, so only the ten newest
     * adverts ever appear.
     */
    private void initData() {
        progress.showDialog();
        BmobQuery<Advert> query = new BmobQuery<>();
        query.addWhereEqualTo("userId", userId);
        query.setLimit(10);
        query.order("-createdAt");
        query.findObjects(this, new FindListener<Advert>() {
            @Override
            public void onSuccess(List<Advert> list) {
                rl_loc_neterror.setVisibility(View.INVISIBLE);
                // Clearing before addAll makes a retry replace the rows instead of appending
                // duplicates.
                adverts.clear();
                adverts.addAll(list);
                adapter.notifyDataSetChanged();
                progress.dismissDialog();
            }

            @Override
            public void onError(int i, String s) {
                progress.dismissDialog();
                rl_loc_neterror.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // No header views are added to this ListView, so position indexes adverts directly.
        Advert item = adverts.get(position);
        Intent intent = new Intent(this, AdDiscussActivity.class);
        intent.putExtra("adverts", item);
        startActivity(intent);
    }
}

/*
 * Builds an ad screen: it sets the layout, puts a centre title and right-side text from string
 * resources in the top bar, and looks up the swipe-refresh container and list. The right-button,
 * refresh and item-click callbacks have empty bodies, and the shown code registers neither the
 * refresh nor the item listener.
 */
package find.com.findyou.findyou.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import find.com.findyou.R;
import find.com.findyou.findyou.view.HeaderLayout;

public class AdActivity extends BaseActivity implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {

    private ListView lv_ad;
    private SwipeRefreshLayout lv_adrefrsh_container;//下拉刷新
    private TextView tv_ad_neterror;
    private RelativeLayout rl_ad_neterror;
    private Button ad_btn_add;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Both top-bar labels come from string resources, and the right-button listener passed
        // here has an empty onClick.
        initTopBarForRightText(
                this.getResources().getString(R.string.ad_top_center),
                this.getResources().getString(R.string.ad_top_right),
                new HeaderLayout.onRightImageButtonClickListener() {
                    @Override
                    public void onClick() {
                    }
                });
        // The container and list are only looked up here, with no listener or adapter attached.
        lv_adrefrsh_container = (SwipeRefreshLayout) findViewById(R.id.lv_adrefrsh_container);
        lv_ad = (ListView) findViewById(R.id.lv_ad);

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}

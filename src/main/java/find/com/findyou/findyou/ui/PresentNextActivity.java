/*
 * Shows one gift's details taken from the launching intent: its name, description, price, number
 * of givers and picture. All values are read in onCreate before initView fills the views, and the
 * picture is loaded from its URL.
 */
package find.com.findyou.findyou.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import find.com.findyou.R;
import find.com.findyou.findyou.util.ImageLoaderUtils;

import java.text.DecimalFormat;

public class PresentNextActivity extends ActivityBase {
    private ImageView present_iv_photo;
    private TextView present_tv_name, present_tv_content, present_tv_price, present_tv_count;
    private Button present_btn_send;
    private String url = "", content = "", name = "";
    private double price = 0;
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presentnext);
        initTopBarForLeft("礼物详情");
        name = getIntent().getStringExtra("name");
        url = getIntent().getStringExtra("url");
        content = getIntent().getStringExtra("content");
        // Missing price or count extras fall back to 0, so the labels then read 0.00 and 共有0人赠送.
        price = getIntent().getDoubleExtra("price", 0);
        count = getIntent().getIntExtra("count", 0);
        initView();
    }

    private void initView() {
        //礼物名称
        present_tv_name = (TextView) findViewById(R.id.present_tv_name);
        present_tv_name.setText(name);
        //内容
        present_tv_content = (TextView) findViewById(R.id.present_tv_content);
        // The leading spaces indent the description text.
        present_tv_content.setText("       " + content);
        //价格
        present_tv_price = (TextView) findViewById(R.id.present_tv_price);
        // The price is printed with two decimals. For example, 12.5 shows as 12.50 after the prefix.
        present_tv_price.setText("?" + new DecimalFormat("######0.00").format(price));
        //赠送人数
        present_tv_count = (TextView) findViewById(R.id.present_tv_count);
        present_tv_count.setText("共有" + count + "人赠送");
        //赠送按钮
        present_btn_send = (Button) findViewById(R.id.present_btn_send);
        present_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        //图片
        present_iv_photo = (ImageView) findViewById(R.id.present_iv_photo);
        // Loads the picture from the url extra into the image view.
        ImageLoaderUtils.loadNetImage(this, present_iv_photo, url);
    }

    private void sendPresent() {

    }
}

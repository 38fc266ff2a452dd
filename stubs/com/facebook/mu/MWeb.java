// Stands in for com.facebook.mu.MWeb (the web page of the app's remote start switch): a WebView showing the "url" extra.
package com.facebook.mu;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class MWeb extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        String url = getIntent().getStringExtra("url");
        if (url != null) web.loadUrl(url);
    }
}

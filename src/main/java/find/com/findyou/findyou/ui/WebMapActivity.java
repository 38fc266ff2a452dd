/*
 * Shows a web page inside this activity: onCreate reads the "url" extra, turns on JavaScript,
 * zoom, wide viewport, file access and DOM storage, and loads the page. A progress overlay shows
 * during the load, and the chrome client hides it once loading nears completion. The view client
 * keeps followed links inside the same WebView.
 */
package find.com.findyou.findyou.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import find.com.findyou.R;
import find.com.findyou.findyou.view.ProgressBlack;

public class WebMapActivity extends ActivityBase {
	private WebView baiduWeb;
	private ProgressBlack progress;
	private String url = "";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		setTheme(R.style.dialogno);
		initTopBarForLeft("其他方式");
		progress = new ProgressBlack(this, "加载中...");
		baiduWeb = (WebView) findViewById(R.id.baidumap_wv_map);
		baiduWeb.getSettings().setJavaScriptEnabled(true);
		baiduWeb.getSettings().setSupportZoom(true);
		baiduWeb.getSettings().setUseWideViewPort(true);
		baiduWeb.getSettings().setBuiltInZoomControls(false);
		
		WebSettings webSettings = baiduWeb.getSettings();
		webSettings.setAllowFileAccess(true);
		
		webSettings.setDomStorageEnabled(true);
		
		// The launching intent must carry extras holding a "url" string.
		url = this.getIntent().getExtras().getString("url");
		
		baiduWeb.loadUrl(url);
		progress.showProgress();
		
		baiduWeb.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hiding at 98 rather than 100 drops the overlay while the page is almost done.
				if(newProgress >= 98){
					progress.hideProgress();
				}
				
				super.onProgressChanged(view, newProgress);
			}
		});

		baiduWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
	
	}

	

}

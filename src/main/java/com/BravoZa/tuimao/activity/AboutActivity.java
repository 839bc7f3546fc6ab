/*
 * Shows one of two fixed web pages in a WebView, chosen by the integer extra "is" read in
 * initWidget. A value of 1 loads the about-us page under its title, and 2 loads the newcomer
 * guide. Tapping back_about closes the screen.
 */
package com.BravoZa.tuimao.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;

public class AboutActivity extends BaseActivity {
	WebView webv;
	String url = "http://wap.site.example/article/index-article-aboutus.html";
	String yindaourl = "http://wap.site.example/article/index-article-tuimaoappget.html";
	TextView title;
	int type;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_about);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		webv = (WebView) findViewById(R.id.webv);
		title = (TextView) findViewById(R.id.title);
		// Any value other than 1 or 2 leaves the title and the WebView as the layout defines them.
		type = getIntent().getExtras().getInt("is");
		if (type == 1) {
			title.setText("关于我们");
			webv.getSettings().setDefaultTextEncodingName("utf-8");
			webv.loadDataWithBaseURL(url, null, "text/html", "utf-8", null);
			webv.loadUrl(url);
		} else if (type == 2) {
			title.setText("新手引导");
			webv.getSettings().setDefaultTextEncodingName("utf-8");
			webv.loadDataWithBaseURL(yindaourl, null, "text/html", "utf-8", null);
			webv.loadUrl(yindaourl);
		}
	}

	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);

			return true;
		}
	}
	/**
	 * Click handler that receives the tapped view; only back_about acts, and every other id falls
	 * through without effect.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_about:
			finish();
			break;

		default:
			break;
		}
	}
}

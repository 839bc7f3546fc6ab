/*
 * Shows the app agreement page in a WebView with JavaScript on. initWidget installs the inner
 * client before loading, so links followed inside the page open in the same WebView.
 */
package com.BravoZa.tuimao.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;

public class AgreementActivity extends BaseActivity {
	WebView webv;
	String url = "http://wap.site.example/article/index-article-appagreement.html";

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_agreement);
	}

	@Override
	public void initWidget() {
		webv = (WebView) findViewById(R.id.webv);
		webv.setWebViewClient(new webViewClient());
		webv.getSettings().setJavaScriptEnabled(true);
		webv.loadUrl(url);
	}

	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);

			// Returning true tells the WebView the navigation was handled here, after the URL was
			// loaded into this same view.
			return true;
		}
	}

	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_agreement:
			finish();
			break;

		default:
			break;
		}
	}

}

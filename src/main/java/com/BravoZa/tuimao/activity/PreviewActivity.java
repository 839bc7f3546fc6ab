/*
 * Shows a web page in a WebView, with the URL and optional share data passed in the launching
 * Intent. onCreate reads the extras and builds a ShareEntity only when the isHome flag is set; the
 * share button is shown only in that case. It then configures the WebView and loads the URL. A
 * share tap hands the entity to ShareUtiles, and both the back key and the back button blank the
 * page before finishing.
 */
package com.BravoZa.tuimao.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.entity.ShareEntity;
import com.BravoZa.tuimao.utils.ShareUtiles;

import org.kymjs.kjframe.utils.KJLoger;

public class PreviewActivity extends BaseActivity {
	WebView webview;
	ImageButton share;
	String url;
	ShareEntity shareEntity;
	ShareUtiles shareUtile;
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview = (WebView) findViewById(R.id.webview);
		share = (ImageButton) findViewById(R.id.share);
		url = getIntent().getExtras().getString("url");
		// When isHome is absent it defaults to false, so the share button stays hidden and
		// shareEntity stays null.
		boolean isHomg = getIntent().getBooleanExtra("isHome", false);
		String title = getIntent().getStringExtra("title");
		String description = getIntent().getStringExtra("description");
		String img = getIntent().getStringExtra("img");
		if(isHomg){
			shareEntity = new ShareEntity();
			shareEntity.title = title;
			shareEntity.url = url;
			// An empty description falls back to the title as the share message; a missing
			// description is null, not empty, so null is kept.
			shareEntity.msg = "".equals(description) ? title : description;
			shareEntity.imageurl = img;
			share.setVisibility(View.VISIBLE);
		}else{
			share.setVisibility(View.GONE);
		}
		shareUtile = new ShareUtiles(this, null);
		KJLoger.debug("url="+url);
		WebSettings settings = webview.getSettings();
		setSettings(settings);

		
		// Set before loadUrl so that links followed from the first page also stay in this WebView.
		webview.setWebViewClient(new webViewClient());
		webview.loadUrl(url);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_preview);
	}
	
	@SuppressLint("NewApi")
	private void setSettings(WebSettings setting){
		setting.setJavaScriptEnabled(true);          //支持js
		setting.setBuiltInZoomControls(true);        //设置内置的缩放控件
		setting.setDisplayZoomControls(false);
		setting.setSupportZoom(true);              //设置支持缩放
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		setting.setLoadWithOverviewMode(true);      //将图片调整到适合webview的大小
		setting.setUseWideViewPort(true);            //支持内容重新布局
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		webview.reload();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
				// The current page is replaced with a blank one before finishing, and returning
				// true consumes the back key so WebView history is never walked back.
				webview.loadUrl("about:blank");
				finish();
				
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.share:
			// shareEntity is only built for isHome launches, so a share tap does nothing
			// otherwise.
			if(shareEntity!=null){
				shareUtile.setShareEntity(shareEntity);
				shareUtile.showShareDialog();
			}
			break;
		case R.id.back_preview:

			webview.loadUrl("about:blank");
			finish();

			break;

		default:
			break;
		}
	}

	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps every navigation inside this WebView.
			view.loadUrl(url);
			return true;
		}
	}

}

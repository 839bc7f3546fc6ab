/*
 * Displays the user's level page in a WebView. uid and token are put into JSON, DES-encrypted with
 * TMStringUtils, Base64-encoded and URL-encoded. The result is passed as the query parameter x.
 * JavaScript is enabled, and a custom client keeps link navigation inside the view. The back
 * button closes the activity.
 */
package com.BravoZa.tuimao.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class LevelActivity extends BaseActivity{


	WebView webview_level;
	Button back_answer;
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
		initView();
	}
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_level);
	}

	public void myClick() {
		this.finish();
	}
	protected void findViewById() {
		webview_level = (WebView)findViewById(R.id.webview_level);
		back_answer = (Button)findViewById(R.id.back_answer);
		back_answer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	protected void initView() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid",readUID());
			jsonObj.put("token",readToken());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		webview_level.getSettings().setJavaScriptEnabled(true);
		webview_level.setWebViewClient(new webViewClient ());
		try {
			// URL encoding is required because Base64 output can contain characters such as + and
			// / that would otherwise be altered in a query string.
			webview_level.loadUrl("https://appapi.service.example/user/userLevel" + "?x=" + URLEncoder.encode(Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())),"utf-8"));
		} catch (UnsupportedEncodingException e) {
			KJLoger.exception(e);
		}   
	}

	/**
	 * Loading each clicked URL in the same WebView and returning true stops links from leaving for
	 * an external browser.
	 */
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	} 

}

/*
 * Shows one message as a formatted page. onCreate reads the message id and action from the intent,
 * then infodata posts uid, token and that id as newsid. The reply arrives in onHttpSuccess, and
 * doHttpInfoDataCallBack wraps the title, release date and content in a styled HTML page loaded
 * into the WebView. On a status other than 1, the server's msg is shown as a toast. The extras
 * must be read before infodata runs, because the request body uses id.
 */
package com.BravoZa.tuimao.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

public class MessageinfoActivity extends BaseActivity{

	TextView title, time,content;

	JSONObject object;

	String id;

	private String action = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// getLong defaults to 0, so a missing touid is sent as newsid "0". The long is turned into
		// text, so 42 becomes "42".
		id = bundle.getLong("touid", 0) + "";
		action = getIntent().getExtras().getString("action");
		infodata();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_messageinfo);
	}

	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_message:
			// If MainActivity is still on the activity stack, finishing returns to it. Otherwise
			// skipActivity is called with MainActivity.
			if (KJActivityStack.create().findActivity(MainActivity.class) != null) {
				finish();
			} else {
				skipActivity(aty, MainActivity.class);
			}
			break;
		}
	}

	private void infodata() {
		JSONObject jsonObj = new JSONObject();
		// A JSONException is only logged, so the post still goes out with whatever keys were
		// already put.
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("newsid", id);

		} catch (JSONException e) {
			KJLoger.exception(e);
		}

		httpPost(jsonObj, "https://appapi.example/main/newsinfo");
	}
	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		
		// Every successful response is treated as the news-info reply, since this activity sends
		// only that one request.
		doHttpInfoDataCallBack(response);
	}

	private void doHttpInfoDataCallBack(JSONObject object) {
		try {
			int status = object.getInt("status");
			if (status == 1) {
				JSONObject jsonObject = object.getJSONObject("data");
				// The release date and title are HTML-escaped before they go into the page. The
				// content is inserted as markup, so its own tags render.
				String infotime = "发布 : "
						+ TextUtils.htmlEncode(jsonObject.getString("releasedate"));
			
				String htmlstr = "<html><header><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"></header>"
						+ "<style type=\"text/css\">img{width:98%;}body{background-color:#ffffff;font-size:18px;font-weight:normal;color:#404040;display: block;font-family: Helvetica, STHeiti, 'Droid Sans Fallback';font-size: 18px;line-height: 25px;"
						+ "margin-bottom: 5px;margin-left: 0px;margin-right: 0px;margin-top: 0px;padding-bottom: 0px;padding-left: 9px;padding-right: 9px;padding-top: 0px;text-align: justify;text-indent: 0px;word-wrap: break-word;}"
						+ "</style>"
						+ "<body><br/><h3 style=\"text-align:center;\">"
						+ TextUtils.htmlEncode(jsonObject.getString("title"))
						+ "</h3><p style=\"font-size:14px;text-align:center;\">"
						+ infotime
						+ "</p>"
						+ jsonObject.getString("content") + "<br></body></html>";

				WebView mywebview = (WebView) findViewById(R.id.webview);
				mywebview.getSettings().setDefaultTextEncodingName("utf-8");
				// The page is loaded with a null base URL and utf-8 encoding. A missing key throws
				// earlier and lands in the catch, so nothing is loaded then.
				mywebview.loadDataWithBaseURL(null, htmlstr, "text/html",
						"utf-8", null);
			} else {
				String msg = object.getString("msg");
				showToast(this, msg, Toast.LENGTH_LONG);
			}

		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

}

/*
 * Base for the app's activities: it wraps the shared "tuimao" preferences, a reusable progress
 * dialog, one process-wide toast, analytics on pause and resume, and a login prompt. httpPost is
 * the request path: it adds client fields to the JSON, DES-encrypts it and Base64-encodes it into
 * one "alldata" form field, then routes the library callbacks to the onHttp* hooks. The hooks fire
 * in the order start, success or failure, finish. By default the dialog is shown on start for code
 * 1111 and closed on failure and on finish, so subclasses usually override only onHttpSuccess.
 */
package com.BravoZa.tuimao.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.LoginActivity;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.widget.CustomProgressDialog;
import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * Activity的基类
 */
public abstract class BaseActivity extends KJActivity {

	/**
	 * Static, so every activity reuses one Toast: a new message replaces the text of the visible
	 * one instead of queuing behind it.
	 */
	private static Toast mToast = null;
	protected CustomProgressDialog progressDialog;
	protected Context ctx;
	protected AlertDialog loginDialog;
	protected Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getApplicationContext();
	}

	/**
	 * Only Boolean, String and Integer values are stored; null and any other type, such as Long,
	 * are dropped without error.
	 */
	protected void writeShare(String key, Object value) {
		if (value != null) {
			if (value instanceof Boolean) {
				PreferenceHelper.write(aty, "tuimao", key, (Boolean) value);
			} else if (value instanceof String) {
				PreferenceHelper.write(aty, "tuimao", key, (String) value);
			} else if (value instanceof Integer) {
				PreferenceHelper.write(aty, "tuimao", key, (Integer) value);
			}
		}
	}

	protected boolean readShareBoolean(String key, boolean defaultValue) {
		return PreferenceHelper.readBoolean(aty, "tuimao", key, defaultValue);
	}

	protected int readShareInt(String key, int defaultValue) {
		return PreferenceHelper.readInt(aty, "tuimao", key, defaultValue);
	}

	protected String readShareString(String key, String defaultValue) {
		return PreferenceHelper.readString(aty, "tuimao", key, defaultValue);
	}
	
	/**
	 * These session readers return "" or false when nothing has been stored yet, never null.
	 */
	public String readToken() {
		return PreferenceHelper.readString(aty, "tuimao", "kUTOKEN_KEY", "");
	}
	
	public String readUID(){
		return PreferenceHelper.readString(aty, "tuimao", "kUID_KEY", "");
		
	}
	
	public String readPhone(){
		return PreferenceHelper.readString(aty, "tuimao", "kPHONE_KEY", "");
		
	}
	
	public boolean isLogin(){
		return PreferenceHelper.readBoolean(aty, "tuimao", "ISLOGIN", false);
	}

	/**
	 * The dialog is built once and reused, so msg reaches the constructor only on the first call
	 * and later text changes go through setContent. A dialog that is already showing is dismissed
	 * and shown again, and an empty or null msg falls back to the default loading text.
	 */
	protected void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this, msg, R.anim.runing_anim);
		}else if (progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		String s;
		if (TextUtils.isEmpty(msg)) {
			s = "加载中...";
		} else {
			s = msg;
		}
		progressDialog.show();
		progressDialog.setContent(s);
	}

	protected void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so that a dialog left open by an unfinished request
		// does not outlive the activity.
		closeProgressDialog();
		super.onDestroy();
	}

	public void showToast(String msg) {
		this.showToast(this, msg, Toast.LENGTH_LONG);
	}

	public void showToast(String msg, int duration) {
		this.showToast(this, msg, duration);
	}

	/**
	 * The context is used only when the toast is first created; after that the same toast is kept
	 * and only its text and duration change.
	 */
	public void showToast(Context context, String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	protected void httpPost(JSONObject params, String url) {
		// 1111 is the default code, and it is the only code for which onHttpStart shows the
		// loading dialog.
		httpPost(params, url, 1111);
	}

	/**
	 * The caller's params object is changed in place. For example, {"id":1} goes out as the Base64
	 * of the DES-encrypted bytes of that object with phone_type and version added, sent under the
	 * single field "alldata". A JSONException while adding the fields is only printed, and the
	 * request is still sent.
	 */
	protected void httpPost(JSONObject params, String url, final int httpCode) {
		if (params == null) {
			params = new JSONObject();
		}
		try {
			params.put("phone_type", "android");
			params.put("version", SystemTool.getAppVersionName(this));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(params.toString().getBytes())));
		KJLoger.debug("请求url:" + url + "\n请求参数:" + requestParams);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		// Every hook is called on aty cast to BaseActivity, so the overrides of the concrete
		// subclass are the ones that run.
		client.post(url, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				((BaseActivity) aty).onHttpStart(httpCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Only this failure variant, which receives a parsed JSON error body, shows the
				// connection toast; the text-body variant below only logs.
				showToast("连接失败，请检查网络或重试!");
				((BaseActivity) aty).onHttpFailure(httpCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				KJLoger.debug(responseString);
				((BaseActivity) aty).onHttpFailure(httpCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONObject obj = null;
				// A response without "alldata" reaches no success hook, though onHttpFinish still
				// runs. If "alldata" decodes, decrypts and parses, the subclass gets the decrypted
				// object. If any of those steps throws, obj stays null and the subclass gets the
				// raw response that still wraps "alldata".
				if (response.has("alldata")) {
					try {
						String realContent = response.optString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = TMStringUtils.DES.decrypt(de);
						obj = new JSONObject(realContent);
						KJLoger.debug("请求码httpRequestCode:" + httpCode + ",请求数据:" + obj);
					} catch (Exception e) {
						KJLoger.exception(e);
					}
					if (obj != null) {
						((BaseActivity) aty).onHttpSuccess(statusCode, headers, obj, httpCode);
					} else {
						((BaseActivity) aty).onHttpSuccess(statusCode, headers, response, httpCode);
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				((BaseActivity) aty).onHttpFinish(httpCode);
			}
		});
	}

	/**
	 * Runs after both success and failure, so the dialog closes even when no success hook was
	 * called.
	 */
	protected void onHttpFinish(int httpCode) {
		closeProgressDialog();
	};

	protected void onHttpFailure(int httpCode) {
		closeProgressDialog();
	};

	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
	};

	protected void onHttpStart(int httpCode) {
		if(httpCode == 1111){
			showProgressDialog("拼命加载中...");
		}
	};

	/**
	 * Colours the characters from start, inclusive, to end, exclusive, with one fixed colour. For
	 * msg "abcd" with start 1 and end 3, "bc" is coloured. A range outside msg makes setSpan
	 * throw.
	 */
	public void setText(TextView view, String msg, int start, int end) {
		SpannableString msp = new SpannableString(msg);
		msp.setSpan(new ForegroundColorSpan(0xffff681d), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(msp);
	}
	
	public void showLoginDialog() {
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
		loginDialog = new AlertDialog.Builder(aty).create();
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown; replacing the window content afterwards makes login_dialog the visible
		// layout.
		loginDialog.show();
		loginDialog.getWindow().setContentView(LayoutInflater.from(aty).inflate(R.layout.login_dialog, null));
		((TextView) loginDialog.getWindow().findViewById(R.id.login)).setText("登录");
		((TextView) loginDialog.getWindow().findViewById(R.id.quxiao)).setText("取消");
		loginDialog.getWindow().findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(aty, LoginActivity.class);
				// The outcome is handled in onActivityResult, which checks only the result code
				// and never compares the request code 1000.
				startActivityForResult(intent, 1000);
				loginDialog.dismiss();
			}
		});
		loginDialog.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginDialog.dismiss();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any launched activity that returns Constans.LOGIN_SUCCESS triggers doLoginSuccess,
		// whatever its request code.
		if(resultCode == Constans.LOGIN_SUCCESS){
			doLoginSuccess();
		}
	}
	
	/**
	 * Empty by default; subclasses override it to act once login returns LOGIN_SUCCESS.
	 */
	protected void doLoginSuccess() {
	
	}

}

/*
 * Fragment counterpart of BaseActivity, with the same preference helpers, progress dialog, shared
 * toast, encrypted httpPost and onHttp* hooks, and with analytics keyed by the fragment's class
 * name. The activity saved in onAttach serves as the context for preferences, dialogs and toasts.
 * frag, set in onCreate, is the object the HTTP callbacks call their hooks on, so both methods
 * must have run before httpPost is used. Unlike the activity version, the login dialog is created
 * once and then reused.
 */
package com.BravoZa.tuimao.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.LoginActivity;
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
import org.kymjs.kjframe.ui.KJFragment;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

@SuppressLint("NewApi")
public abstract class BaseFragment extends KJFragment {
	protected Activity context;
	protected CustomProgressDialog progressDialog;
	/**
	 * Static and shared by all fragments, separate from BaseActivity's toast, so fragment messages
	 * replace one another rather than queue.
	 */
	protected static Toast mToast = null;
	protected AlertDialog dialog1;
	/**
	 * Points to this fragment; the callbacks in httpPost call their hooks through it, so subclass
	 * overrides run.
	 */
	protected BaseFragment frag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frag = this;
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	/**
	 * Only Boolean, String and Integer values are saved; null and any other type are ignored
	 * without error.
	 */
	protected void writeShare(String key, Object value) {
		if (value != null) {
			if (value instanceof Boolean) {
				PreferenceHelper.write(context, "tuimao", key, (Boolean) value);
			} else if (value instanceof String) {
				PreferenceHelper.write(context, "tuimao", key, (String) value);
			} else if (value instanceof Integer) {
				PreferenceHelper.write(context, "tuimao", key, (Integer) value);
			}
		}
	}

	protected boolean readShareBoolean(String key, boolean defaultValue) {
		return PreferenceHelper.readBoolean(context, "tuimao", key, defaultValue);
	}

	protected int readShareInt(String key, int defaultValue) {
		return PreferenceHelper.readInt(context, "tuimao", key, defaultValue);
	}

	protected String readShareString(String key, String defaultValue) {
		return PreferenceHelper.readString(context, "tuimao", key, defaultValue);
	}

	public String readToken() {
		return PreferenceHelper.readString(context, "tuimao", "kUTOKEN_KEY", "");
	}

	public String readUID() {
		return PreferenceHelper.readString(context, "tuimao", "kUID_KEY", "");

	}

	public boolean isLogin() {
		return PreferenceHelper.readBoolean(context, "tuimao", "ISLOGIN", false);
	}

	protected void showToast(String msg) {
		this.showToast(context, msg, Toast.LENGTH_LONG);
	}

	protected void showToast(Context context, String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	/**
	 * msg reaches the constructor only on the first call; later calls change the text through
	 * setContent, and an empty or null msg is replaced by the default loading text.
	 */
	protected void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(context, msg, R.anim.runing_anim);
		} else if (progressDialog.isShowing()) {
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

	protected void closeProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		closeProgress();
		if (dialog1 != null && dialog1.isShowing()) {
			dialog1.dismiss();
		}
		super.onDestroy();
	}

	public void showLoginDialog() {
		// Built only on the first call and simply shown again after that, so its layout and
		// listeners are set up once. setCancelable(false) leaves the two buttons as the only way
		// to close it. setContentView follows show() so that the custom layout replaces the one
		// AlertDialog installs when first shown.
		if (dialog1 == null) {
			dialog1 = new AlertDialog.Builder(getActivity()).create();
			dialog1.show();
			dialog1.setCancelable(false);
			dialog1.getWindow().setContentView(R.layout.login_dialog);
			dialog1.getWindow().findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					// Request code 100, unlike the activity's 1000; because the fragment starts
					// the activity, the result comes back to this fragment's onActivityResult.
					startActivityForResult(intent, 100);
					dialog1.dismiss();
				}

			});
			dialog1.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}

			});
		} else {
			dialog1.show();
		}
	}

	protected void httpPost(JSONObject params, String url) {
		httpPost(params, url, 1111);
	}

	/**
	 * Changes params in place as the activity version does and sends it DES-encrypted and
	 * Base64-encoded as "alldata". Here the log line shows the plaintext params, because it runs
	 * before encryption.
	 */
	protected void httpPost(JSONObject params, String url, final int httpCode) {
		if (params == null) {
			params = new JSONObject();
		}
		try {
			params.put("phone_type", "android");
			params.put("version", SystemTool.getAppVersionName(context));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		KJLoger.debug("请求url:" + url + "\n请求参数:" + params);
		RequestParams requestParams = new RequestParams();
		requestParams.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(params.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		client.post(url, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				frag.onHttpStart(httpCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Only this JSON-error variant shows the toast; the text-body variant just logs.
				showToast("连接失败，请检查网络或重试!");
				frag.onHttpFailure(httpCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				KJLoger.debug(responseString);
				frag.onHttpFailure(httpCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONObject obj = null;
				// Without "alldata" no success hook runs. A decode, decrypt or parse error leaves
				// obj null, so the subclass receives the raw response instead of the decrypted
				// object.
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
						frag.onHttpSuccess(statusCode, headers, obj, httpCode);
					} else {
						frag.onHttpSuccess(statusCode, headers, response, httpCode);
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				frag.onHttpFinish(httpCode);
			}
		});
	}

	/**
	 * Called after both success and failure, so the dialog always closes even when no success hook
	 * ran.
	 */
	protected void onHttpFinish(int httpCode) {
		closeProgress();
	};

	protected void onHttpFailure(int httpCode) {
		closeProgress();
	};

	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
	};

	/**
	 * Only the default code 1111 from the two-argument httpPost shows the dialog; other codes run
	 * without one.
	 */
	protected void onHttpStart(int httpCode) {
		if (httpCode == 1111) {
			showProgress("拼命加载中...");
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Start and end are keyed by the simple class name, so two instances of the same fragment
		// class report as the same page.
		AVAnalytics.onFragmentEnd(getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart(getClass().getSimpleName());
	}
	
	/**
	 * Empty hook that subclasses may override.
	 */
	public void refresh(){
		
	}

}

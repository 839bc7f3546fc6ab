/*
 * Collects a merchant-join application. submit checks the trimmed business name, contact and phone
 * in that order and shows one toast for the first failure. When all pass, it posts the fields with
 * the stored uid and token. onHttpSuccess closes the screen only when the server answers status 1;
 * otherwise it shows the server's msg.
 */
package com.BravoZa.tuimao.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.TMStringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 商家加盟：填写商家名称、联系人、电话和合作说明提交申请
 */
public class BusinessJoinActivity extends BaseActivity {

	/**
	 * The description field is optional, so only the other three fields are checked before
	 * submitting.
	 */
	private EditText business_name, name, telphone, describe;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_business_join);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		business_name = (EditText) findViewById(R.id.business_name);
		name = (EditText) findViewById(R.id.name);
		telphone = (EditText) findViewById(R.id.telphone);
		describe = (EditText) findViewById(R.id.describe);
		((Button) findViewById(R.id.back)).setOnClickListener(this);
		((Button) findViewById(R.id.submit)).setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks stop at the first empty or invalid field, so the user sees one message at a time. The
	 * phone must be non-empty before its format check runs.
	 */
	private void submit() {
		String business = business_name.getText().toString().trim();
		String contact = name.getText().toString().trim();
		String phone = telphone.getText().toString().trim();
		if (business.length() == 0) {
			showToast("请输入商家名称!");
		} else if (contact.length() == 0) {
			showToast("请输入联系人!");
		} else if (phone.length() == 0) {
			showToast("请输入手机号码!");
		} else if (!TMStringUtils.isMobileNum(phone)) {
			showToast("请输入正确的手机号码!");
		} else {
			JSONObject jsonObj = new JSONObject();
			// A JSONException here is only logged, and the request is still sent with whatever
			// keys were put before it.
			try {
				jsonObj.put("uid", readUID());
				jsonObj.put("token", readToken());
				jsonObj.put("business_name", business);
				jsonObj.put("name", contact);
				jsonObj.put("phone", phone);
				jsonObj.put("describe", describe.getText().toString().trim());
			} catch (JSONException e) {
				KJLoger.exception(e);
			}
			httpPost(jsonObj, "https://appapi.example/main/businessjoin");
		}
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		// A missing status reads as 0 and counts as failure, so the page stays open and shows msg.
		if (response.optInt("status", 0) == 1) {
			showToast("提交成功，我们会尽快与您联系!");
			finish();
		} else {
			showToast(response.optString("msg"));
		}
	}
}

/*
 * Shows the logged-in user's profile and lets each field be edited. initWidget requests the enum
 * lists once, and onResume reloads the profile every time the screen comes to the front, so
 * changes made in other screens appear. Edits made here go through edit, which posts a single key
 * with edit=1; a successful update triggers another profile fetch. onHttpSuccess dispatches on the
 * request code: enum data fills enumlist, and profile data is shown and cached in userinfo, which
 * the click handlers read to prefill other screens.
 */
package com.BravoZa.tuimao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.BravoZa.tuimao.ChangeActivity;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.base.MyApplication;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.widget.oversroll.DateDialog;
import com.BravoZa.tuimao.widget.oversroll.MonthlyDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 个人资料：显示并完善/修改用户资料
 */
public class InfoActivity extends BaseActivity {

	private TextView name_text_info, phone_text_redact, weixin_num, sex_text_redact, birthday_text_redact,
			education_text_redact, income_text_redact, industry_text_redact, hobby_text_redact, city_text_redact;
	/**
	 * Starts empty, so clicks before the first profile response pass empty strings and defaults
	 * instead of failing on null.
	 */
	private JSONObject userinfo = new JSONObject();
	/**
	 * Null until the enum request succeeds. The education, income, industry and hobby rows check
	 * it and re-request the data while it is still missing.
	 */
	private JSONObject enumlist;
	/**
	 * Holds the most recent bottom dialog, so the shared dismissDialog listener and the item
	 * handlers close the one on screen.
	 */
	private AlertDialog dialog;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_info);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		name_text_info = (TextView) findViewById(R.id.name_text_info);
		phone_text_redact = (TextView) findViewById(R.id.phone_text_redact);
		weixin_num = (TextView) findViewById(R.id.weixin_num);
		sex_text_redact = (TextView) findViewById(R.id.sex_text_redact);
		birthday_text_redact = (TextView) findViewById(R.id.birthday_text_redact);
		education_text_redact = (TextView) findViewById(R.id.education_text_redact);
		income_text_redact = (TextView) findViewById(R.id.income_text_redact);
		industry_text_redact = (TextView) findViewById(R.id.industry_text_redact);
		hobby_text_redact = (TextView) findViewById(R.id.hobby_text_redact);
		city_text_redact = (TextView) findViewById(R.id.city_text_redact);
		((Button) findViewById(R.id.back_info)).setOnClickListener(this);
		phone_text_redact.setOnClickListener(this);
		// Rows whose clicks are handled in widgetClick. The phone entry is a TextView, so it is
		// registered separately above.
		int[] rows = { R.id.name_info, R.id.weixin_info, R.id.sex_redact, R.id.birthday_click,
				R.id.education_redact, R.id.income_redact, R.id.industry_redact, R.id.hobby_redact,
				R.id.vip_redact, R.id.withdraw_info, R.id.password_info, R.id.phone_authorize_layout,
				R.id.identity_authentication };
		for (int id : rows) {
			((RelativeLayout) findViewById(id)).setOnClickListener(this);
		}
		httpPost(null, "https://appapi.example/comm/enumlist", Constans.GET_DATA);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从各修改页面返回时重新获取资料
		if (isLogin()) {
			getUserInfo();
		} else {
			showLoginDialog();
		}
	}

	private void getUserInfo() {
		httpPost(newParams(), "https://appapi.example/user/userinfo", Constans.QUERY_USER_INFO);
	}

	/**
	 * Every request carries the uid and token read at call time, so a fresh object is built for
	 * each call.
	 */
	private JSONObject newParams() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		return jsonObj;
	}

	/**
	 * 修改一项资料
	 */
	private void edit(String key, Object value) {
		// For example, edit("sex", 2) posts uid, token, edit=1 and sex=2 to the same userinfo
		// endpoint used for reading. It is tagged UPDATE_USER_INFO, so a successful response shows
		// a toast and reloads the profile.
		JSONObject jsonObj = newParams();
		try {
			jsonObj.put("edit", 1);
			jsonObj.put(key, value);
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, "https://appapi.example/user/userinfo", Constans.UPDATE_USER_INFO);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Stays null for the cases that return early; only cases ending in break reach
		// startActivity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_info:
			finish();
			return;
		case R.id.name_info:
			intent = new Intent(this, EditActivity.class);
			intent.putExtra("is", 5);
			intent.putExtra("content", userinfo.optString("userName"));
			break;
		case R.id.weixin_info:
			intent = new Intent(this, EditActivity.class);
			intent.putExtra("is", 1);
			intent.putExtra("content", userinfo.optString("wxNum"));
			break;
		case R.id.phone_text_redact:
			intent = new Intent(this, OldChangePhoneActivity.class);
			intent.putExtra("phone", userinfo.optString("phone"));
			break;
		case R.id.vip_redact:
			intent = new Intent(this, VipGradeActivity.class);
			break;
		case R.id.withdraw_info:
			intent = new Intent(this, EditApplyActivity.class);
			intent.putExtra("phone", userinfo.optString("phone"));
			intent.putExtra("bankname", userinfo.optString("bank_name"));
			intent.putExtra("banknum", userinfo.optString("bank_num"));
			intent.putExtra("kainame", userinfo.optString("bank_account"));
			intent.putExtra("alipay_name", userinfo.optString("alipay_name"));
			intent.putExtra("alipay_num", userinfo.optString("alipay_num"));
			break;
		case R.id.password_info:
			intent = new Intent(this, ChangeActivity.class);
			intent.putExtra("phone", userinfo.optString("phone"));
			break;
		case R.id.phone_authorize_layout:
			intent = new Intent(this, PhoneAuthorize.class);
			intent.putExtra("type", "info");
			break;
		case R.id.identity_authentication:
			// 与提现申请页相同：-3 未申请，-2 审核中，-1 未通过，1 已认证
			int auth = userinfo.optInt("identity_auth", -3);
			// An already verified user gets no action.
			if (auth == 1) {
				return;
			}
			intent = new Intent(this, AuthenticateActivity.class);
			// Maps -2 to checking and -1 to not-through. Any other value, including the default -3
			// when the field is missing, opens the not-done state.
			intent.putExtra(AuthenticateActivity.AUTHENTICATE_STATE, auth == -2 ? AuthenticateActivity.AUTHENTICATE_CHECKING
					: auth == -1 ? AuthenticateActivity.AUTHENTICATE_NOT_THROUGH : AuthenticateActivity.AUTHENTICATE_NOT_DO);
			intent.putExtra(AuthenticateActivity.FAIL_REASON, userinfo.optString("reason"));
			break;
		case R.id.sex_redact:
			showSexDialog();
			return;
		case R.id.birthday_click:
			showDateDialog();
			return;
		default:
			// 以下选项需要枚举数据
			if (enumlist == null) {
				showToast("正在获取数据，请稍候...");
				// Another enum request is sent, and the user must tap again once it arrives;
				// nothing reopens the dialog on its own.
				httpPost(null, "https://appapi.example/comm/enumlist", Constans.GET_DATA);
				return;
			}
			switch (v.getId()) {
			case R.id.education_redact:
				showEducationDialog();
				return;
			case R.id.income_redact:
				showIncomeDialog();
				return;
			case R.id.industry_redact:
				((MyApplication) getApplication()).setArray(enumlist.optJSONArray("industry"));
				intent = new Intent(this, SelectIndustryActivity.class);
				break;
			case R.id.hobby_redact:
				((MyApplication) getApplication()).setArray(enumlist.optJSONArray("interest"));
				intent = new Intent(this, SelectInterestActivity.class);
				intent.putExtra("interestname", userinfo.optString("interestname"));
				break;
			default:
				return;
			}
		}
		startActivity(intent);
	}

	/**
	 * Creates a fresh bottom-anchored AlertDialog and shows it. Callers set the window's content
	 * only after this show, because an AlertDialog installs its own content when shown and would
	 * replace anything set earlier.
	 */
	private void showBottomDialog() {
		dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.show();
	}

	/**
	 * Shared cancel listener that dismisses whatever dialog the field refers to at click time.
	 */
	private View.OnClickListener dismissDialog = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	private void showSexDialog() {
		showBottomDialog();
		dialog.getWindow().setContentView(R.layout.sex_dialog);
		((TextView) dialog.getWindow().findViewById(R.id.quxiao)).setOnClickListener(dismissDialog);
		((TextView) dialog.getWindow().findViewById(R.id.man)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Sex is sent as 1 for the man option and 2 for the woman option.
				edit("sex", 1);
			}
		});
		((TextView) dialog.getWindow().findViewById(R.id.woman)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				edit("sex", 2);
			}
		});
	}

	private void showEducationDialog() {
		showBottomDialog();
		dialog.getWindow().setContentView(R.layout.education_dialog);
		((TextView) dialog.getWindow().findViewById(R.id.quxiao)).setOnClickListener(dismissDialog);
		// Built from enumlist, so this dialog can only be reached once enumlist is non-null.
		final ArrayList<HashMap<String, String>> items = toList(enumlist.optJSONArray("education"));
		ListView list = (ListView) dialog.getWindow().findViewById(R.id.dialog_list);
		list.setAdapter(new SimpleAdapter(this, items, R.layout.ed_dailog_item, new String[] { "name" },
				new int[] { R.id.cityname }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// Sends the option's id, not its displayed name; the shown text comes back as
				// educationname in the next profile fetch.
				edit("education", items.get(position).get("id"));
			}
		});
	}

	private void showIncomeDialog() {
		final MonthlyDialog incomeDialog = new MonthlyDialog(this, toList(enumlist.optJSONArray("income")),
				userinfo.optString("monthlyIncome"));
		incomeDialog.show();
		incomeDialog.confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				incomeDialog.dismiss();
				edit("monthlyIncome", incomeDialog.getData());
			}
		});
	}

	private void showDateDialog() {
		final DateDialog dateDialog = new DateDialog(this, true, userinfo.optString("birthday"));
		dateDialog.show();
		dateDialog.confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateDialog.dismiss();
				edit("birthday", dateDialog.getTime());
			}
		});
	}

	/**
	 * Converts a server array of objects into id/name maps for the adapters. A null array gives an
	 * empty list, and missing keys become empty strings.
	 */
	private static ArrayList<HashMap<String, String>> toList(JSONArray array) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", item.optString("id"));
			map.put("name", item.optString("name"));
			list.add(map);
		}
		return list;
	}

	@Override
	protected void onHttpStart(int httpCode) {
		// Only profile loads show the progress dialog; enum fetches and edits run without one.
		if (httpCode == Constans.QUERY_USER_INFO) {
			showProgressDialog("努力加载中...");
		}
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		int status = response.optInt("status", 0);
		// Any status other than 1, including a missing one read as 0, stops here after showing
		// msg. A status of -3 also opens the login dialog.
		if (status != 1) {
			if (status == -3) {
				showLoginDialog();
			}
			showToast(response.optString("msg"));
			return;
		}
		switch (httpCode) {
		case Constans.GET_DATA:
			enumlist = response.optJSONObject("data");
			break;
		case Constans.QUERY_USER_INFO:
			// A response without data or userinfo throws from the chained lookups; the error is
			// logged and the screen keeps its previous values.
			try {
				showUserInfo(response.optJSONObject("data").optJSONObject("userinfo"));
			} catch (Exception e) {
				KJLoger.exception(e);
			}
			break;
		case Constans.UPDATE_USER_INFO:
			showToast("修改成功！");
			// Reloads so that the display-name fields, such as sexname, reflect the change.
			getUserInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the cached userinfo before updating the views, so later clicks prefill from the
	 * newest data.
	 */
	private void showUserInfo(JSONObject info) {
		userinfo = info;
		name_text_info.setText(info.optString("userName"));
		phone_text_redact.setText(info.optString("phone"));
		weixin_num.setText(info.optString("wxNum"));
		sex_text_redact.setText(info.optString("sexname"));
		birthday_text_redact.setText(info.optString("birthday"));
		education_text_redact.setText(info.optString("educationname"));
		income_text_redact.setText(info.optString("incomename"));
		industry_text_redact.setText(info.optString("industryname"));
		hobby_text_redact.setText(info.optString("interestname"));
		// Province and city are joined with a space; if both are absent, the label shows a single
		// space.
		city_text_redact.setText(info.optString("provincename") + " " + info.optString("cityname"));
	}
}

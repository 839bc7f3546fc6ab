/*
 * Runs a withdrawal form. On each start it asks the server for the balance, minimum amount, fee,
 * saved payout details and identity-check state, then fills the form. The user picks bank card
 * (payType 1) or the alipay fields (payType 2), asks for an SMS code and presses apply. The apply
 * press checks inputs in a fixed order, shows a confirmation dialog and then posts the request.
 * Both HTTP calls share onHttpStart and onHttpSuccess and are told apart by request codes 1113
 * (load) and 1114 (submit). The form fields between load and submit are the shared state.
 */
package com.BravoZa.tuimao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.recever.SMSContentObserver;
import com.BravoZa.tuimao.utils.PostSMSUtil;
import com.BravoZa.tuimao.widget.oversroll.ProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class ApplyActivity extends BaseActivity {

	
	TextView kemoney_apply;
	EditText money_apply;
	TextView phone_apply;
	EditText code_apply;
	EditText name_apply;
	EditText bankname_apply;
	EditText banknumber_apply;
	Button code_btn_apply;
	private TextView authenticate;
	EditText alipay_name, alipay_number;
	RelativeLayout bank_card_username, bank_card_number_layout, alipay_name_layout,
			alipay_number_layout;
	RadioButton bank_card_radiobutton, alipay_radiobutton;
	RadioGroup pay_type_radiogroup;
	LinearLayout bank_card_bankname;
	AlertDialog dialog1;
	ProgressDialog progressDialog;
	/**
	 * Filled from the load response. The apply check rejects any amount below this.
	 */
	int minmoney;//最小提现标准
	/**
	 * Available balance from the load response. It is the upper bound in the apply check.
	 */
	int money;
	private SMSContentObserver content;
	/**
	 * Refusal reason from the last load. It is read when the refused-state label is clicked, so it
	 * always holds the latest value.
	 */
	private String authMsg = "";
	/**
	 * Identity number echoed back unchanged in the submit request.
	 */
	private String idNum = "";
	private RelativeLayout content_layout, mask_layer_layout;
	private TextView fee_tip_tv;
	private String fee = "";

	/**
	 * Phone number from the load response, not typed by the user. It stays empty until the load
	 * succeeds, so the code button shows an error until then.
	 */
	String phone="";
	/**
	 * Chosen by the radio group listener and used by validation, the dialog text and the submit
	 * payload to pick which account fields apply.
	 */
	int payType = 1;// 1:银行卡,2：支付宝；默认银行卡
	
	private boolean isAuth = true;

	/**
	 * Message 1 builds a one-time guide overlay pointing at the fee tip. It is sent from the load
	 * callback after content_layout has been looked up.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mask_layer_layout = new RelativeLayout(aty);
				RelativeLayout.LayoutParams mask_layer_layout_Params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				mask_layer_layout.setLayoutParams(mask_layer_layout_Params);
				// A clickable full-screen layer consumes touches, so the form beneath cannot be
				// used while the overlay is shown.
				mask_layer_layout.setOnClickListener(ApplyActivity.this);
				mask_layer_layout.setBackgroundColor(0x99000000);

				ImageView mask_layer_arrow = new ImageView(aty);
				RelativeLayout.LayoutParams mask_layer_arrow_Params = new RelativeLayout.LayoutParams(
						DensityUtils.dip2px(aty, 61), DensityUtils.dip2px(aty, 58));
				// Places the arrow's bottom at the vertical middle of fee_tip_tv and its right
				// edge 10 px left of it. For example, if dip2px gives 122×116 px and the tip has
				// top 800, height 40 and left 300, then topMargin = 800−116+20 = 704 and
				// leftMargin = 300−122−10 = 168.
				mask_layer_arrow_Params.topMargin = fee_tip_tv.getTop() - mask_layer_arrow_Params.height
						+ fee_tip_tv.getHeight()/2;
				mask_layer_arrow_Params.leftMargin = fee_tip_tv.getLeft() - mask_layer_arrow_Params.width
						- 10;
				mask_layer_arrow.setLayoutParams(mask_layer_arrow_Params);
				mask_layer_arrow.setBackgroundResource(R.drawable.mask_layer_arrow);
				mask_layer_layout.addView(mask_layer_arrow);

				ImageView mask_layer_tip = new ImageView(aty);
				RelativeLayout.LayoutParams mask_layer_tip_Params = new RelativeLayout.LayoutParams(
						DensityUtils.dip2px(aty, 233), DensityUtils.dip2px(aty, 65.5f));
				// The tip image sits above fee_tip_tv by its own height plus half the arrow
				// height. It is shifted left by half the arrow width, so it lines up with the
				// arrow.
				mask_layer_tip_Params.topMargin = (int) (fee_tip_tv.getTop()- mask_layer_tip_Params.height
						- mask_layer_arrow_Params.height / 2f);
				mask_layer_tip_Params.leftMargin = (int) (fee_tip_tv.getLeft()
						- mask_layer_arrow_Params.width / 2f);
				mask_layer_tip.setLayoutParams(mask_layer_tip_Params);
				mask_layer_tip.setBackgroundResource(R.drawable.mask_layer_tip);
				mask_layer_layout.addView(mask_layer_tip);

				ImageView mask_layer_ok = new ImageView(aty);
				RelativeLayout.LayoutParams mask_layer_ok_Params = new RelativeLayout.LayoutParams(
						DensityUtils.dip2px(aty, 70), DensityUtils.dip2px(aty, 32));
				// The OK button sits half an arrow height below fee_tip_tv, with the same left
				// edge as the tip image.
				mask_layer_ok_Params.topMargin = (int) (fee_tip_tv.getBottom()
						+ mask_layer_arrow_Params.height / 2f);
				mask_layer_ok_Params.leftMargin = (int) (fee_tip_tv.getLeft()
						- mask_layer_arrow_Params.width / 2f);
				mask_layer_ok.setLayoutParams(mask_layer_ok_Params);
				mask_layer_ok.setBackgroundResource(R.drawable.mask_layer_ok);

				mask_layer_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Any exception from removing the overlay is swallowed, so a repeated
							// tap cannot crash the screen.
							content_layout.removeView(mask_layer_layout);
						} catch (Exception e) {
						}
					}
				});
				mask_layer_layout.addView(mask_layer_ok);

				content_layout.addView(mask_layer_layout);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_apply);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		kemoney_apply = (TextView) findViewById(R.id.kemoney_apply);
		money_apply = (EditText) findViewById(R.id.money_apply);
		phone_apply = (TextView) findViewById(R.id.phone_apply);
		code_apply = (EditText) findViewById(R.id.code_apply);
		name_apply = (EditText) findViewById(R.id.name_apply);
		banknumber_apply = (EditText) findViewById(R.id.banknumber_apply);
		authenticate = (TextView) findViewById(R.id.authenticate);
		bankname_apply = (EditText) findViewById(R.id.bankname_apply);
		code_btn_apply = (Button) findViewById(R.id.code_btn_apply);

		pay_type_radiogroup = (RadioGroup) findViewById(R.id.pay_type_radiogroup);
		bank_card_radiobutton = (RadioButton) findViewById(R.id.bank_card_radiobutton);
		alipay_radiobutton = (RadioButton) findViewById(R.id.alipay_radiobutton);

		bank_card_username = (RelativeLayout) findViewById(R.id.bank_card_username);
		bank_card_number_layout = (RelativeLayout) findViewById(R.id.bank_card_number_layout);
		bank_card_bankname = (LinearLayout) findViewById(R.id.bank_card_bankname);
		alipay_name_layout = (RelativeLayout) findViewById(R.id.alipay_name_layout);
		alipay_number_layout = (RelativeLayout) findViewById(R.id.alipay_number_layout);
		alipay_name = (EditText) findViewById(R.id.alipay_name);
		alipay_number = (EditText) findViewById(R.id.alipay_number);

		fee_tip_tv = (TextView) findViewById(R.id.fee_tip_tv);

		// Only attaches the radio listener. Which layouts show at first depends on the XML until
		// the user changes the selection.
		selecApplyType();
		// 注册短信
		content = new SMSContentObserver(new Handler(), this, code_apply);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}

	private void selecApplyType() {

		pay_type_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == bank_card_radiobutton.getId()) {

					alipay_name_layout.setVisibility(View.GONE);
					alipay_number_layout.setVisibility(View.GONE);

					bank_card_username.setVisibility(View.VISIBLE);
					bank_card_number_layout.setVisibility(View.VISIBLE);
					bank_card_bankname.setVisibility(View.VISIBLE);

					payType = 1;

				} else if (checkedId == alipay_radiobutton.getId()) {

					alipay_name_layout.setVisibility(View.VISIBLE);
					alipay_number_layout.setVisibility(View.VISIBLE);

					bank_card_username.setVisibility(View.GONE);
					bank_card_number_layout.setVisibility(View.GONE);
					bank_card_bankname.setVisibility(View.GONE);

					payType = 2;
				}

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		String token = readToken();
		// Only users whose stored token is longer than 5 characters trigger a load. Because this
		// runs in onStart, the form reloads whenever the screen becomes visible again, including
		// on return from AuthenticateActivity.
		if (token.length() > 5) {
			applydata();
		}
	}

	private void applydata() {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		// Request code 1113 routes the start to the loading dialog and the response to
		// doHttpGetApplyDataCallback.
		httpPost(jsonObj, "https://appapi.example/funds/apply", 1113);
	}

	public void applyupdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			// Reads every field at the moment of the call, so it sends what the confirmation
			// dialog just showed.
			jsonObj.put("validation_code", code_apply.getText().toString());
			if (payType == 1) {
				jsonObj.put("payType", 1);
				jsonObj.put("bank_account", name_apply.getText().toString());
				jsonObj.put("bank_name", bankname_apply.getText().toString());
				jsonObj.put("bank_num", banknumber_apply.getText().toString());
			} else {
				jsonObj.put("payType", 2);
				jsonObj.put("alipay_name", alipay_name.getText().toString());
				jsonObj.put("alipay_num", alipay_number.getText().toString());
			}

			// The amount is sent as the raw typed text, not the parsed number used in validation.
			jsonObj.put("money", money_apply.getText().toString());
			jsonObj.put("identity_num", idNum);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		// Request code 1114 routes the response to doHttpUpadateApplyDataCallback.
		httpPost(jsonObj, "https://appapi.example/funds/post", 1114);
	}

	public void codepost() {

		PostSMSUtil postSMSUtil = new PostSMSUtil();
		// Uses the server-supplied phone and the "applysms" type, and passes the button along to
		// the utility.
		postSMSUtil.postCode(this, phone, "applysms", code_btn_apply);
	}

	@Override
	protected void onHttpStart(int httpCode) {
		super.onHttpStart(httpCode);
		switch (httpCode) {
		case 1113:
			showProgressDialog("加载中...");
			break;
		case 1114:
			showProgressDialog("数据提交中...");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response,
			int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		switch (httpCode) {
		case 1113:
			doHttpGetApplyDataCallback(response);
			break;
		case 1114:
			doHttpUpadateApplyDataCallback(response);
			break;
		default:
			break;
		}
	}

	/**
	 * getInt("status") throws if status is missing, which lands in the catch and is only logged.
	 * Inside data, every field uses opt with a default, so missing keys never abort the fill.
	 */
	private void doHttpGetApplyDataCallback(JSONObject object) {
		try {
			int status = object.getInt("status");
			if (status == 1) {
				JSONObject ject = object.optJSONObject("data");
				if (ject != null) {
					money = ject.optInt("money", 0);
					phone = ject.optString("phone","");

					// Example: money 120 and withdrawal absent give "￥120" and a hint with minimum
					// 49.
					kemoney_apply.setText("￥" + money);
					phone_apply.setText(phone);
					minmoney = ject.optInt("withdrawal", 49);
					money_apply.setHint("提现金额至少" + minmoney + "元");

					name_apply.setText(ject.optString("bank_account", "0"));
					banknumber_apply.setText(ject.optString("bank_num", ""));
					bankname_apply.setText(ject.optString("bank_name", ""));

					alipay_name.setText(ject.optString("alipay_name", ""));
					alipay_number.setText(ject.optString("alipay_num", ""));

					authMsg = ject.optString("reason", "");
					idNum = ject.optString("identity_num", "");
					// An absent fee shows "--" in the tip text.
					fee = ject.optString("fee", "--");
					fee_tip_tv.setText("注意：实际到账金额 = 提现金额 - 手续费" + fee + "元");

					// An absent identity_auth is treated as -3 (never applied). Values outside
					// -3..1 leave the label and its listener as they were before.
					switch (ject.optInt("identity_auth", -3)) {
					case -3: // 还未申请过
						authenticate.setText("未认证");
						authenticate.setClickable(true);
						authenticate.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent =new Intent(ApplyActivity.this, AuthenticateActivity.class);
								intent.putExtra(AuthenticateActivity.AUTHENTICATE_STATE, AuthenticateActivity.AUTHENTICATE_NOT_DO);
								// Only the not-applied and refused states expect a result on 1112.
								// The checking state opens the screen with a plain startActivity.
								startActivityForResult(intent,
										1112);
							}
						});
						break;
					case -2: // 审核中
						authenticate.setText("审核中");
						authenticate.setClickable(true);
						authenticate.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent =new Intent(ApplyActivity.this, AuthenticateActivity.class);
								intent.putExtra(AuthenticateActivity.AUTHENTICATE_STATE, AuthenticateActivity.AUTHENTICATE_CHECKING);
								startActivity(intent);
							}
						});
						break;
					case -1: // 被拒绝
						authenticate.setText("未通过");
						authenticate.setClickable(true);
						authenticate.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent =new Intent(ApplyActivity.this, AuthenticateActivity.class);
								intent.putExtra(AuthenticateActivity.AUTHENTICATE_STATE, AuthenticateActivity.AUTHENTICATE_NOT_THROUGH);
								intent.putExtra(AuthenticateActivity.FAIL_REASON, authMsg);
								startActivityForResult(intent,
										1112);
							}
						});
						break;
					case 1: // 通过
						// Only state 1 makes the label non-clickable, since no further action
						// applies.
						isAuth = true;
						authenticate.setText("已认证");
						authenticate.setClickable(false);
						break;
					}

					// The flag is written false before the overlay is built, so the overlay
					// appears on one load only, even if the user leaves before tapping OK.
					if(readShareBoolean("is_first_apply",true)){
						writeShare("is_first_apply",false);
						content_layout=(RelativeLayout) findViewById(R.id.content_layout);
						handler.sendEmptyMessage(1);
					}
				}
			} else {
				String msg = object.getString("msg");
				showToast(ctx, msg, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void doHttpUpadateApplyDataCallback(JSONObject object) {
		try {
			// optInt returns 0 for a missing status, so a malformed reply takes the error branch
			// instead of throwing.
			int status = object.optInt("status");
			if (status == 1) {
				JSONObject ject = object.getJSONObject("data");
				String data = ject.optString("note");
				showToast(ctx, data, Toast.LENGTH_LONG);
				// The screen closes only after the server accepts the request. On failure the form
				// stays filled so the user can retry.
				finish();
			} else {
				String msg = object.optString("msg");
				showToast(ctx, msg, Toast.LENGTH_LONG);
			}

		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_apply:
			finish();
			break;
		case R.id.code_btn_apply:
			// Both an empty phone and one that fails isMobileNum show the same message.
			if (phone.length()>0) {
				if(isMobileNum(phone)){
					codepost();
				}else{
					showToast(ctx, "手机号码不正确！",Toast.LENGTH_LONG);
				}
			}else{
				showToast(ctx, "手机号码不正确！",Toast.LENGTH_LONG);
			}
			break;
		case R.id.apply_btn:

			// The checks run from outermost to innermost and stop at the first failure, so only
			// that message is shown. For example, with minmoney 49 and money 30, the amount "50"
			// passes the minimum, fails the balance check and shows the balance message.
			if (money_apply.getText().toString().length() > 0) {

				if (Double.valueOf(money_apply.getText().toString()) >= minmoney) {
					if (Double.valueOf(money_apply.getText().toString()) <= money) {

						if (code_apply.getText().toString().length() > 0) {
							if (payType == 1) {

								if (name_apply.getText().toString().length() > 0) {
									if (banknumber_apply.getText().toString().length() > 0) {
										// More than 10 characters is required, so a card number
										// needs at least 11.
										if (banknumber_apply.getText().toString().length() > 10) {
											if (bankname_apply.getText().length() > 0) {
												if(isAuth){
													// Nothing is sent here. The request goes out only
													// from the dialog's confirm button.
													setAlertDialog();
												}else{
													showToast("身份未认证");
												}
												
											} else {
												showToast("请输入银行卡开户行！");
											}

										} else {
											showToast("请输入正确的银行卡号！");
										}

									} else {
										showToast("请输入银行卡号！");
									}

								} else {
									showToast("请输入银行卡对应的开户人姓名！");
								}

							} else if (payType == 2) {

								if (alipay_name.getText().length() > 0) {
									if (alipay_number.getText().length() > 0) {
										setAlertDialog();
									} else {
										showToast("请输入支付宝帐号！");
									}
								} else {
									showToast("请输入支付宝对应的姓名！");
								}
							}

						} else {
							showToast("请输入验证码！");
						}

					} else {
						showToast("您输入的提现金额大于您的余额，请重新输入！");
					}

				} else {
					showToast("您输入的提现金额小于最低提现标准，请重新输入！");
				}

			} else {
				showToast("请输入提现金额！");
			}
			break;
		default:
			break;
		}
	}

	// 验证手机号是否正确
	public static boolean isMobileNum(String num) {
		Pattern p = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}

	public void setAlertDialog() {
		dialog1 = new AlertDialog.Builder(this).create();
		// show() comes before setContentView on the window, so the custom layout replaces the
		// dialog's content after the dialog has built it. Swapping the order would let the default
		// content overwrite it.
		dialog1.show();
		dialog1.getWindow().setContentView(R.layout.tixian_dialog);
		TextView exit_text = (TextView) dialog1.getWindow().findViewById(R.id.exit_text1);
		TextView exit_text2 = (TextView) dialog1.getWindow().findViewById(R.id.exit_text2);
		
		if (payType == 1) {
			exit_text.setText("开户人:" + name_apply.getText() + "    开户行:" + bankname_apply.getText());
			exit_text2.setText("银行卡号:" + banknumber_apply.getText());
		}else if(payType==2){
			exit_text.setText("账户姓名:" + alipay_name.getText());
			exit_text2.setText("支付宝号:" + alipay_number.getText());
		}
		
		dialog1.getWindow().findViewById(R.id.queding).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Submits first, then closes the dialog. The request reads the form fields
				// directly, not the dialog text.
				applyupdata();
				dialog1.dismiss();
			}
		});

		dialog1.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog1.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled return from AuthenticateActivity shows the checking label. The next load
		// response then sets the label from the server state.
		if(requestCode == 1112 && resultCode == RESULT_CANCELED){
			authenticate.setText("审核中");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in initWidget. Without it the observer would keep a reference
		// to code_apply after the screen is gone.
		getContentResolver().unregisterContentObserver(content);
	}
}

/*
 * Shows the signed-in user's profile and lets the user edit it. onStart reads the uid and token
 * from the "tuimao" preferences and calls userinfo. userinfo posts them, DES-encrypted and
 * Base64-encoded, to the profile endpoint, then decrypts the reply to fill the text views and
 * cache the current values and option lists. Free-text rows (WeChat number, street, age, income)
 * open EditActivity, prefilled from the cached strings. City, industry and interest open selection
 * screens. Sex and education are picked in bottom dialogs and sent straight back by deituodata,
 * which reloads the profile on success.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.base.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedactActivity  extends Activity {

	Button back_redact;
	/**
	 * Tappable rows, one per profile field; each row's id picks the branch taken in one of the two
	 * click listeners.
	 */
	RelativeLayout weixin_redact,sex_redact,city_redact,street_redact,industry_redact,age_redact
			               ,income_redact,education_redact,hobby_redact;
	AlertDialog  dialog1;
	/**
	 * Value labels, filled only from a successful userinfo response.
	 */
	TextView  weixin_text_redact,sex_text_redact,city_text_redact,street_text_redact,
	          industry_text_redact,age_text_redact,income_text_redact,
	          education_text_redact,hobby_text_redact;
	/**
	 * Last decrypted server reply, overwritten by both userinfo and deituodata responses.
	 */
	JSONObject object;
	/**
	 * Shared loading dialog: each request's onStart assigns a new one here and its onFinish
	 * dismisses whatever this field holds at that moment.
	 */
	Dialog progressDialog;
	/**
	 * Option lists from the response's "enumlist"; they stay null until the first successful load.
	 */
	JSONArray industry;
	JSONArray education;
	JSONArray interest;
	String kApiURL = "https://appapi.example/";
	/**
	 * Preferences named "tuimao", read on every onStart for the login keys.
	 */
	public SharedPreferences ud;
	String uid;
	String token;
	/**
	 * Current values cached from the last load so EditActivity can be prefilled; they start empty,
	 * so a row tapped before loading sends "".
	 */
	String weixinhao = "";
	String address = "";
	String age = "";
	String income = "";
	/**
	 * Chosen sex sent by deituodata: 1 for the "man" button, 2 for "woman", 0 until one is tapped.
	 */
	int sex = 0;
	/**
	 * Selects the payload deituodata builds: 1 sends sex, 2 sends education; any other value sends
	 * an empty JSON object.
	 */
	int editField = 0;
	/**
	 * Id string of the education entry last tapped in showdilaog.
	 */
	String education_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redact);
		
		weixin_text_redact = (TextView) findViewById(R.id.weixin_text_redact);//文本
		sex_text_redact =(TextView) findViewById(R.id.sex_text_redact);
		city_text_redact = (TextView) findViewById(R.id.city_text_redact);
		street_text_redact = (TextView) findViewById(R.id.street_text_redact);
		industry_text_redact =(TextView) findViewById(R.id.industry_text_redact);
		age_text_redact = (TextView) findViewById(R.id.age_text_redact);
		income_text_redact = (TextView) findViewById(R.id.income_text_redact);
		education_text_redact =(TextView) findViewById(R.id.education_text_redact);
		hobby_text_redact =(TextView) findViewById(R.id.hobby_text_redact);
		
		weixin_redact = (RelativeLayout) findViewById(R.id.weixin_redact);
		sex_redact = (RelativeLayout) findViewById(R.id.sex_redact);
		city_redact = (RelativeLayout) findViewById(R.id.city_redact);
		street_redact = (RelativeLayout) findViewById(R.id.street_redact);
		industry_redact = (RelativeLayout) findViewById(R.id.industry_redact);
		age_redact = (RelativeLayout) findViewById(R.id.age_redact);
		income_redact = (RelativeLayout) findViewById(R.id.income_redact);
		education_redact = (RelativeLayout) findViewById(R.id.education_redact);
		hobby_redact = (RelativeLayout) findViewById(R.id.hobby_redact);
		
		back_redact = (Button) findViewById(R.id.back_redact);
		
		// These four rows go to EditActivity through click; the rest go through Listener.
		weixin_redact.setOnClickListener(click);
		street_redact.setOnClickListener(click);
		age_redact.setOnClickListener(click);
		income_redact.setOnClickListener(click);
		
		industry_redact.setOnClickListener(Listener);
		education_redact.setOnClickListener(Listener);
		hobby_redact.setOnClickListener(Listener);
		sex_redact.setOnClickListener(Listener);
		city_redact.setOnClickListener(Listener);
		back_redact.setOnClickListener(Listener);
	} 
	//粉丝信息
	public void userinfo(){
		    // Request body is just uid and token; put only throws JSONException for invalid
		    // values, so the catch only logs.
		    JSONObject jsonObj=new JSONObject();
			try {  
				jsonObj.put("uid", uid);
				jsonObj.put("token", token);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			RequestParams params = new RequestParams();
			// The JSON text is DES-encrypted, Base64-encoded and sent as the single form field
			// "alldata"; the reply is expected in the same wrapping.
			params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
			Log.i("********", params + "");
			
			// 创建 AsyncHttpClient
			AsyncHttpClient client = new AsyncHttpClient();
			// Asynchronous POST; the callbacks below run later, so the views are not filled when
			// userinfo returns.
			client.post(kApiURL + "user/userinfo", params,
					new JsonHttpResponseHandler() {
						// Builds and shows a fresh non-cancelable loading dialog for this request.
						@Override
						// 开始执行前
						public void onStart() {
							// 创建并显示Dialog
							progressDialog = new Dialog(RedactActivity.this, R.style.progress_dialog);
							progressDialog.setContentView(R.layout.dialog);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
							TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
							msg.setText("努力加载中...");
							progressDialog.show();
						}

						// 返回 JSONObject 时候的处理方法
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject datas) {
							super.onSuccess(statusCode, headers, datas);
							try {
								Log.i("5555555555555","datas"+datas);
								// A JSON reply without "alldata" is ignored silently: no views
								// change and no toast is shown.
								if(datas.has("alldata")){
									String realContent = datas.getString("alldata");
									Log.i("ysnaho11", ""+realContent);
									byte[] de = Base64.decode(realContent);
									realContent = TMStringUtils.DES.decrypt(de);
									Log.i("ysnaho22", ""+realContent);
									object = new JSONObject(realContent);
									int status = object.getInt("status");
									// Only status 1 counts as success; any other status shows the
									// server's "msg" text instead.
									if(status  == 1){
										JSONObject userinfo = object.getJSONObject("data").getJSONObject("userinfo");
										weixin_text_redact.setText(userinfo.getString("wxNum"));
										weixinhao = userinfo.getString("wxNum");
										// Province and city are joined with a hyphen, so
										// provincename "A" and cityname "B" display as "A-B".
										city_text_redact.setText(userinfo.getString("provincename")+"-"+userinfo.getString("cityname"));
										sex_text_redact.setText(userinfo.getString("sexname"));
										street_text_redact.setText(userinfo.getString("address"));
										address = userinfo.getString("address");
										industry_text_redact.setText(userinfo.getString("industryname"));
										age_text_redact.setText(userinfo.getString("age"));
										age = userinfo.getString("age");
										income_text_redact.setText(userinfo.getString("monthlyIncome"));
										income = userinfo.getString("monthlyIncome");
										education_text_redact.setText(userinfo.getString("educationname"));
										hobby_text_redact.setText(userinfo.getString("interestname"));
										
										// Stored so later clicks can pass industry and interest to
										// the selection screens and build the education list.
										industry = object.getJSONObject("data").getJSONObject("enumlist").getJSONArray("industry");
										education = object.getJSONObject("data").getJSONObject("enumlist").getJSONArray("education");
										interest = object.getJSONObject("data").getJSONObject("enumlist").getJSONArray("interest");
										
									}else{
										String msg = object.getString("msg");
									    showToast(RedactActivity.this, msg, Toast.LENGTH_LONG);
									}
								}
								
								
							} catch (JSONException e) {
								// A missing key or bad JSON stops filling midway; labels already
								// set keep their new text.
								e.printStackTrace();
							}catch (IOException e) {
								e.printStackTrace();
							}
							
						}
						

						// 返回 JSONArray 时候的处理方法
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							super.onSuccess(statusCode, headers, response);
							Log.i("JSONArray response", "response=" + response + ",statusCode=" +statusCode );  
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							Log.i("String responseString", "responseString=" + responseString+ ",statusCode=" +statusCode);  
						}

						// A failure with an array body only logs; only the JSONObject failure
						// below tells the user.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							Log.i("JSONArray errorResponse", "errorResponse="	+ errorResponse+ ",statusCode=" +statusCode);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							showToast(RedactActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
							Log.i("JSONObject errorResponse", "errorResponse="	+ errorResponse+ ",statusCode=" +statusCode);
						}

						// 结束执行后
						@Override
						public void onFinish() {
							// Runs after success or failure, so the loading dialog is always
							// dismissed.
							progressDialog.dismiss();
						}
					});
		}

		/**
		 * Runs each time the screen becomes visible, so returning from EditActivity or a selection
		 * screen reloads the profile from the server.
		 */
		protected void onStart() {
			super.onStart();
			ud = RedactActivity.this.getSharedPreferences("tuimao", RedactActivity.this.MODE_PRIVATE);
			token = ud.getString("kUTOKEN_KEY", "");
			uid = ud.getString("kUID_KEY", "");
			// A token of five characters or fewer counts as not signed in; the default "" (length
			// 0) shows the login toast and no request is sent.
			if(token.toString().length()>5){
				userinfo();
			}else{
				showToast(RedactActivity.this, "请登录后查看用户信息！", Toast.LENGTH_LONG);
				
			}
		}
                              
		/**
		 * Handles back, the dialog-based rows, and rows that open selection screens.
		 */
		View.OnClickListener Listener = new View.OnClickListener() {
			public void onClick(View v) {
				
				switch (v.getId()) {
				
				case R.id.back_redact:
					finish();
					break;
					
				case R.id.sex_redact:
				  	 setAlertDialog();
				break;
				
				case R.id.city_redact:
                     // Opens province selection with no extras; any change shows up through the
                     // reload in onStart.
                     startActivity(new Intent(RedactActivity.this, SelectProvinceActivity.class));
				break;
				
				// The industry list is handed over through MyApplication.setArray rather than the
				// Intent, holding whatever was stored at click time.
				case R.id. industry_redact:
                     ((MyApplication) getApplication()).setArray(industry);
                     startActivity(new Intent(RedactActivity.this, SelectIndustryActivity.class));
			    break;
			    
				// Opens the education picker built from the cached education array.
				case R.id. education_redact:
					showdilaog();
					break;
					
				// Same hand-over as industry, using the interest list.
				case R.id. hobby_redact:
					((MyApplication) getApplication()).setArray(interest);
					startActivity(new Intent(RedactActivity.this, SelectInterestActivity.class));
					break;
				}
			}};
            
            
            
        /**
         * Opens EditActivity with an "is" code naming the field and "content" holding its current
         * value.
         */
        View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(RedactActivity.this, EditActivity.class);
			Bundle bundle = new Bundle();
			
			switch (v.getId()) {
			// Codes: 1 WeChat number, 2 street address, 3 age, 4 income.
			case R.id.weixin_redact:
				bundle.putInt("is", 1);
				bundle.putString("content", weixinhao);
				intent.putExtras(bundle);
				break;
			case R.id.street_redact:
				bundle.putInt("is", 2);
				bundle.putString("content", address);
				intent.putExtras(bundle);
				break;	
			case R.id.age_redact:
				bundle.putInt("is", 3);
				bundle.putString("content", age);
				intent.putExtras(bundle);
				break;	
			case R.id.income_redact:
				bundle.putInt("is", 4);
				bundle.putString("content", income);
				intent.putExtras(bundle);
				break;	
			
			}
			// Starts EditActivity even when no case matched; then no extras are attached.
			startActivity(intent);
		}};
	
		/**
		 * Reuses one static Toast so a new message replaces the one showing instead of queuing;
		 * only the first call's context is used to create it.
		 */
		public static void showToast(Context context, String text, int duration) {
			if (mToast == null) {
				mToast = Toast.makeText(context, text, duration);
			} else {
				mToast.setText(text);
				mToast.setDuration(duration);
			}
			mToast.show();
		}
		/**
		 * Created lazily by the first showToast call and kept for the life of the process.
		 */
		private static Toast mToast = null;
		
		//设置性别
		
		public void setAlertDialog() {  

			// Builds the sex picker as a bottom-anchored dialog with the mystyle animation.
			dialog1 = new AlertDialog.Builder(RedactActivity.this).create();
			Window window = dialog1.getWindow();
			window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
			window.setWindowAnimations(R.style.mystyle);
			dialog1.show();
			
			// The custom layout is set after show(), since an AlertDialog installs its own content
			// when first shown and would replace an earlier setContentView.
			dialog1.getWindow().setContentView(R.layout.sex_dialog); //设置弹出框加载的布局
            dialog1.getWindow().findViewById(R.id.man).setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View arg0) {
					// Sets the value and the mode before deituodata reads both fields.
					sex = 1;
					editField = 1;
					deituodata();
					dialog1.dismiss();
				}
			});
            dialog1.getWindow().findViewById(R.id.woman).setOnClickListener(new View.OnClickListener() { 
    			@Override
    			public void onClick(View arg0) {
    				// Same path as the "man" button, with sex value 2.
    				sex = 2;
    				editField = 1;
    				deituodata();
    				dialog1.dismiss();
    			}
    		});
			//关闭alert对话框架
			dialog1.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View arg0) {
					// Cancel closes the dialog and leaves sex and editField unchanged.
					dialog1.dismiss();		
				}
			});
            
		} 
		
		  //修改数据
		private void showdilaog(){
			// Builds the education picker the same way as the sex dialog, with a list instead of
			// buttons.
			dialog1 = new AlertDialog.Builder(RedactActivity.this).create();
			Window window = dialog1.getWindow();
			window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
			window.setWindowAnimations(R.style.mystyle);
			dialog1.show();
			dialog1.getWindow().setContentView(R.layout.education_dialog); //设置弹出框加载的布局
			ListView list = (ListView) dialog1.getWindow().findViewById(R.id.dialog_list);
			list.setDividerHeight(0);
			
			final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			
			// A null education array (profile not loaded yet) gives an empty list.
			for (int i = 0; education != null && i < education.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// An entry missing "name" or "id" is logged and skipped, never added to listItem.
				try {
					String name = education.getJSONObject(i).getString("name");
					String id = education.getJSONObject(i).getString("id");
					map.put("name", name);   
					map.put("id", id);
					listItem.add(map);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Only "name" is shown in each row; "id" stays in the map for the click handler.
			SimpleAdapter listItemAdapter = new SimpleAdapter(RedactActivity.this, listItem,
	                R.layout.ed_dailog_item, new String[] { "name" }, new int[] { R.id.cityname });
	        
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position indexes listItem directly; skipped entries were never added, so
					// rows and maps stay aligned.
					HashMap<String, Object> cmap = listItem.get(position);
					education_id = (String) cmap.get("id");
					// Mode 2 makes deituodata send the education id instead of sex.
					editField =2;
					deituodata();
					dialog1.dismiss();
				}
	        });
	        list.setAdapter(listItemAdapter);
	        dialog1.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View arg0) {
					dialog1.dismiss();		
				}
			});
		}
		
		
		// 提交性别或学历的修改
		public void deituodata() {
			// Sends one profile change, chosen by editField, and reuses userinfo's encryption and
			// dialog handling.
			JSONObject jsonObj = new JSONObject();
			// Both branches set "edit" to 1 alongside the changed value and the uid and token.
			if(editField == 1){
				try {
					jsonObj.put("uid", uid);
					jsonObj.put("token", token);
					jsonObj.put("edit", 1);
					jsonObj.put("sex", sex);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(editField ==2){
				try {
					jsonObj.put("uid", uid);
					jsonObj.put("token", token);
					jsonObj.put("edit", 1);
					jsonObj.put("education", education_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			RequestParams params = new RequestParams();
			params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
			Log.i("********", params + "");

			// 创建 AsyncHttpClient
			AsyncHttpClient client = new AsyncHttpClient();
			// Uses the same endpoint as userinfo; the "edit" key and the extra field make this
			// request a change.
			client.post(kApiURL + "user/userinfo", params,
					new JsonHttpResponseHandler() {
						@Override
						// 开始执行前
						public void onStart() {
							// 创建并显示Dialog
							progressDialog = new Dialog(RedactActivity.this,
									R.style.progress_dialog);
							progressDialog.setContentView(R.layout.dialog);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog
									.getWindow()
									.setBackgroundDrawableResource(
											android.R.color.transparent);
							TextView msg = (TextView) progressDialog
									.findViewById(R.id.id_tv_loadingmsg);
							msg.setText("努力加载中...");
							progressDialog.show();
						}

						// 返回 JSONObject 时候的处理方法
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject datas) {
							super.onSuccess(statusCode, headers, datas);
							try {
								Log.i("5555555555555", "datas" + datas);
								if (datas.has("alldata")) {
									String realContent = datas
											.getString("alldata");
									Log.i("ysnaho11", "" + realContent);
									byte[] de = Base64.decode(realContent);
									realContent = TMStringUtils.DES.decrypt(de);
                                    Log.i("ysnaho22", "" + realContent);
									object = new JSONObject(realContent);
									int status = object.getInt("status");
									// On success the whole profile is fetched again by userinfo,
									// so the labels show the server's stored value, not the local
									// choice.
									if (status == 1) {
										showToast(RedactActivity.this, "修改成功！",Toast.LENGTH_LONG);
										userinfo();
									} else {
										// A rejected change shows the server's message and leaves
										// the labels as they were.
										String msg = object.getString("msg");
										showToast(RedactActivity.this, msg,
												Toast.LENGTH_LONG);
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
		
						// 返回 JSONArray 时候的处理方法
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							super.onSuccess(statusCode, headers, response);
							Log.i("JSONArray response", "response=" + response
									+ ",statusCode=" + statusCode);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							Log.i("String responseString", "responseString="
									+ responseString + ",statusCode="
									+ statusCode);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i("JSONArray errorResponse", "errorResponse="
									+ errorResponse + ",statusCode="
									+ statusCode);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// Same network-failure toast as userinfo.
							showToast(RedactActivity.this, "连接失败，请检查网络或重试!",
									Toast.LENGTH_LONG);
							Log.i("JSONObject errorResponse",
									"errorResponse=" + errorResponse
											+ ",statusCode=" + statusCode);
						}

						// 结束执行后
						@Override
						public void onFinish() {
							// Dismisses the dialog currently held in progressDialog, which
							// userinfo may have replaced with its own.
							progressDialog.dismiss();
						}
					});
		}


	
    
}

/*
 * Loads the province list from the region endpoint and opens the city screen for the province the
 * user taps. onCreate reads token and uid from preferences and requests data only when the token
 * is longer than five characters. provincedata sends an encrypted request with type province; on a
 * status-1 reply it builds name/id maps, shows the names through a SimpleAdapter and installs a
 * click listener that passes the chosen id to SelectCityActivity under the key touid. Without a
 * token the list stays empty and only a toast is shown.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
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

/**
 * 用户 省市区 选择
 */
public class SelectProvinceActivity extends Activity {
	ListView list_province;
	JSONObject object;
    Dialog progressDialog;
    /**
     * Same preferences file the other user screens read; token and uid are taken from it once in
     * onCreate.
     */
    public SharedPreferences ud;
    String token;
    String uid;
    /**
     * Complete endpoint address; unlike the other screens, no path is appended to it before
     * posting.
     */
    String url="https://api.example/comm/region";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_province);
		list_province=(ListView) findViewById(R.id.list_province);
		
		ud=this.getSharedPreferences("tuimao", Context.MODE_PRIVATE);  
		token=ud.getString("kUTOKEN_KEY", "");
		uid=ud.getString("kUID_KEY", "");
		// Five characters or fewer counts as logged out, so no request is sent and the list stays
		// empty.
		if (token.toString().length()>5) {
			provincedata(); //从服务器获取 省份数据信息
		}else{
			showToast(this, "请登录后查看用户信息！", Toast.LENGTH_LONG);
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}


	public void myclick(View v){
    	switch (v.getId()) {
		case R.id.back_province:
			finish();
			break;

		default:
			break;
		}
    }
	
	/**
	 *  将text显示为Toast, 时长为duration
	 * @param context
	 * @param text
	 * @param duration
	 */
	private static Toast mToast = null;
	/**
	 * Shares one static Toast per class so a new message replaces the one on screen; it keeps the
	 * context of the first call and only updates text and duration later.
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
	
	public void provincedata(){
		// Request body carries uid, token and type set to province.
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("type", "province");
		} catch (JSONException e1) {
			e1.printStackTrace();
		} 
		
		RequestParams params = new RequestParams();  
		// Encrypted with DES through TMStringUtils, Base64-encoded and sent as form field alldata,
		// the same wrapping the reply is unpacked from below.
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes()))); 
		Log.i("********", ""+params);
		AsyncHttpClient client = new AsyncHttpClient();    
		client.post(url, params,
		    new JsonHttpResponseHandler() {
       @Override
       public void onStart() {
       	// Built for each request and dismissed in onFinish, which the library calls after success
       	// or failure, so onFinish relies on this having run first.
       	progressDialog = new Dialog(SelectProvinceActivity.this, R.style.progress_dialog);   
		    progressDialog.setContentView(R.layout.dialog);    
		    progressDialog.setCanceledOnTouchOutside(false);    
		    progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);    
		    TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);    
		    msg.setText("努力加载中...");    
		    progressDialog.show();
       }
			     

       @Override
       public void onSuccess(int statusCode, Header[] headers, JSONObject datas){
				super.onSuccess(statusCode, headers, datas);
				try {
					Log.i("5555555555555", "datas"+datas);
					// A reply without alldata is ignored; the decrypted text must be a JSON object
					// with status, plus data on success or msg otherwise.
					if (datas.has("alldata")) {
						String realContent=datas.getString("alldata");
						Log.i("ysnaho11", "" + realContent);
						byte[] de = Base64.decode(realContent);
						String aa = TMStringUtils.DES.decrypt(de);
						Log.i("ysnaho22", "" + aa);
						object=new JSONObject(aa);
						int status=object.getInt("status");
						System.out.println("object="+object);
						if (status==1) {
							JSONArray data=object.getJSONArray("data");
							ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
							// Each entry must have string fields name and id; one missing field
							// throws JSONException, which leaves the loop before the adapter is
							// set, so no list is shown at all.
							for(int i=0;i<data.length();i++){
								HashMap<String, Object> map = new HashMap<String, Object>();  
								String province;
								String province_id;
								province = data.getJSONObject(i).getString("name");
								province_id=data.getJSONObject(i).getString("id");
								map.put("province", province);
								map.put("id", province_id);
					            listItem.add(map);
							}
							// Only the province name is bound to the row's cityname text view; the
							// id stays in the map for the click handler.
							SimpleAdapter listItemAdapter = new SimpleAdapter(SelectProvinceActivity.this, listItem,      
									R.layout.city_list,    
					                   new String[] {"province"},     
					                   new int[] {R.id.cityname}     
					            ); 
							// The listener reads listItem by the clicked position, which lines up
							// because the adapter shows that same list in the same order.
							list_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					            	// A tapped row whose entry had id 11 starts SelectCityActivity
					            	// with touid 11; finishing this screen removes it from the
					            	// back stack, so back from the city screen skips it.
					            	String id1=(String) listItem.get(position).get("id");
					            	
					            	//编辑省份信息完成后  继续加载城市信息。。。
					            	Intent it=new Intent(SelectProvinceActivity.this, SelectCityActivity.class);
    					        	Bundle bundle=new Bundle();
    					        	bundle.putString("touid", id1);
    					        	it.putExtras(bundle);
    					        	startActivity(it);
				    			    finish();
								}
								
							});
							// 		   添加并且显示  
							list_province.setAdapter(listItemAdapter);  
						}else{
							// Any status other than 1 shows the server's msg and leaves the list
							// as it was.
							String msg=object.getString("msg");
							showToast(SelectProvinceActivity.this, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

       @Override
       public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
           super.onSuccess(statusCode, headers, response);
           Log.i("JSONArray response", "response=" + response + ",statusCode=" + statusCode);
       }

       @Override
       public void onSuccess(int statusCode, Header[] headers, String responseString) {
           super.onSuccess(statusCode, headers, responseString);
           Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);
       }

       @Override
       public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
           super.onFailure(statusCode, headers, throwable, errorResponse);
           Log.i("JSONArray errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
       }

       @Override
       public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
           super.onFailure(statusCode, headers, throwable, errorResponse);
           showToast(SelectProvinceActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
           Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
       }

       @Override
       public void onFinish() {
       	progressDialog.dismiss();
       }
   });
	}
	
}

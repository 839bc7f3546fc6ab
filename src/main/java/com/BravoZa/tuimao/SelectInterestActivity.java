/*
 * Shows the interest list held by the application object as a checkable list and posts the chosen
 * interest ids to the user-info endpoint. onCreate reads the login token and uid from the shared
 * preferences file, turns each array entry into a name/id map and hands the list to
 * InterestAdapter. The submit button walks the adapter's per-row selection map, joins the ids of
 * chosen rows into methid and calls deituodata, which encrypts and posts them. The response
 * handler decrypts the reply and closes the screen when the server reports status 1.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.adapter.InterestAdapter;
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

/**
 * 用户 兴趣爱好
 */
public class SelectInterestActivity extends Activity {
	/**
	 * Interest entries taken from the application object; each one is expected to carry the string
	 * fields name and id.
	 */
	JSONArray jsonArray;
	ListView list_interest;
	String kApiURL="https://api.example/";
	/**
	 * Preferences file that the other user screens also read; token and uid are taken from it once
	 * in onCreate and sent with the request.
	 */
	public SharedPreferences ud;
	String token;
	String uid;
	String interest_id;
	/**
	 * Comma-joined names and ids of the chosen rows, rebuilt on every submit; chosen ids 3 and 7
	 * give methid "3,7," with a trailing comma.
	 */
	String options="";
	String methid="";
	Dialog progressDialog;
	/**
	 * Decrypted reply of the last request, kept so its status and msg fields can be read.
	 */
	JSONObject object;
	InterestAdapter adapter; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_interest);
        list_interest=(ListView) findViewById(R.id.list_interest);
        
        ud=this.getSharedPreferences("tuimao", Context.MODE_PRIVATE);  
		token=ud.getString("kUTOKEN_KEY", "");
		uid=ud.getString("kUID_KEY", "");
		// A token of five characters or fewer counts as not logged in, but the toast is only a
		// notice and the list is still built below.
		if (token.toString().length()<=5) {
			showToast(this, "请登录后查看用户信息！", Toast.LENGTH_LONG);
		} 
		jsonArray=((MyApplication)getApplicationContext()).getArray();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
		// An entry missing name or id throws inside the try, so it is left out and the rows after
		// it move up one position in the list.
		for(int i=0;i<jsonArray.length();i++){
			HashMap<String, Object> map = new HashMap<String, Object>();  
			String name;
			String id;
			try {
				name = jsonArray.getJSONObject(i).getString("name");
				id= jsonArray.getJSONObject(i).getString("id");
				map.put("name", name);
				map.put("id", id);
	            listItem.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		// The adapter owns the public state map that myclick reads back on submit; its third
		// argument is null here.
		adapter = new InterestAdapter(this, listItem, null);
		//bind adapter
		list_interest.setAdapter(adapter); 
    }
    
    

	/**
     * click event handler
     * @param v
     */
    public void myclick(View v){
    	switch (v.getId()) {
		case R.id.back_interest:
			finish();
			break;
		case R.id.btn_interest:
			
			// The map is keyed by row position, matching the order of listItem built in onCreate.
			HashMap<Integer, Boolean> state=adapter.state;
			// 每次提交前重新收集选中项
			options="";
			methid="";
			
			// A row counts as chosen when its position has any entry in the map, whatever the
			// Boolean holds; its name and id are then appended, each followed by a comma.
			for(int j=0;j<adapter.getCount();j++){
				Boolean is_selected=state.get(j);
				System.out.println("state.get("+j+")=="+String.valueOf(is_selected));
				if (state.get(j)!=null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map=(HashMap<String, Object>) adapter.getItem(j);
	            	String username=map.get("name").toString();
	            	String id=map.get("id").toString();
	            	options+=username+",";
	            	methid+=id+",";
				}
			}
			// Posted even when no row is chosen, in which case hobby is sent as an empty string.
			deituodata();
			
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
	 * Reuses one static Toast so a new message replaces the visible one instead of queuing behind
	 * it; the Toast is made with the first caller's context, and later calls change only its text
	 * and duration.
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
	 * post 要提交的数据
	 */
	public void deituodata(){
		// Request body: uid and token from preferences, edit set to 1, and the comma-joined id
		// list as hobby.
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("edit", 1);
			jsonObj.put("hobby", methid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} 
		
		RequestParams params = new RequestParams();  
		// The JSON text is DES-encrypted through TMStringUtils and Base64-encoded, then sent as
		// the single form field alldata; the reply is unwrapped the same way in reverse.
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes()))); 
		Log.i("********", ""+params);
		AsyncHttpClient client = new AsyncHttpClient();    
		
		client.post( kApiURL+"user/userinfo", params,
			    new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            	// The dialog is created here and dismissed in onFinish, which the library calls
            	// after the success or failure callback, so onFinish depends on this having run
            	// first.
            	progressDialog = new Dialog(SelectInterestActivity.this, R.style.progress_dialog);   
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
					// A reply without an alldata key is ignored, and a decode or JSON error is
					// only printed, so in both cases the screen stays open with no message.
					if (datas.has("alldata")) {
						String realContent=datas.getString("alldata");
						Log.i("ysnaho11", "" + realContent);
						byte[] de = Base64.decode(realContent);
						String aa = TMStringUtils.DES.decrypt(de);
						Log.i("ysnaho22", "" + aa);
						object=new JSONObject(aa);
						int status=object.getInt("status");
						
						// Status 1 means the save went through and the screen closes; any other
						// status shows the server's msg text instead.
						if (status==1) {
							showToast(SelectInterestActivity.this, "修改成功！", Toast.LENGTH_LONG);
							finish();
						}else{
							String msg=object.getString("msg");
							showToast(SelectInterestActivity.this, msg, Toast.LENGTH_LONG);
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
                showToast(SelectInterestActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
            }

            @Override
            public void onFinish() {
            	progressDialog.dismiss();
            }
        });
	} 
}

/*
 * Lists vouchers and lets the user claim one. getView fills each row from "value", "desc" and
 * "freenums", and enables the claim button only when vouchers remain and is_get is -1; a click
 * calls getData with the row's "tid". getData posts the uid, the token and the tid as one
 * encrypted field. On a successful reply it shows a toast, schedules the runnable given to the
 * constructor and calls the Callback. The holder and postdata fields are rewritten on every
 * getView call, and progressDialog is shared between the request's onStart and onFinish.
 */
package com.BravoZa.tuimao.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.widget.FontFitTextView;
import com.BravoZa.tuimao.widget.oversroll.ProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class VoucherListAdapter extends BaseAdapter {
	private BaseActivity activity;
	private ArrayList<HashMap<String, String>> data;
	private Callback mCallback;
	private static LayoutInflater inflater = null;
	 Runnable runnable;
	  protected ProgressDialog progressDialog;

	ViewHolder holder=null;
	HashMap<String, String> postdata;
	int is_get;
	long now;
	int restcount;
	/**
	 * is_get is compared with each row's tid: a match gets the claimed label, and any value other
	 * than -1 greys out every button. runnable and callBack run only after a successful claim.
	 */
	public VoucherListAdapter(BaseActivity btaActivity,
			ArrayList<HashMap<String, String>> d,int is_get,Callback callBack,Runnable runnable) {
		activity = btaActivity;
		data = d;
		mCallback=callBack;
		this.is_get=is_get;
		this.runnable=runnable;
		
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void loadData()
	{
		
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.voucher_list_item, null);
			
			holder.money = (FontFitTextView) convertView.findViewById(R.id.money);
			holder.describe = (TextView) convertView
					.findViewById(R.id.describe);
			holder.number = (TextView) convertView
					.findViewById(R.id.number);
			holder.get = (Button)convertView.findViewById(R.id.get);
			holder.finish=(ImageView)convertView.findViewById(R.id.finish);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		postdata = new HashMap<String, String>();
		postdata = data.get(position);
		holder.money.setText(postdata.get("value"));
		holder.describe.setText(postdata.get("desc"));
		holder.number.setText("剩余数量:"+postdata.get("freenums"));
		String freenumsstr = postdata.get("freenums");
		// "tid" must be an integer string; Integer.parseInt throws NumberFormatException
		// otherwise, including on an empty value.
		int tid=Integer.parseInt(data.get(position).get("tid"));
		
		// An empty count leaves the button and the finish image as the recycled view had them.
		if ("".equals(freenumsstr) || freenumsstr.isEmpty()) {
			
		}else
		{
			Integer freenums = Integer.valueOf(freenumsstr);
			// A count of 0 shows the finish image. Whenever is_get is not -1, the button is grey,
			// unclickable and labelled claimed only if is_get equals tid. Example: freenums "5"
			// with is_get -1 gives the orange clickable button; freenums "5" with is_get 7 and tid
			// 7 gives a grey "已领取".
			if (freenums==0) {
				
				holder.finish.setVisibility(View.VISIBLE);
				if (is_get!=-1) {
					if (is_get==tid) {
						holder.get.setText("已领取");
					}else
					{
						holder.get.setText("领取");
					}			
					holder.get.setClickable(false);
					holder.get.setBackgroundResource(R.drawable.draw_bead_gray);
					
				}else
				{
					holder.get.setText("领取");
					holder.get.setClickable(false);
					holder.get.setBackgroundResource(R.drawable.draw_bead_gray);

				}
			}else
			{
				
				holder.finish.setVisibility(View.GONE);
				if (is_get!=-1) 
				{
					if (is_get==tid) {
						holder.get.setText("已领取");
					}else
					{
						holder.get.setText("领取");
					}			
					holder.get.setClickable(false);
					holder.get.setBackgroundResource(R.drawable.draw_bead_gray);
				}else
				{
					holder.get.setText("领取");
					holder.get.setClickable(true);
					holder.get.setBackgroundResource(R.drawable.draw_bead_orange);
				}
			}
		}
		// The listener is attached only when the button was just made clickable, and it reads the
		// tid again from data at click time.
		if (holder.get.isClickable()) {
			holder.get.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					getData(data.get(position).get("tid"));

				}
			});
		}

		
		return convertView;
	}
	/**
	 * 领取优惠券
	 * @param tid
	 */
	private void getData(final String tid) {
		// Missing token or uid entries become empty strings and are still sent.
		final SharedPreferences ud = activity.getSharedPreferences("tuimao", Context.MODE_PRIVATE);
		final String token = ud.getString("kUTOKEN_KEY", "");
		final String uid = ud.getString("kUID_KEY", "");
		KJLoger.debug("广告ID:"+tid);
		final JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tid",tid);
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		//字符串处理
		RequestParams params = new RequestParams();
		// The JSON text is encrypted with TMStringUtils.DES, Base64-encoded and sent as the single
		// "alldata" form field. The reply is decoded the same way in reverse.
		params.put("alldata", Base64
				.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		KJLoger.debug("********", "" + params);
			
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://api.vouchers.example/ads/getticket", params, new JsonHttpResponseHandler(){
			 //解析得到的数据成Json格式
            @Override
            public void onStart() {
                // execute before http request
            	progressDialog = new ProgressDialog(activity, "努力加载中...");
    			progressDialog.show(); 
              
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers,
            		JSONObject datas) {
            	super.onSuccess(statusCode, headers, datas);
            	String realContent ;
				try {
					KJLoger.debug("datas" +datas);
					// A reply without "alldata" is only logged; no toast is shown and the Callback
					// is not called.
					if(datas.has("alldata")){
						realContent = datas.getString("alldata");
						KJLoger.debug(""+realContent);
						byte[] de = Base64.decode(realContent);
						realContent = TMStringUtils.DES.decrypt(de);
						KJLoger.debug("结果:" + realContent);
						JSONObject object = new JSONObject(realContent);
						String msg = object.getString("msg");
						int status=object.getInt("status");
						// Status 1 means success; any other status shows the server's msg text.
						if(status == 1){
							 activity.showToast("领取成功",Toast.LENGTH_SHORT);
							 //执行延时操作
							 Handler handler = new Handler();
						        // The constructor's runnable runs 200 ms later, on the looper of
						        // the thread that creates this Handler.
						        handler.postDelayed(runnable, 200);
						        
						        // The holder field's button is relabelled before the Callback is
						        // notified.
						        holder.get.setText("已领取");
						       mCallback.click();
						}else {
							activity.showToast(msg,Toast.LENGTH_SHORT);
						}

					}
				} catch (JSONException e) {
					KJLoger.exception(e);
				} catch (IOException e) {
					KJLoger.exception(e);
				}


			}
            
			@Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
                activity.showToast("连接失败，请检查网络或重试!",Toast.LENGTH_SHORT);
                KJLoger.debug("JSONObject errorResponse",
                        "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
            }
			@Override
            public void onFinish() {
                // onFinish dismisses the dialog created in onStart, so it closes after success and
                // failure alike.
                progressDialog.dismiss();

            }
			
		});
	
}

	public static class ViewHolder {
		public FontFitTextView money;
		public TextView describe;
		public TextView number;
		public Button get;
		ImageView finish;

	}
	public interface Callback
	{
		public void click();
	}

}

/*
 * Collects a feedback message and a contact number, validates them, and posts them with the stored
 * session. myclick checks that the message is non-empty and that the number passes isMobileNum
 * before feedbackupdata runs. The body goes out through TMStringUtils.DES and Base64 in one
 * "alldata" field, and the reply is unwrapped the same way. Status 1 thanks the user and closes
 * the screen, while other statuses show the server's message. showToast reuses one static Toast,
 * so messages replace each other.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
    /**
     * uid and token come from the "tuimao" preferences and are empty when absent; phone is chosen
     * in feedbackupdata.
     */
    String uid, phone, token;
    public SharedPreferences ud;
    JSONObject object;
    /**
     * Created in onStart and dismissed in onFinish of the feedback request.
     */
    Dialog progressDialog;
    EditText content_feedback, phone_feedback;
    LinearLayout lianxi;
    String kApiURL = "https://api.app.example/";
    private static Toast mToast = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        content_feedback = (EditText) findViewById(R.id.content_feedback);
        phone_feedback = (EditText) findViewById(R.id.phone_feedback);
        lianxi = (LinearLayout) findViewById(R.id.lianxi);
        ud = getSharedPreferences("tuimao", Context.MODE_PRIVATE);
        token = ud.getString("kUTOKEN_KEY", "");
        uid = ud.getString("kUID_KEY", "");
    }

    public void myclick(View v) {
        switch (v.getId()) {
            case R.id.back_feedback:
                finish();
                break;
            case R.id.feedback:
                // The typed number is checked even when a stored phone will be sent instead, so it
                // must always hold a valid mobile number.
                if (content_feedback.getText().toString().length()<=0){
                    showToast(this, "请输入您的意见及建议！", Toast.LENGTH_LONG);
                }else if (!isMobileNum(phone_feedback.getText().toString())){
                    showToast(this, "请输入正确的联系方式！", Toast.LENGTH_LONG);
                }else {
                    feedbackupdata();
                }
                break;
        }
    }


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
     * Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
     * "13812345678" passes, while "12812345678" and any 10-digit number fail.
     */
    public static boolean isMobileNum(String num) {
        //验证手机号是否为 11 位
        Pattern p = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
        Matcher m = p.matcher(num);
        return m.matches();
    }

    //意见反馈提交
    public void feedbackupdata(){
        JSONObject jsonObj=new JSONObject();
        // A stored token longer than 5 characters selects the phone saved under kPHONE_KEY;
        // otherwise, such as with an empty token, the typed number is sent.
        if(token.toString().length() > 5){
            phone = ud.getString("kPHONE_KEY", "");
        }else{
            phone = phone_feedback.getText().toString();
        }
        try {
            jsonObj.put("phone", phone);
            jsonObj.put("content", content_feedback.getText().toString());
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params=new RequestParams();
        // Uses the same wrapping as the other requests: the JSON text goes through
        // TMStringUtils.DES.encrypt, then Base64, into the single "alldata" field.
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        Log.i("********",""+params);
        AsyncHttpClient client=new AsyncHttpClient();
        client.post(kApiURL + "user/feedback", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                progressDialog = new Dialog(FeedbackActivity.this, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.dialog);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
                msg.setText("提交数据中...");
                progressDialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
                super.onSuccess(statusCode, headers, datas);
                try {
                    Log.i("5555555555555","datas"+datas);
                    // Replies without "alldata" are ignored, decode failures are only printed, and
                    // the dialog still closes in onFinish.
                    if (datas.has("alldata")) {
                        String realContent = datas.getString("alldata");
                        Log.i("ysnaho11", "" + realContent);
                        byte[] de = Base64.decode(realContent);
                        realContent = TMStringUtils.DES.decrypt(de);
                        Log.i("ysnaho22", "" + realContent);
                        object = new JSONObject(realContent);
                        int status=object.getInt("status");
                        // Status 1 closes the activity after thanking the user; any other status
                        // keeps the typed text and shows the server's "msg".
                        if (status==1) {
                            // 请求成功
                            showToast(FeedbackActivity.this, "您的意见提交成功，感谢您的反馈！", Toast.LENGTH_LONG);
                            finish();
                        }else {
                            String msg=object.getString("msg");
                            showToast(FeedbackActivity.this, msg, Toast.LENGTH_LONG);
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
                Log.i("JSONArray response","response="+response+",statusCode="+statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i("String responseString","responseString="+responseString+",statusCode="+statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("JSONArray errorResponse","errorResponse="+errorResponse+",statusCode="+statusCode);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Only this failure overload shows a toast; a JSONArray failure is just logged.
                showToast(FeedbackActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                Log.i("JSONObject errorResponse","errorResponse="+errorResponse+",statusCode="+statusCode);
            }

            @Override
            public void onFinish() {
                // Called after either outcome, so the dialog created in onStart is dismissed.
                progressDialog.dismiss();
            }
        });

    }
}

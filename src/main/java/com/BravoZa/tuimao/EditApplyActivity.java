/*
 * Lets a user change the bank details used for withdrawals. The form is prefilled from the
 * launching intent's extras, and the uid and token come from shared preferences. A button with a
 * countdown requests an SMS code. myclick routes taps: the code button calls codepost, and the
 * submit button runs a fixed chain of field checks before ediapply. Both requests wrap a JSON
 * object with TMStringUtils.DES.encrypt and Base64 into one "alldata" form field, unwrap the reply
 * the same way, and act on its integer "status". The progress dialog field is shared by whichever
 * request started last.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class EditApplyActivity extends Activity {
    /**
     * uid and token are read from the "tuimao" preferences in onCreate and default to empty
     * strings; phone comes only from the intent and is sent with the code request.
     */
    String uid, token, phone;
    SharedPreferences ud;
    /**
     * Holds the most recently decrypted reply and is overwritten by each response from either
     * request.
     */
    JSONObject object;
    /**
     * Created in each request's onStart and dismissed in its onFinish, so onStart must run before
     * onFinish.
     */
    Dialog progressDialog;
    EditText name_edi_apply, banknum_edi_apply, id_edi_apply, bankname_edi_apply, code_edi_apply;
    Button code_btn_apply;
    /**
     * Seconds left on the resend countdown; set to 60 after a successful code request and
     * decremented once per tick on the UI thread.
     */
    private int time;
    /**
     * One Timer serves every countdown; each successful code request schedules a fresh task on it.
     */
    private Timer timer = new Timer();
    TimerTask task;
    String kApiURL = "https://api.app.example/";

    /**
     * Static so that every showToast call reuses one Toast, letting a new message replace the one
     * on screen instead of queueing behind it.
     */
    private static Toast mToast = null;
    /**
     * Receives the last result of personIdValidation as a side effect.
     */
    private static boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_apply);
        name_edi_apply = (EditText) findViewById(R.id.name_edi_apply);
        banknum_edi_apply = (EditText) findViewById(R.id.banknum_edi_apply);
        id_edi_apply = (EditText) findViewById(R.id.id_edi_apply);
        bankname_edi_apply = (EditText) findViewById(R.id.bankname_edi_apply);
        code_edi_apply = (EditText) findViewById(R.id.code_edi_apply);
        code_btn_apply = (Button) findViewById(R.id.code_btn_apply);
        // The launching intent must carry extras, because a null from getExtras() would throw
        // here; missing keys give null text, which setText shows as empty.
        phone=getIntent().getExtras().getString("phone");
        name_edi_apply.setText(getIntent().getExtras().getString("kainame"));
        banknum_edi_apply.setText(getIntent().getExtras().getString("banknum"));
        id_edi_apply.setText(getIntent().getExtras().getString("shenfenid"));
        bankname_edi_apply.setText(getIntent().getExtras().getString("bankname"));
        // Both values default to an empty string when nothing was stored, and they are sent
        // unchanged with the edit request.
        ud=getSharedPreferences("tuimao", Context.MODE_PRIVATE);
        token = ud.getString("kUTOKEN_KEY", "");
        uid = ud.getString("kUID_KEY", "");
    }

    public void myclick(View v){
        switch (v.getId()){
            case R.id.code_btn_apply:
                codepost();
                break;
            case R.id.back_edi_apply:
                finish();
                break;
            case R.id.edi_apply_btn:
                // The checks run in order and stop at the first failure, so each tap shows only
                // one toast and later fields are not inspected.
                if (name_edi_apply.getText().toString().length()<=0){
                    showToast(this, "请输入开户人姓名！", Toast.LENGTH_LONG);
                }else if (banknum_edi_apply.getText().toString().length()<=0){
                    showToast(this, "请输入银行卡号！", Toast.LENGTH_LONG);
                }else if (banknum_edi_apply.getText().toString().length()<=10){
                    showToast(this, "请输入正确的银行卡号！", Toast.LENGTH_LONG);
                }else if (id_edi_apply.getText().toString().length()<=0){
                    showToast(this, "请输入身份证号码！", Toast.LENGTH_LONG);
                }else if (!personIdValidation(id_edi_apply.getText().toString())){
                    showToast(this, "请输入正确的身份证号码！", Toast.LENGTH_LONG);
                }else if (bankname_edi_apply.getText().toString().length()<=0){
                    showToast(this, "请输入银行卡的开户行！", Toast.LENGTH_LONG);
                }else if (code_edi_apply.getText().toString().length()<=0){
                    showToast(this, "请输入验证码！", Toast.LENGTH_LONG);
                }else {
                    // ediapply reads every field again itself, so the values it sends are the ones
                    // just validated.
                    ediapply();
                }
                break;
        }
    }

    public void codepost(){
        // Only phone and type go into the body; a failed put is just printed, and the request
        // still goes out with whatever keys were added.
        JSONObject jsonObj=new JSONObject();
        try {
            jsonObj.put("phone", phone);
            jsonObj.put("type", "updatewithdraw");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestParams params=new RequestParams();
        KJLoger.log("++++++++++",""+jsonObj);
        // The whole JSON text is encrypted by TMStringUtils.DES, Base64-encoded and sent as the
        // single form field "alldata"; onSuccess expects the reply wrapped the same way.
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        Log.i("********",""+params);
        AsyncHttpClient client=new AsyncHttpClient();
        Log.i("yanshao",""+params);
        client.post(kApiURL + "user/verificationcode", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // A new dialog is built for each request, and setCanceledOnTouchOutside(false)
                // keeps it up until onFinish dismisses it.
                progressDialog = new Dialog(EditApplyActivity.this, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.dialog);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
                msg.setText("发送验证码中...");
                progressDialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
                super.onSuccess(statusCode, headers, datas);
                try {
                    Log.i("5555555555555","datas"+datas);
                    // Replies without an "alldata" key are ignored with no toast, and the dialog
                    // still closes in onFinish.
                    if (datas.has("alldata")) {
                        String realContent = datas.getString("alldata");
                        Log.i("ysnaho11", "" + realContent);
                        byte[] de = Base64.decode(realContent);
                        // Reverses the request wrapping: Base64-decode, then
                        // TMStringUtils.DES.decrypt, then parse as JSON. A decode error goes to
                        // the IOException catch and a malformed result to the JSONException catch,
                        // and both are only printed.
                        realContent = TMStringUtils.DES.decrypt(de);
                        KJLoger.log("ysnaho22", "" + realContent);
                        object = new JSONObject(realContent);

                        KJLoger.log("ysnaho",""+object);
                        System.out.println(object);
                        int status=object.getInt("status");
                        // Only status 1 counts as success, and any other value shows the server's
                        // "msg" text; a reply without "status" throws JSONException and shows
                        // nothing.
                        if (status==1) {
                            // 请求成功
                            showToast(EditApplyActivity.this, "获取短信验证码成功!", Toast.LENGTH_LONG);

                            // The timer thread only posts work to the UI thread, since the button
                            // may be touched only there, so every read and write of time happens
                            // on the UI thread.
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // With time set to 60, the ticks at 0 s to 59 s show
                                            // 60 down to 1; the tick at 60 s sees 0, restores the
                                            // button and cancels this task, leaving time at -1.
                                            if (time <= 0) { // 倒计时完毕
                                                code_btn_apply.setEnabled(true);
                                                code_btn_apply.setText("获取短信验证码");
                                                code_btn_apply.setClickable(true);
                                                code_btn_apply.setBackgroundResource(R.drawable.button_n);
                                                code_btn_apply.setTextColor(Color.parseColor("#ffffff"));
                                                // Cancelling the task stops further ticks, while the
                                                // shared timer stays usable for the next countdown.
                                                task.cancel();
                                            } else {    // 正在倒计时
                                                code_btn_apply.setText("重发验证码(" + time + "s)");
                                                code_btn_apply.setBackgroundResource(R.drawable.gray_bg_shape);
                                                // Making the button unclickable during the countdown
                                                // keeps codepost from being called again until the
                                                // countdown ends.
                                                code_btn_apply.setClickable(false);
                                                code_btn_apply.setTextColor(Color.parseColor("#9d9d9d"));
                                            }
                                            // Decremented after every tick, including the final
                                            // one.
                                            time--;
                                        }
                                    });
                                }
                            };
                            // time is set before scheduling so that the first tick, which has no
                            // delay, already reads 60.
                            time = 60;
                            // With a delay of 0 and a period of 1000 ms, there is one tick per
                            // second, starting at once.
                            timer.schedule(task, 0, 1000);
                        }else {
                            String msg=object.getString("msg");
                            showToast(EditApplyActivity.this, msg, Toast.LENGTH_LONG);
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
                // Only this failure overload tells the user; the JSONArray and String failure
                // overloads just log.
                showToast(EditApplyActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                Log.i("JSONObject errorResponse","errorResponse="+errorResponse+",statusCode="+statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("String responseString","responseString="+responseString+",statusCode="+statusCode);
            }
            @Override
            public void onFinish() {
                // Called after either outcome, so the dialog created in onStart is dismissed.
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Sends the edited details with the stored uid and token; the account holder's name goes under
     * "bankAccount" and the SMS code under "validation_code".
     */
    private void ediapply(){
        JSONObject jsonObj=new JSONObject();
        try {
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
            jsonObj.put("bankAccount", name_edi_apply.getText().toString());
            jsonObj.put("bankName", bankname_edi_apply.getText().toString());
            jsonObj.put("bankNum", banknum_edi_apply.getText().toString());
            jsonObj.put("identityNum", id_edi_apply.getText().toString());
            jsonObj.put("validation_code", code_edi_apply.getText().toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params=new RequestParams();
        // Uses the same single "alldata" field with Base64 over DES as codepost.
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        Log.i("********",""+params);
        AsyncHttpClient client=new AsyncHttpClient();
        Log.i("yanshao",""+params);
        client.post(kApiURL + "user/editwithdraw", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                progressDialog = new Dialog(EditApplyActivity.this, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.dialog);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
                msg.setText("数据提交中...");
                progressDialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
                super.onSuccess(statusCode, headers, datas);
                try {
                    Log.i("5555555555555","datas"+datas);
                    if (datas.has("alldata")) {
                        String realContent = datas.getString("alldata");
                        Log.i("ysnaho11", "" + realContent);
                        byte[] de = Base64.decode(realContent);
                        realContent = TMStringUtils.DES.decrypt(de);
                        KJLoger.log("ysnaho22", "" + realContent);
                        object = new JSONObject(realContent);

                        KJLoger.log("ysnaho",""+object);
                        System.out.println(object);
                        int status=object.getInt("status");
                        // On status 1 the activity closes; on any other status it stays open with
                        // the fields intact, so the user can correct them and submit again.
                        if (status==1) {
                            // 请求成功
                            showToast(EditApplyActivity.this, "修改成功!", Toast.LENGTH_LONG);
                            finish();
                        }else {
                            String msg=object.getString("msg");
                            showToast(EditApplyActivity.this, msg, Toast.LENGTH_LONG);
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
                showToast(EditApplyActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                Log.i("JSONObject errorResponse","errorResponse="+errorResponse+",statusCode="+statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("String responseString","responseString="+responseString+",statusCode="+statusCode);
            }
            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * The first call creates the shared Toast with the given context; later calls only change its
     * text and duration before showing it again.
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
     * Accepts three whole-string forms: 15 digits, 18 digits, or 17 digits followed by x or X. For
     * example, 17 digits plus "X" passes, while 16 digits or an x in any other position fails; no
     * checksum or date is checked.
     */
    public static boolean personIdValidation(String text) {
        String regx = "[0-9]{17}[xX]";
        String reg1 = "[0-9]{15}";
        String regex = "[0-9]{18}";
        // String.matches must match the whole text, so surrounding spaces make the check fail.
        flag = text.matches(regx) || text.matches(reg1) || text.matches(regex);
        return flag;
    }

}

/*
 * Shows a withdrawal request form and moves its data to and from a remote API. On start it reads a
 * stored token and uid, and if the token is longer than five characters it posts them to
 * funds/apply to fill in the balance, minimum amount, phone and bank details. Every request sends
 * one JSON object as a DES-encrypted, Base64-encoded "alldata" form field; every reply's "alldata"
 * is decoded the reverse way, where status 1 means success and any other status has its "msg"
 * shown as a toast. The code button posts the phone to user/verificationcode and starts a
 * 60-second countdown on the button. The submit button runs the checks in myclick, opens a confirm
 * dialog, and its confirm button posts the form to funds/post. The money, minmoney and phone
 * fields set by the first reply are what later checks and the SMS request read.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.app.AlertDialog;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class ApplyActivity extends Activity {


    /**
     * One toast shared by every showToast call, so a new message replaces the text of the toast
     * already on screen instead of queuing a second one.
     */
    private static Toast mToast = null;

    /**
     * Base for all three endpoints; the paths appended to it have no leading slash, so this value
     * has to keep its trailing slash.
     */
    String kApiURL = "https://appapi.example/";


    /**
     * Filled by tokendata together with token and uid; when a key is not stored its value is an
     * empty string, so the length checks on token fail and no request is sent.
     */
    public SharedPreferences ud;
    String token;
    String uid;
    /**
     * Holds the last decrypted reply and is overwritten by every request handler.
     */
    JSONObject object;
    TextView kemoney_apply;
    EditText money_apply;
    TextView phone_apply;
    EditText code_apply;
    EditText name_apply;
    EditText banknumber_apply;
    EditText id_apply;
    EditText bankname_apply;
    Button code_btn_apply;
    /**
     * Balance from funds/apply, used as the upper bound in myclick; it stays 0 until that reply
     * arrives.
     */
    int money;
    /**
     * Minimum withdrawal from the same reply, used as the lower bound in myclick.
     */
    int minmoney;
    /**
     * Stays null until funds/apply succeeds, which is why myclick checks it before requesting a
     * code.
     */
    String phone;
    /**
     * All three requests share this one field: each onStart replaces it with a new dialog, and
     * each onFinish dismisses whichever dialog it holds at that moment.
     */
    Dialog progressDialog;
    /**
     * Timer for the whole activity; each successful code request schedules a new countdown task on
     * it.
     */
    private Timer timer = new Timer();
    /**
     * Seconds left on the countdown; it is set to 60 and decremented once per tick on the UI
     * thread.
     */
    private int time;

    /**
     * Kept in a field so the runnable inside it can cancel its own task when the countdown ends.
     */
    TimerTask task;

    /**
     * Kept in a field so both button listeners can dismiss the confirm dialog.
     */
    AlertDialog dialog1;


    /**
     * Only binds the views; data is loaded in onStart, so it is fetched again each time the
     * activity comes back to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        kemoney_apply = (TextView) findViewById(R.id.kemoney_apply);
        money_apply = (EditText) findViewById(R.id.money_apply);
        phone_apply = (TextView) findViewById(R.id.phone_apply);
        code_apply = (EditText) findViewById(R.id.code_apply);
        name_apply = (EditText) findViewById(R.id.name_apply);
        banknumber_apply = (EditText) findViewById(R.id.banknumber_apply);
        id_apply = (EditText) findViewById(R.id.id_apply);
        bankname_apply = (EditText) findViewById(R.id.bankname_apply);
        code_btn_apply = (Button) findViewById(R.id.code_btn_apply);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // tokendata has to run before the length check because token is only read from preferences
        // there.
        tokendata();
        if (token.length() > 5) {
            applydata();
        }
    }

    /**
     * Fetches the balance, minimum amount, phone and saved bank details for uid and token, and
     * copies them into the form.
     */
    private void applydata() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestParams params = new RequestParams();
        // JSON text becomes bytes, is DES-encrypted and Base64-encoded, and is sent as the single
        // "alldata" field; codepost and applyupdata encode their requests the same way.
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        // The post is asynchronous; the handler's callbacks are the only place where the form and
        // the dialog are updated.
        client.post(kApiURL + "funds/apply", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // Builds a new loading dialog for this request; touching outside it does not close
                // it.
                progressDialog = new Dialog(ApplyActivity.this, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.dialog);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
                msg.setText("获取提现数据中...");
                progressDialog.show();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
                super.onSuccess(statusCode, headers, datas);
                try {
                    Log.i("5555555555555", "datas" + datas);
                    // A reply without "alldata" is ignored and the form stays empty.
                    if (datas.has("alldata")) {

                        String realContent;
                        realContent = datas.getString("alldata");
                        Log.i("ysnaho11", "" + realContent);

                        try {
                            // Reverses the request encoding: Base64 decode, DES decrypt, then
                            // parse the JSON text.
                            byte[] de = Base64.decode(realContent);
                            realContent = TMStringUtils.DES.decrypt(de);
                            KJLoger.log("ysnaho22", "" + realContent);
                            object = new JSONObject(realContent);
                            int status = object.getInt("status");
                            // For example, money 120 and withdrawal 50 make the balance label show
                            // "120", put 50 in the hint, and let myclick accept amounts from 50 to
                            // 120 inclusive.
                            if (status == 1) {
                                money = object.getJSONObject("data").getInt("money");
                                phone = object.getJSONObject("data").getString("phone");
                                kemoney_apply.setText("" + money);
                                phone_apply.setText(phone);
                                minmoney = object.getJSONObject("data").getInt("withdrawal");
                                money_apply.setHint("提现金额必须大于" + minmoney + "元");
                                // Bank fields are prefilled from the server values and can still
                                // be edited before submitting.
                                name_apply.setText(object.getJSONObject("data").getString("bank_account"));
                                banknumber_apply.setText(object.getJSONObject("data").getString("bank_num"));
                                id_apply.setText(object.getJSONObject("data").getString("identity_num"));
                                bankname_apply.setText(object.getJSONObject("data").getString("bank_name"));
                            } else {
                                realContent = object.getString("msg");
                                showToast(ApplyActivity.this, realContent, Toast.LENGTH_LONG);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // This overload and the next two only log. Of the failure callbacks, only the
            // JSONObject variant shows a toast.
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
                showToast(ApplyActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);

            }

            // Runs after both success and failure, so the loading dialog is closed in either case.
            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }


        });
    }

    /**
     * Requests an SMS code of type "applysms" for the phone from funds/apply. myclick calls it
     * only after isMobileNum accepts that phone.
     */
    public void codepost() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("phone", phone);
            jsonObj.put("type", "applysms");

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestParams params = new RequestParams();
        KJLoger.log("++++++++++", "" + jsonObj);
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        Log.i("********", "" + params);
        AsyncHttpClient client = new AsyncHttpClient();
        Log.i("yanshao", "" + params);
        client.post(kApiURL + "user/verificationcode", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                progressDialog = new Dialog(ApplyActivity.this, R.style.progress_dialog);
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
                    Log.i("5555555555555", "datas" + datas);
                    if (datas.has("alldata")) {

                        String realContent;
                        realContent = datas.getString("alldata");
                        Log.i("ysnaho11", "" + realContent);
                        try {
                            byte[] de = Base64.decode(realContent);
                            realContent = TMStringUtils.DES.decrypt(de);
                            KJLoger.log("ysnaho22", "" + realContent);
                            object = new JSONObject(realContent);
                            KJLoger.log("ysnaho", "" + object);
                            System.out.println(object);
                            int status = object.getInt("status");
                            if (status == 1) {
                                showToast(ApplyActivity.this, "获取短信验证码成功!", Toast.LENGTH_LONG);
                                // A TimerTask runs on the Timer's own thread, so each tick posts
                                // its view changes to the UI thread.
                                task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Trace with time 60: ticks at 0 to 59 seconds show
                                                // 60 down to 1 and keep the button grey; the tick at
                                                // 60 seconds sees 0, restores the button and cancels
                                                // the task.
                                                if (time <= 0) {
                                                    code_btn_apply.setEnabled(true);
                                                    code_btn_apply.setText("获取短信验证码");
                                                    code_btn_apply.setClickable(true);
                                                    code_btn_apply.setBackgroundResource(R.drawable.button_n);
                                                    code_btn_apply.setTextColor(Color.parseColor("#ffffff"));
                                                    // Cancelling the task leaves the Timer usable for
                                                    // the next code request; the time-- below still runs
                                                    // once more, which does no harm because the next
                                                    // success sets time back to 60.
                                                    task.cancel();
                                                } else {
                                                    code_btn_apply.setText("重发验证码(" + time + "s)");
                                                    code_btn_apply.setBackgroundResource(R.drawable.gray_bg_shape);
                                                    // Clicks are blocked while counting down; the
                                                    // restore branch turns clicks back on.
                                                    code_btn_apply.setClickable(false);
                                                    code_btn_apply.setTextColor(Color.parseColor("#9d9d9d"));
                                                    //获取按钮为灰色
                                                }
                                                time--;
                                            }
                                        });
                                    }
                                };
                                // Set before scheduling because a delay of 0 queues the first tick
                                // at once.
                                time = 60;


                                // Starts with no delay and repeats every 1000 ms until the task
                                // cancels itself.
                                timer.schedule(task, 0, 1000);
                            } else {
                                realContent = object.getString("msg");
                                showToast(ApplyActivity.this, realContent, Toast.LENGTH_LONG);
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (JSONException e) {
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
                showToast(ApplyActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);

                Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);

            }

            // Handles error bodies that are not JSON and only logs them.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);

            }


            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }


        });
    }

    /**
     * Dispatches on the id of the clicked view: back closes the screen, the code button requests
     * an SMS, and apply_btn validates the form.
     */
    public void myclick(View v) {
        switch (v.getId()) {
            case R.id.back_apply:
                finish();
                break;
            case R.id.code_btn_apply:
                // phone is null before funds/apply succeeds, so a tap before then only shows the
                // error toast.
                if (phone != null && phone.length() > 0) {
                    if (isMobileNum(phone)) {
                        codepost();
                    } else {
                        showToast(ApplyActivity.this, "手机号码不正确！", Toast.LENGTH_LONG);
                    }
                } else {
                    showToast(ApplyActivity.this, "手机号码不正确！", Toast.LENGTH_LONG);
                }

                break;
            case R.id.apply_btn:
                // The checks run in order and the first one that fails shows its toast. If the
                // token is 5 characters or shorter, nothing happens at all.
                if (token.length() > 5) {
                    if (money_apply.getText().toString().length() > 0) {

                        // The entered text is parsed as a double and compared with the int bounds;
                        // with minmoney 50 and money 120, "50" and "120.0" pass and "120.5" fails
                        // the next check.
                        if (Double.valueOf(money_apply.getText().toString()) >= minmoney) {
                            if (Double.valueOf(money_apply.getText().toString()) <= money) {
                                if (code_apply.getText().toString().length() > 0) {
                                    if (name_apply.getText().toString().length() > 0) {


                                        if (banknumber_apply.getText().toString().length() > 0) {
                                            // A card number has to be at least 11 characters long;
                                            // only its length is checked.
                                            if (banknumber_apply.getText().toString().length() > 10) {
                                                if (id_apply.getText().toString().length() > 0) {
                                                    if (personIdValidation(id_apply.getText().toString())) {
                                                        if (bankname_apply.getText().length() > 0) {

                                                            // Every check passed; nothing is sent until the
                                                            // confirm button in the dialog is tapped.
                                                            setAlertDialog();


                                                        } else {
                                                            showToast(ApplyActivity.this, "请输入银行卡开户行！", Toast.LENGTH_LONG);
                                                        }

                                                    } else {
                                                        showToast(ApplyActivity.this, "请输入正确的身份证号！", Toast.LENGTH_LONG);
                                                    }
                                                } else {
                                                    showToast(ApplyActivity.this, "请输入身份证号！", Toast.LENGTH_LONG);
                                                }
                                            } else {

                                                showToast(ApplyActivity.this, "请输入正确的银行卡号！", Toast.LENGTH_LONG);
                                            }
                                        } else {
                                            showToast(ApplyActivity.this, "请输入银行卡号！", Toast.LENGTH_LONG);
                                        }


                                    } else {
                                        showToast(ApplyActivity.this, "请输入银行卡对应的开户人姓名！", Toast.LENGTH_LONG);
                                    }

                                } else {
                                    showToast(ApplyActivity.this, "请输入验证码！", Toast.LENGTH_LONG);
                                }

                            } else {
                                showToast(ApplyActivity.this, "您输入的提现金额大于您的余额，请重新输入！", Toast.LENGTH_LONG);
                            }

                        } else {
                            showToast(ApplyActivity.this, "您输入的提现金额小于最低提现标准，请重新输入！", Toast.LENGTH_LONG);
                        }


                    } else {
                        showToast(ApplyActivity.this, "请输入提现金额！", Toast.LENGTH_LONG);
                    }
                }
                break;

            default:
                break;
        }


    }

    /**
     * Posts the form to funds/post together with uid, token and the SMS code. Every value is sent
     * as the text the user typed, including money.
     */
    public void applyupdata() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
            jsonObj.put("validation_code", code_apply.getText().toString());
            jsonObj.put("bank_account", name_apply.getText().toString());
            jsonObj.put("bank_name", bankname_apply.getText().toString());
            jsonObj.put("bank_num", banknumber_apply.getText().toString());
            jsonObj.put("money", money_apply.getText().toString());
            jsonObj.put("identity_num", id_apply.getText().toString());

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));

        Log.i("********", "" + params);
        AsyncHttpClient client = new AsyncHttpClient();
        Log.i("yanshao", "" + params);
        client.post(kApiURL + "funds/post", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                progressDialog = new Dialog(ApplyActivity.this, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.dialog);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
                msg.setText("操作中...");
                progressDialog.show();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
                super.onSuccess(statusCode, headers, datas);
                try {
                    Log.i("5555555555555", "datas" + datas);
                    if (datas.has("alldata")) {

                        String realContent;
                        realContent = datas.getString("alldata");
                        Log.i("ysnaho11", "" + realContent);
                        try {
                            byte[] de = Base64.decode(realContent);
                            realContent = TMStringUtils.DES.decrypt(de);
                            KJLoger.log("ysnaho22", "" + realContent);
                            object = new JSONObject(realContent);
                            KJLoger.log("ysnaho", "" + object);
                            System.out.println(object);
                            int status = object.getInt("status");
                            // On success the server's data.note is shown as the toast; otherwise
                            // msg is shown.
                            if (status == 1) {


                                String tips = object.getJSONObject("data").getString("note");
                                showToast(ApplyActivity.this,tips,Toast.LENGTH_LONG);

                            } else {
                                realContent = object.getString("msg");
                                showToast(ApplyActivity.this, realContent, Toast.LENGTH_LONG);
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (JSONException e) {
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
                showToast(ApplyActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);

                Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Log.i("String responseString", "responseString=" + responseString + ",statusCode=" + statusCode);

            }


            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }


        });
    }


    /**
     * The first call creates the shared toast with the context it is given; later calls only
     * change its text and duration, so their context argument is not used.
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
     * Reads the token and uid from the private "tuimao" preferences, using an empty string for any
     * missing key.
     */
    public void tokendata() {
        ud = this.getSharedPreferences("tuimao", MODE_PRIVATE);
        token = ud.getString("kUTOKEN_KEY", "");
        uid = ud.getString("kUID_KEY", "");
    }

    /**
     * Static result of the last personIdValidation call, overwritten on every call.
     */
    private static boolean flag = false;

    /**
     * Accepts 15 digits, 18 digits, or 17 digits followed by x or X, matched against the whole
     * string. For example, "12345678901234567X" passes and 16 digits fail; no checksum is
     * computed.
     */
    public static boolean personIdValidation(String text) {
        String regx = "[0-9]{17}[xX]";
        String reg1 = "[0-9]{15}";
        String regex = "[0-9]{18}";
        flag = text.matches(regx) || text.matches(reg1) || text.matches(regex);
        return flag;
    }


    //验证是否是手机号
    public static boolean isMobileNum(String num) {
        // Accepts exactly 11 digits that begin with 1 followed by a digit from 3 to 9:
        // "13800000000" matches, and any number starting "12" does not.
        Pattern p = Pattern.compile("^(1[3-9][0-9])\\d{8}$"); // 验证手机号
        Matcher m = p.matcher(num);
        return m.matches();
    }

    /**
     * Opens the confirm dialog. show is called first, and then the window content is replaced with
     * tixian_dialog, so the findViewById calls that follow find views in that layout.
     */
    public void setAlertDialog() {
        // 创建一个AlertDialog对象
        dialog1 = new AlertDialog.Builder(this).create(); // 创建AlertDialog对象
        dialog1.show(); // 显示对话框
        dialog1.getWindow().setContentView(R.layout.tixian_dialog); // 在已有的AlertDialog界面上加载xml布局文件
        TextView exitText = (TextView) dialog1.getWindow().findViewById(R.id.exit_text);
        // 修改对话框文本
        exitText.setText(R.string.dialog_text);
        // 点击确定按钮，提交提现申请
        dialog1.getWindow().findViewById(R.id.queding).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The request is sent asynchronously, so the dialog closes at once without
                        // waiting for the reply.
                        applyupdata();
                        dialog1.dismiss(); // 点击确定后，隐藏该对话框

                    }
                });

        // 点击取消按钮，隐藏对话框（不做任何事）
        dialog1.getWindow().findViewById(R.id.quxiao).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog1.dismiss();
                    }
                });
    }


}

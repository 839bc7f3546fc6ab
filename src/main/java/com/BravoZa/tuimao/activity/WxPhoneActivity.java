/*
 * Registers an account from a phone number, SMS code, optional share code and password, linked to
 * the openid, nickname and avatar passed in through the launching intent's extras. onCreate reads
 * those extras, binds the widgets and attaches one shared click listener. The register button runs
 * a chain of input checks that ends in register(). register() builds a JSON object, DES-encrypts
 * it, Base64-encodes it into the "alldata" form field and posts it, then unwraps the reply the
 * same way in reverse. The field object holds the most recently decoded reply and is shared by
 * both request handlers.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.PostSMSUtil;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class WxPhoneActivity extends BaseActivity {
    EditText phone_wx, code_wx,sharecode,password,twopassword;
    Button code_wx_btn, register_btn;
    CheckBox checkbox_wx;
    TextView chakan;
    JSONObject object;
    int sex;
    String openid,unionid,nickname,headimgurl;
    private PostSMSUtil postSMSUtil;
    Dialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must be non-null, so starting this screen without extras throws here. A
        // missing "sex" reads as 0 and a missing string extra reads as null.
        sex = getIntent().getExtras().getInt("sex");
        openid = getIntent().getExtras().getString("openid");
        unionid = getIntent().getExtras().getString("unionid");
        nickname = getIntent().getExtras().getString("nickname");
        headimgurl = getIntent().getExtras().getString("headimgurl");

        // findViewById() has to run before initView(), because initView() attaches listeners to
        // the fields it fills; in the reverse order those fields are still null.
        findViewById();
        initView();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_wx_phone);
    }

    /**
     * A no-argument overload that binds every input, the checkbox, the agreement link and both
     * buttons into the fields that the listener and the request builders read later.
     */
    protected void findViewById() {
        phone_wx = (EditText) findViewById(R.id.phone_wx);
        code_wx = (EditText) findViewById(R.id.code_wx);
        sharecode = (EditText) findViewById(R.id.sharecode);
        password= (EditText) findViewById(R.id.password);
        twopassword= (EditText) findViewById(R.id.twopassword);
        checkbox_wx = (CheckBox) findViewById(R.id.checkbox_wx);
        chakan = (TextView) findViewById(R.id.chakan);
        chakan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        code_wx_btn = (Button) findViewById(R.id.code_wx_btn);
        register_btn= (Button) findViewById(R.id.register_btn);
    }

    protected void initView() {
        code_wx_btn.setOnClickListener(click);
        chakan.setOnClickListener(click);
        register_btn.setOnClickListener(click);

    }
    /**
     * One listener serves three views and dispatches on the tapped view's id; unknown ids fall
     * through to default and do nothing.
     */
    View.OnClickListener click= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.code_wx_btn:
                    // The empty check comes before the format check, so a blank field gets the
                    // "enter a phone number" message instead of the "invalid number" one.
                    if (phone_wx.getText().length()>0){
                        if (TMStringUtils.isMobileNum(phone_wx.getText().toString())){
                            if (postSMSUtil==null){
                                // The helper is created lazily on the first valid tap and reused
                                // afterwards. Its request type is "regsms", the same value
                                // codepost() sends.
                                postSMSUtil=new PostSMSUtil();
                            }
                            postSMSUtil.postCode(WxPhoneActivity.this,phone_wx.getText().toString(),"regsms",code_wx_btn);
                        }else {
                            showToast(WxPhoneActivity.this,"请输入正确的手机号码!",Toast.LENGTH_LONG);
                        }

                    }else {
                        showToast(WxPhoneActivity.this,"请输入手机号码!",Toast.LENGTH_LONG);
                    }
                    break;
                case R.id.chakan:
                    startActivity(new Intent(WxPhoneActivity.this, AgreementActivity.class));
                    break;
                case R.id.register_btn:
                    // The first failing check shows its toast and stops, and register() runs only
                    // when every check passes. The share code is never checked, so it may be
                    // empty.
                    if (phone_wx.getText().toString().length()>0){

                        if (TMStringUtils.isMobileNum(phone_wx.getText().toString())){
                            if (code_wx.getText().toString().length()>0){
                                if (password.getText().toString().length()>0){
                                    // The accepted length is 6 to 12 inclusive. For example, 5
                                    // characters fails, 12 passes and 13 fails; the empty case was
                                    // already caught one level up.
                                    if (password.getText().toString().length()>5&&password.getText().toString().length()<13){
                                        // This is an exact string comparison, so a trailing space
                                        // in only one field counts as a mismatch.
                                        if (twopassword.getText().toString().equals(password.getText().toString())){
                                            if (checkbox_wx.isChecked()){
                                                register();
                                            }else {
                                                showToast(WxPhoneActivity.this,"请勾选协议！",Toast.LENGTH_LONG);
                                            }
                                        }else {
                                            showToast(WxPhoneActivity.this,"两次输入的密码不一致!",Toast.LENGTH_LONG);
                                        }
                                    }else {
                                        showToast(WxPhoneActivity.this,"请输入6-12位密码!",Toast.LENGTH_LONG);
                                    }
                                }else {
                                    showToast(WxPhoneActivity.this,"请输入密码!",Toast.LENGTH_LONG);
                                }
                            }else {
                                showToast(WxPhoneActivity.this,"请输入手机验证码!",Toast.LENGTH_LONG);
                            }
                        }else {
                            showToast(WxPhoneActivity.this,"请输入正确的手机号码!",Toast.LENGTH_LONG);
                        }
                    }else {
                        showToast(WxPhoneActivity.this,"请输入手机号码!",Toast.LENGTH_LONG);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Finishes the activity when the view with id back_wx is tapped and ignores every other id.
     */
    public void myclick(View v) {
        switch (v.getId()) {
            case R.id.back_wx:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Requests an SMS code directly over HTTP with the same "regsms" type. Unlike register(), it
     * shows no progress dialog.
     */
    public void codepost() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("phone", phone_wx.getText().toString());
            jsonObj.put("type", "regsms");
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        RequestParams params = new RequestParams();
        KJLoger.debug("post:" + jsonObj);
        // The JSON text is turned into bytes in the platform default charset, DES-encrypted with
        // TMStringUtils.DES, Base64-encoded and sent as the single form field "alldata".
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://appapi.example/user/verificationcode", params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
                super.onSuccess(statusCode, headers, datas);
                try {
                    KJLoger.debug("datas" + datas);
                    // A reply without "alldata" is ignored, with no toast and no error shown.
                    if (datas.has("alldata")) {
                        String realContent = datas.getString("alldata");
                        byte[] de = Base64.decode(realContent);
                        realContent = TMStringUtils.DES.decrypt(de);
                        //解析
                        object = new JSONObject(realContent);
                        KJLoger.debug("结果：" + realContent);
                        // A missing status makes getInt throw JSONException; it is only logged
                        // below and the user sees nothing.
                        int status = object.getInt("status");
                        if (status == 1) {
                            showToast(WxPhoneActivity.this, "获取短信验证码成功!", Toast.LENGTH_LONG);
                        } else {
                            String msg=object.getString("msg");
                            showToast(WxPhoneActivity.this, msg, Toast.LENGTH_LONG);
                        }
                    }
                } catch (JSONException e) {
                    KJLoger.exception(e);
                } catch (IOException e) {
                    KJLoger.exception(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The generic connection message is shown whatever the status code was, and any
                // errorResponse body is only logged.
                showToast(WxPhoneActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                KJLoger.debug("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
            }
        });


    }
    /**
     * Sends the full registration envelope; the client-side checks in the listener have already
     * passed by the time this is called.
     */
    public void register() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("phone", phone_wx.getText().toString());
            jsonObj.put("password", password.getText().toString());
            // The nickname from the extras is sent under both "username" and "openname".
            jsonObj.put("username", nickname);
            jsonObj.put("validation_code", code_wx.getText().toString());
            jsonObj.put("share_code", sharecode.getText().toString());
            // If an extra was absent, its value is null, and JSONObject.put with a null value
            // removes the key, so that field is simply left out of the payload.
            jsonObj.put("openid", openid);
            jsonObj.put("openimage", headimgurl);
            jsonObj.put("openname", nickname);
            jsonObj.put("authType", "2");
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        RequestParams params = new RequestParams();
        // the payload carries the password, so only the phone is logged
        KJLoger.debug("post:" + jsonObj.optString("phone"));
        // Same wrapping as in codepost(): JSON bytes, then DES encryption, then Base64 in the
        // "alldata" field.
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://appapi.example/user/register", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // onStart and onFinish bracket the request, so the dialog is closed after both
                // success and failure.
                showProgressDialog("提交数据中...");
            }

            @Override
            public void onFinish() {
                closeProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    KJLoger.debug("datas" + response+",statusCode="+statusCode+",headers="+headers);
                    if (response.has("alldata")) {
                        String realContent = response.getString("alldata");
                        byte[] de = Base64.decode(realContent);
                        realContent = TMStringUtils.DES.decrypt(de);
                        //解析
                        object = new JSONObject(realContent);

                        // the decrypted result carries the session token, so only the status is logged
                        KJLoger.debug("结果:" + object.optInt("status"));

                        int status = object.getInt("status");
                        if (status == 1) {
                             // All four reads happen before any writeShare call. If any of uid,
                             // username, token or mobile is missing, JSONException skips every
                             // write, so either all four values are stored or none are.
                             String uid = object.getJSONObject("data").getString("uid");
                             String uname = object.getJSONObject("data").getString("username");
                             String token = object.getJSONObject("data").getString("token");
                             String phone = object.getJSONObject("data").getString("mobile");
                                writeShare("kUID_KEY",uid);
                                writeShare("kUNAME_KEY",uname);
                                writeShare("kUTOKEN_KEY",token);
                                writeShare("kPHONE_KEY",phone);
                            showToast(WxPhoneActivity.this, "注册成功！", Toast.LENGTH_LONG);
                            // The screen closes only after the session values have been stored.
                            finish();
                        } else {
                            // If the server omits "msg", the JSONException is only logged and no
                            // toast appears.
                            String msg=object.getString("msg");
                            showToast(WxPhoneActivity.this, msg, Toast.LENGTH_LONG);
                        }
                    }
                } catch (JSONException e) {
                    KJLoger.exception(e);
                } catch (IOException e) {
                    KJLoger.exception(e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // As in codepost(), every failure reaches the user as the same connection message.
                showToast(WxPhoneActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                KJLoger.debug("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
            }
        });


    }

}

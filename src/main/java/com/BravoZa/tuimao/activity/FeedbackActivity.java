/*
 * Collects feedback text and posts it with the user's uid and token through the inherited
 * httpPost. On a status of 1 in the reply the screen shows thanks and closes; otherwise it shows
 * the server's message.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {


    String phone;
    Dialog progressDialog;
    EditText content_feedback;

    public SharedPreferences ud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content_feedback = (EditText) findViewById(R.id.content_feedback);
        // Opens the "UESRDATA" preferences file in private mode, using the name exactly as
        // written.
        ud = getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_feedback);
    }

    /**
     * 用于反馈收集，点击事件
     */
    public void myclick(View v) {
        switch (v.getId()) {
            case R.id.back_feedback:
                this.finish();
                break;
            case R.id.feedback:
                // Only empty text is blocked before sending; text of only spaces has a length
                // above zero and is still posted.
                if (content_feedback.getText().toString().length() > 0) {
                    feedbackupdata();
                } else {
                    showToast(ctx, "请输入您的意见及建议！", Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 验证手机号码正确性
     */
    public static boolean isMobileNum(String num) {
        // Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. For example,
        // 13812345678 matches, but 12812345678 and 1381234567 do not.
        Pattern p = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
        Matcher m = p.matcher(num);
        return m.matches();
    }

    /**
     * 反馈收集
     */
    public void feedbackupdata() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The body carries the typed text plus uid and token. A JSONException is only logged,
            // and whatever was put before it is still posted.
            jsonObj.put("content", content_feedback.getText().toString());
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, "https://appapi.app.example/user/feedback");
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        KJLoger.debug("结果:" + response);
        try {
            // optInt returns 0 when status is absent, so such a reply takes the else branch and
            // shows msg, which optString makes empty if it is missing.
            int status=response.optInt("status");
            if (status == 1) {
                showToast(ctx, "您的意见提交成功，感谢您的反馈！", Toast.LENGTH_LONG);
                // Success closes the screen. Any other status keeps it open with the typed text so
                // the user can resend.
                finish();
            } else {
                String msg = response.optString("msg");
                showToast(ctx, msg, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

}

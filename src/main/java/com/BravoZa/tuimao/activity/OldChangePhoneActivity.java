/*
 * Runs the change of a user's bound mobile number using two SMS codes, one for the current number
 * and one for the new number. The current number arrives in the launch intent, and the "old code"
 * button requests a code for it. The "new code" button first checks the typed new number against
 * isMobileNum, then requests a code for that number. The submit button needs both codes and a
 * valid new number, then posts them with the stored token and uid. onHttpSuccess closes the screen
 * when the reply status is 1 and otherwise shows the server's message.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.PostSMSUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class OldChangePhoneActivity extends BaseActivity {
    Button old_code_btn,new_code_btn;
    Button old_btn;//修改
    /**
     * phone_old holds the number to switch to, despite its name: updata sends it as newphone and
     * codedata requests a code for it. old_code and new_code hold the codes sent to the current
     * and to the new number.
     */
    EditText phone_old,old_code,new_code;
    /**
     * The currently bound number, read once in onCreate; only code() uses it.
     */
    String phone;
    Button back_old;
    Dialog progressDialog;
    /**
     * Each util is created on the first tap of its code button and reused on later taps, one for
     * the current number and one for the new number.
     */
    private PostSMSUtil postSMSUtil1, postSMSUtil2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        old_code_btn = (Button) findViewById(R.id.old_code_btn);
        new_code_btn = (Button) findViewById(R.id.new_code_btn);
        old_btn = (Button) findViewById(R.id.old_btn);
        phone_old = (EditText) findViewById(R.id.phone_old);
        old_code = (EditText) findViewById(R.id.old_code);
        new_code = (EditText) findViewById(R.id.new_code);
        back_old = (Button) findViewById(R.id.back_old);
        // The launching intent must carry extras with a "phone" entry; getExtras() returns null
        // when there are none, and this line would then throw.
        phone = getIntent().getExtras().getString("phone");
        old_btn.setOnClickListener(click);
        old_code_btn.setOnClickListener(click);
        new_code_btn.setOnClickListener(click);
        back_old.setOnClickListener(click);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_old_change_phone);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_old:
                    finish();
                    break;
                case R.id.old_btn:
                    // Checks run in a fixed order so the user sees the first missing item: the old
                    // code, then the new number, its format, and finally the new code.
                    if (old_code.getText().toString().length() > 0) {
                        if (phone_old.getText().toString().length() > 0) {
                            if (isMobileNum(phone_old.getText().toString())) {
                                if (new_code.getText().toString().length() > 0) {
                                    updata();
                                } else {
                                    showToast(OldChangePhoneActivity.this, "请输入您需要绑定手机的验证码！", Toast.LENGTH_LONG);
                                    return;
                                }
                            } else {
                                showToast(OldChangePhoneActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG);
                            }
                        } else {
                            showToast(OldChangePhoneActivity.this, "请输入您需要绑定的手机号码！", Toast.LENGTH_LONG);
                            return;
                        }
                    } else {
                        showToast(OldChangePhoneActivity.this, "请输入当前绑定手机的验证码！", Toast.LENGTH_LONG);
                        return;
                    }
                    break;
                case R.id.old_code_btn:
                    code();
                    break;
                case R.id.new_code_btn:
                    // A code for the new number is requested only after the typed number passes
                    // isMobileNum, so no request goes out for a blank or malformed entry.
                    if (phone_old.getText().toString().length() > 0) {
                        if (isMobileNum(phone_old.getText().toString())) {
                            codedata();
                        } else {
                            showToast(OldChangePhoneActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG);
                        }
                    } else {
                        showToast(OldChangePhoneActivity.this, "请输入您需要绑定的手机号码！", Toast.LENGTH_LONG);
                        return;
                    }
                    break;
            }
        }
    };
    //验证码
    private void code() {

        if (postSMSUtil1 == null) {
            postSMSUtil1 = new PostSMSUtil();
        }
        // The current number is sent with the tag "updatesms1"; codedata uses "updatesms2" for the
        // new number, and each passes its own button.
        postSMSUtil1.postCode(this, phone, "updatesms1", old_code_btn);
    }
    //验证码
    private void codedata() {

        if (postSMSUtil2 == null) {
            postSMSUtil2 = new PostSMSUtil();
        }
        postSMSUtil2.postCode(this, phone_old.getText().toString(), "updatesms2", new_code_btn);
    }
    /**
     * 手机号验证
     *
     * @param num
     * @return 验证通过返回true
     */
    public static boolean isMobileNum(String num) {
        // The number must be exactly 11 digits, start with 1, and have 3 to 9 as its second digit.
        // For example, 13900000000 matches, while 12900000000 (second digit 2) and the ten-digit
        // 1390000000 do not.
        Pattern p = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
        Matcher m = p.matcher(num);
        return m.matches();
    }
    JSONObject object;
    private void updata() {
        // A JSONException here is only logged, so the post still goes out with whatever fields
        // were added before it.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("newphone", phone_old.getText().toString());
            jsonObj.put("validation_code_old", old_code.getText().toString());
            jsonObj.put("validation_code_new", new_code.getText().toString());
            jsonObj.put("token", readToken());
            jsonObj.put("uid", readUID());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, "https://api.app.example/user/editphone");
    }
    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int mark) {
        super.onHttpSuccess(statusCode, headers, response, mark);
        try {
            // getInt and getString throw when a key is missing; the catch below logs that and
            // shows nothing. Any status other than 1 shows the server's msg and keeps the screen
            // open.
            int status = response.getInt("status");
            if (status == 1) {
                showToast(OldChangePhoneActivity.this, "修改手机成功！", Toast.LENGTH_LONG);
                finish();
            } else {
                String msg = response.getString("msg");
                showToast(OldChangePhoneActivity.this, msg, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }

    }
}

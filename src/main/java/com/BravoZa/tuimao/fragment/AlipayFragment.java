/*
 * Screen for changing the Alipay withdrawal account. inflaterView reads alipay_name, alipay_num
 * and phone from the host activity's intent extras, fills in the form, and registers an SMS
 * content observer that is handed the code field. The send-code button asks PostSMSUtil for a code
 * under the updatewithdraw action. The confirm button checks that the name, account and code are
 * all non-empty, then posts them with uid and token to user/editwithdraw. onHttpSuccess finishes
 * the activity when status is 1 and otherwise shows the server message; onDestroy unregisters the
 * observer.
 */
package com.BravoZa.tuimao.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseFragment;
import com.BravoZa.tuimao.config.TMConfig;
import com.BravoZa.tuimao.recever.SMSContentObserver;
import com.BravoZa.tuimao.utils.PostSMSUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

//更新支付宝提现账号
public class AlipayFragment extends BaseFragment implements View.OnClickListener {
    View view;
    EditText name,alipay;
    Button confrim;
    EditText verification_code;
    Button post;
    /**
     * 拦截短信并填充
     */
    private SMSContentObserver content;
    /**
     * Replaced from the phone extra in inflaterView; when it is empty, the send-code tap shows a
     * toast instead of requesting a code.
     */
    String phone = "";

    String alipay_name = "";
    String alipay_num = "";

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.activity_edit_alipay, container, false);
        // getExtras() is used without a check, so the host activity must be started with extras
        // that hold these three keys.
        Bundle data = getActivity().getIntent().getExtras();
        alipay_name = data.getString("alipay_name");
        alipay_num = data.getString("alipay_num");
        phone = data.getString("phone");
        // This must run after the extras are read, because findViewById copies alipay_name and
        // alipay_num into the input fields.
        findViewById();
        return view;
    }


    protected void findViewById() {
        verification_code = (EditText) view
                .findViewById(R.id.verification_code);
        name = (EditText) view
                .findViewById(R.id.name);
        alipay = (EditText) view
                .findViewById(R.id.alipay);
        confrim = (Button) view
                .findViewById(R.id.confrim);
        post = (Button) view
                .findViewById(R.id.post);
        name.setText(alipay_name);
        alipay.setText(alipay_num);
        confrim.setOnClickListener(this);
        post.setOnClickListener(this);
        content = new SMSContentObserver(new Handler(), getActivity(),
                verification_code);
        getActivity().getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, content);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.post:
                if (phone.length() == 0) {
                    showToast("你还没有绑定手机号!");
                } else {
                    codepost();
                }
                break;
            case R.id.confrim:
                // The checks run in order: name, then account, then code. The first empty field
                // shows its own toast and nothing is sent.
                if (name.getText().toString().length() > 0) {
                    if (alipay.getText().toString().length() > 0) {
                        if (verification_code.getText().toString().length() > 0) {
                            ediapply();
                        } else {
                            showToast(context, "请输入验证码！", Toast.LENGTH_LONG);
                        }
                    } else {
                        showToast(context, "请输入支付宝！", Toast.LENGTH_LONG);
                    }
                } else {
                    showToast(context, "请输入姓名！", Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Created on the first send-code tap and reused for every later tap.
     */
    private PostSMSUtil postSMSUtil;

    public void codepost() {

        if (postSMSUtil == null) {
            postSMSUtil = new PostSMSUtil();
        }
        // The post button itself is handed to postCode along with the phone number and the
        // updatewithdraw action.
        postSMSUtil.postCode(getActivity(), phone, "updatewithdraw", post);
    }

    private void ediapply() {

        // If put throws, the error is only logged and the request is still sent with whatever
        // fields were added before the failure.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("type", "alipay");
            jsonObj.put("alipay_name", name.getText().toString());
            jsonObj.put("alipay_num", alipay.getText().toString());
            jsonObj.put("validation_code", verification_code.getText().toString());
        } catch (JSONException e1) {
           KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "user/editwithdraw");
    }

    @Override
    protected void onHttpStart(int httpCode) {
        super.onHttpStart(httpCode);
        // The progress message is shown for every request this fragment starts.
        showProgress("数据提交中...");
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject object, int httpCode) {
        super.onHttpSuccess(statusCode, headers, object, httpCode);

        try {
            // optInt gives 0 for a missing or non-numeric status, so such replies take the else
            // branch and show the msg text, which optString returns as an empty string when msg is
            // absent.
            int status = object.optInt("status");
            if (status == 1) {
                showToast(context, "修改成功!", Toast.LENGTH_LONG);
                // Finishing closes the whole host activity, not just this fragment.
                context.finish();
            } else {
                String msg = object.optString("msg");
                showToast(context, msg, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
           KJLoger.exception(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in findViewById, so the observer stops
        // receiving SMS changes once the fragment is destroyed.
        getActivity().getContentResolver().unregisterContentObserver(content);
    }

    /**
     * 判断是不是一个合法的手机号码
     */
    public static boolean isMobileNum(String num) {
        Pattern p = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
        Matcher m = p.matcher(num);
        return m.matches();
    }
}

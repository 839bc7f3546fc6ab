/*
 * Screen for changing the bank-card withdrawal account. inflaterView reads phone, kainame,
 * bankname and banknum from the host activity's intent extras, fills in the form, and registers an
 * SMS content observer that is handed the code field. The code button asks PostSMSUtil for an
 * updatewithdraw code. The submit button checks the holder name, card number (which must be longer
 * than 10 characters), bank name and code, then posts them with uid and token to
 * user/editwithdraw. A reply with status 1 closes the activity, and any other reply shows the
 * server message. onDestroy unregisters the observer.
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

//更新银行卡
public class BankCardFragment extends BaseFragment implements View.OnClickListener {
    View view;
    EditText name_edi_apply;
    EditText banknum_edi_apply;
    EditText bankname_edi_apply;
    EditText code_edi_apply;
    Button code_btn_apply;
    private SMSContentObserver content;

    private PostSMSUtil postSMSUtil;
    /**
     * Filled from the phone extra and passed as it is to postCode whenever the code button is
     * tapped.
     */
    String phone = "";

    String banknum = "";
    String bankname = "";
    String kainame = "";

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.activity_edit_bankcard, container, false);
        // getExtras() is used without a check, so the starting intent must carry extras with these
        // four keys.
        Bundle data = getActivity().getIntent().getExtras();
        phone = data.getString("phone");
        kainame = data.getString("kainame");
        bankname = data.getString("bankname");
        banknum = data.getString("banknum");

        // This must come after the extras are read, because it copies kainame, banknum and
        // bankname into the input fields.
        findViewById();
        return view;
    }


    protected void findViewById() {
        name_edi_apply = (EditText) view
                .findViewById(R.id.name_edi_apply);
        banknum_edi_apply = (EditText) view
                .findViewById(R.id.banknum_edi_apply);
        bankname_edi_apply = (EditText) view
                .findViewById(R.id.bankname_edi_apply);
        code_edi_apply = (EditText) view
                .findViewById(R.id.code_edi_apply);
        code_btn_apply = (Button) view
                .findViewById(R.id.code_btn_apply);
        Button edi_apply_btn = (Button) view
                .findViewById(R.id.edi_apply_btn);

        name_edi_apply.setText(kainame);
        banknum_edi_apply.setText(banknum);
        bankname_edi_apply.setText(bankname);
        edi_apply_btn.setOnClickListener(this);
        code_btn_apply.setOnClickListener(this);

        content = new SMSContentObserver(new Handler(), getActivity(),
                code_edi_apply);
        getActivity().getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, content);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Unlike AlipayFragment, there is no check for an empty phone here; the code is
            // requested with whatever value phone holds.
            case R.id.code_btn_apply:
                if (postSMSUtil == null) {
                    postSMSUtil = new PostSMSUtil();
                }
                postSMSUtil.postCode(getActivity(), phone, "updatewithdraw", code_btn_apply);
                break;
            case R.id.edi_apply_btn:
                // The checks run in order: name, card number present, card number length, bank
                // name, then code. Only the first one that fails shows its toast.
                if (name_edi_apply.getText().toString().length() > 0) {
                    if (banknum_edi_apply.getText().toString().length() > 0) {
                        // The card number must be longer than 10 characters: a 10-digit entry gets
                        // the "correct card number" toast and an 11-digit one passes. The check
                        // above only decides which message appears.
                        if (banknum_edi_apply.getText().toString().length() > 10) {
                            if (bankname_edi_apply.getText().toString().length() > 0) {
                                if (code_edi_apply.getText().toString().length() > 0) {
                                    ediapply();
                                } else {
                                    showToast(context, "请输入验证码！", Toast.LENGTH_LONG);
                                }
                            } else {
                                showToast(context, "请输入银行卡的开户行！", Toast.LENGTH_LONG);
                            }
                        } else {
                            showToast(context, "请输入正确的银行卡号！", Toast.LENGTH_LONG);
                        }
                    } else {
                        showToast(context, "请输入银行卡号！", Toast.LENGTH_LONG);
                    }
                } else {
                    showToast(context, "请输入开户人姓名！", Toast.LENGTH_LONG);
                }

                break;
        }

    }

    private void ediapply() {

        // JSON errors are only logged, and the post still goes out with whatever fields were added
        // before the failure.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("type", "bank");
            // bankAccount is filled from the holder-name field, while bankName and bankNum come
            // from the bank-name and card-number fields.
            jsonObj.put("bankAccount", name_edi_apply.getText().toString());
            jsonObj.put("bankName", bankname_edi_apply.getText().toString());
            jsonObj.put("bankNum", banknum_edi_apply.getText().toString());
            jsonObj.put("validation_code", code_edi_apply.getText().toString());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "user/editwithdraw");
    }

    @Override
    protected void onHttpStart(int httpCode) {
        super.onHttpStart(httpCode);
        // The progress message is shown whenever one of this fragment's requests starts.
        showProgress("数据提交中...");
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject object, int httpCode) {
        super.onHttpSuccess(statusCode, headers, object, httpCode);

        // A missing status reads as 0 and takes the else branch, which shows msg, or an empty
        // string if msg is absent.
        int status = object.optInt("status");
        if (status == 1) {
            showToast(context, "修改成功!", Toast.LENGTH_LONG);
            // Closes the host activity after the success toast.
            context.finish();
        } else {
            String msg = object.optString("msg");
            showToast(context, msg, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in findViewById, so the observer stops receiving SMS changes
        // once the fragment is gone.
        getActivity().getContentResolver().unregisterContentObserver(content);
    }


}

/*
 * Lets the user edit one profile field, picked by the "is" extra, and either returns the text to
 * the caller or saves it to the server. initWidget reads the extras, then sets the title, the
 * input type and either the current value or a hint. On the save button, myclick either hands the
 * income back through setResult or calls deituodata. deituodata builds a JSON body, encrypts and
 * Base64-encodes it, and posts it. The async handler then unpacks the reply and closes the screen
 * only when the server reports success.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/*
 * 修改界面
 */
public class EditActivity extends BaseActivity {


    TextView title_text_edit;
    EditText text_edit;
    /**
     * Holds the decrypted server reply from the last save and is only read inside onSuccess.
     */
    JSONObject object;
    Dialog progressDialog;
    public SharedPreferences ud;
    /**
     * The edit mode from the "is" extra: 1 WeChat ID, 2 address, 3 age, 4 monthly income, 5
     * nickname. It picks both the screen setup here and the JSON key sent in deituodata.
     */
    int is = 0;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_edit);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        title_text_edit = (TextView) findViewById(R.id.title_text_edit);
        text_edit = (EditText) findViewById(R.id.text_edit);
        is = getIntent().getExtras().getInt("is");
        if (is == 1) {
            title_text_edit.setText("修改微信号");
            // A non-empty passed-in value is placed in the field for editing. An empty one leaves
            // the field blank with a hint instead.
            if (getIntent().getExtras().getString("content").toString().length() > 0) {
                text_edit.setText(getIntent().getExtras().getString("content"));
            } else {
                text_edit.setHint("请输入你的微信号");
            }
        } else if (is == 2) {
            title_text_edit.setText("修改地址");
            if (getIntent().getExtras().getString("content").toString().length() > 0) {
                text_edit.setText(getIntent().getExtras().getString("content"));
            } else {
                text_edit.setHint("请输入你的地址");
            }
        } else if (is == 3) {
            title_text_edit.setText("修改年龄");
            // Age and income switch the keyboard to digits and take focus straight away. The other
            // modes keep the layout's input type.
            text_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            text_edit.setFocusableInTouchMode(true);
            text_edit.setFocusable(true);
            text_edit.requestFocus();
            if (getIntent().getExtras().getString("content").toString().length() > 0) {
                text_edit.setText(getIntent().getExtras().getString("content"));
            } else {
                text_edit.setHint("请输入你的年龄");
            }
        } else if (is == 4) {
            title_text_edit.setText("修改月收入");
            text_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            text_edit.setFocusableInTouchMode(true);
            text_edit.setFocusable(true);
            text_edit.requestFocus();

            // tag 1 marks the income-only path: the hint is shown even if content was passed, and
            // myclick returns the value instead of saving it.
            int tag = getIntent().getIntExtra("tag", 0);
            if (tag == 1) {
                text_edit.setHint("请输入你的月收入");
            } else if (getIntent().getExtras().getString("content").toString().length() > 0) {
                text_edit.setText(getIntent().getExtras().getString("content"));
            } else {
                text_edit.setHint("请输入你的月收入");
            }
        } else if (is == 5) {
            title_text_edit.setText("修改昵称");
            if (getIntent().getExtras().getString("content").toString().length() > 0) {
                text_edit.setText(getIntent().getExtras().getString("content"));
            } else {
                text_edit.setHint("请输入你的昵称");
            }
        }
    }


    /**
     * Back closes without saving. The edit button either returns the text to the caller or starts
     * a server save, depending on tag.
     */
    public void myclick(View v) {
        switch (v.getId()) {
            case R.id.back_edit:
                this.finish();
                break;
            case R.id.edit_btn:
                //tag 为 1 时只把收入返回给上一页，不向服务器提交
                if (getIntent().getIntExtra("tag", 0) == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("income", text_edit.getText().toString());
                    // The caller receives result code 202 with the text under "income". Nothing
                    // reaches the server on this path.
                    setResult(202, intent);
                    finish();
                } else {
                    //这里进行对照修改，由标记is进行判断。1=微信号，2=收货地址，3=年龄，4=月收入，5=昵称
                    deituodata();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request for the current mode and posts it asynchronously. The screen finishes
     * only when the reply's status is 1, so a failed save keeps the typed text for another try.
     */
    public void deituodata() {
        JSONObject jsonObj = new JSONObject();
        // Every branch sends uid, token, edit=1 and one field named for the mode. The value goes
        // as the typed string, so age and income are not parsed to numbers.
        if (is == 1) {
            try {
                jsonObj.put("uid", readUID());
                jsonObj.put("token", readToken());
                jsonObj.put("edit", 1);
                jsonObj.put("wxNum", text_edit.getText().toString());
            } catch (JSONException e1) {
                KJLoger.exception(e1);
            }
        } else if (is == 2) {
            try {
                jsonObj.put("uid", readUID());
                jsonObj.put("token", readToken());
                jsonObj.put("edit", 1);
                jsonObj.put("address", text_edit.getText().toString());
            } catch (JSONException e1) {
                KJLoger.exception(e1);
            }
        } else if (is == 3) {
            try {
                jsonObj.put("uid", readUID());
                jsonObj.put("token", readToken());
                jsonObj.put("edit", 1);
                jsonObj.put("age", text_edit.getText().toString());
            } catch (JSONException e1) {
                KJLoger.exception(e1);
            }
        } else if (is == 4) {
            try {
                jsonObj.put("uid", readUID());
                jsonObj.put("token", readToken());
                jsonObj.put("edit", 1);
                jsonObj.put("monthlyIncome", text_edit.getText().toString());
            } catch (JSONException e1) {
                KJLoger.exception(e1);
            }
        } else if (is == 5) {
            try {
                jsonObj.put("uid", readUID());
                jsonObj.put("token", readToken());
                jsonObj.put("edit", 1);
                jsonObj.put("userName", text_edit.getText().toString());
            } catch (JSONException e1) {
                KJLoger.exception(e1);
            }
        }

        RequestParams params = new RequestParams();
        // The JSON text is passed through TMStringUtils.DES.encrypt, then Base64.encodeBytes, and
        // sent as the single form field "alldata". The reply is unpacked in the reverse order in
        // onSuccess.
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://appapi.app.example/user/userinfo", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The dialog opened here is closed in onFinish, which runs after both success and
                // failure.
                showProgressDialog("努力加载中...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
                super.onSuccess(statusCode, headers, datas);
                String msg = null;
                try {
                    KJLoger.debug("datas" + datas);
                    // A reply without "alldata" is ignored: no toast appears and the screen stays
                    // open.
                    if (datas.has("alldata")) {
                        String realContent = datas.getString("alldata");
                        byte[] de = Base64.decode(realContent);
                        realContent = TMStringUtils.DES.decrypt(de);
                        KJLoger.debug("结果:" + realContent);

                        object = new JSONObject(realContent);
                        // getInt throws JSONException when status is missing; the catch below only
                        // logs it.
                        int status = object.getInt("status");

                        // Status 1 shows a success toast and closes the screen. Any other status
                        // shows the server's msg and leaves the screen open.
                        if (status == 1) {
                            showToast(ctx, "修改成功！", Toast.LENGTH_LONG);
                            finish();
                        } else {
                            msg = object.getString("msg");
                            showToast(ctx, msg, Toast.LENGTH_LONG);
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
                // Transport or HTTP errors only show a generic connection message and log the
                // status code; the typed text stays in the field.
                showToast(ctx, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                KJLoger.debug("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
            }

            @Override
            public void onFinish() {
                closeProgressDialog();
            }
        });
    }
}

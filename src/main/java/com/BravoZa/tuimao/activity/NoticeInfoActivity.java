/*
 * Shows one notice in a WebView. onCreate takes the notice id from the intent and calls infodata.
 * infodata encrypts the request with TMStringUtils.DES, Base64-encodes it into an alldata
 * parameter and posts it with its own AsyncHttpClient rather than httpPost. The handler reverses
 * that encoding on the reply and, on status 1, builds an HTML page from the first noticeinfo
 * entry's title, release date and content. A progress dialog opens in onStart and closes in
 * onFinish, which runs after both success and failure.
 */
package com.BravoZa.tuimao.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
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
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

public class NoticeInfoActivity extends BaseActivity {
    TextView title, time, content;
    String id;
    /**
     * Holds the decrypted response; each reply overwrites it.
     */
    JSONObject object;
    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        // The id arrives as a long under touid and is sent as a string. If the extra is absent,
        // getLong yields 0 and the request asks for notice 0.
        id = bundle.getLong("touid", 0) + "";
        action = this.getIntent().getExtras().getString("action");
        infodata();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_notice_info);
    }

    public void myclick(View v) {
        switch (v.getId()) {
            case R.id.back_noinfo:
                // If MainActivity is still on the KJActivityStack, finishing returns to it;
                // otherwise skipActivity opens MainActivity.
                if (KJActivityStack.create().findActivity(MainActivity.class) != null) {
                    finish();
                } else {
                    skipActivity(aty, MainActivity.class);
                }
                break;
        }
    }

    private void infodata() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("noticeid", id);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // The whole JSON body travels in one alldata field: the JSON text is turned into bytes,
        // DES-encrypted, then Base64-encoded.
        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj
                .toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://appapi.sample-service.example/main/Noticeinfo", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showProgressDialog("拼命加载中...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
                        super.onSuccess(statusCode, headers, datas);
                        try {
                            KJLoger.debug("datas" + datas);
                            String realContent;
                            // A reply without alldata is ignored, with nothing shown and no toast.
                            if (datas.has("alldata")) {
                                realContent = datas.getString("alldata");
                                byte[] de = Base64.decode(realContent);
                                realContent = TMStringUtils.DES.decrypt(de);
                                object = new JSONObject(realContent);
                                KJLoger.debug("object=" + object);
                                if (object.getInt("status") == 1) {
                                    // Only the first element of noticeinfo is used; an empty array
                                    // throws, and the exception is only logged.
                                    JSONObject jsonObject = (JSONObject) object.getJSONObject("data").getJSONArray("noticeinfo").get(0);

                                    String infotime = "发布 : " + jsonObject.getString("releaseDate");
                                    // The content field is inserted as raw HTML after a centered
                                    // title and release line. The inline CSS limits images to 98%
                                    // width so they fit the screen.
                                    String htmlstr = "<html><header><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"></header><style type=\"text/css\">img{width:98%;}body{background-color:#ffffff;font-size:18px;font-weight:normal;color:#404040;display: block;font-family: Helvetica, STHeiti, 'Droid Sans Fallback';font-size: 18px;line-height: 25px;margin-bottom: 5px;margin-left: 0px;margin-right: 0px;margin-top: 0px;padding-bottom: 0px;padding-left: 9px;padding-right: 9px;padding-top: 0px;text-align: justify;text-indent: 0px;word-wrap: break-word;}</style><body><br/><h3 style=\"text-align:center;\">" + jsonObject.getString("title")
                                            + "</h3><p style=\"font-size:14px;text-align:center;\">"
                                            + infotime
                                            + "</p>"
                                            + jsonObject.getString("content")
                                            + "<br></body></html>";

                                    WebView mywebview = (WebView) findViewById(R.id.webview);
                                    mywebview.getSettings().setDefaultTextEncodingName("utf-8");
                                    // With a null base URL, relative links inside the notice
                                    // content have no base to resolve against.
                                    mywebview.loadDataWithBaseURL(null, htmlstr, "text/html", "utf-8", null);
                                } else {
                                    String msg = object.getString("msg");
                                    showToast(NoticeInfoActivity.this, msg, Toast.LENGTH_LONG);
                                }
                            }
                        } catch (JSONException e) {
                            KJLoger.exception(e);
                        } catch (IOException e) {
                            KJLoger.exception(e);
                        } catch (Exception e) {
                            KJLoger.exception(e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        // A failed request shows a generic connection-failure toast and logs the
                        // error response with its status code.
                        showToast(NoticeInfoActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                        KJLoger.debug("JSONObject errorResponse",
                                "errorResponse=" + errorResponse
                                        + ",statusCode=" + statusCode);
                    }

                    @Override
                    public void onFinish() {
                        closeProgressDialog();
                    }
                });
    }
}

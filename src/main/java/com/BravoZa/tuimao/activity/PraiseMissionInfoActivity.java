/*
 * Shows one like-collecting mission, identified by the "ads_id" intent extra: its banner, a
 * progress arc of votes against the number needed, vouchers, a QR code and the merchant's place on
 * a Baidu map. onCreate binds views, sets up the arc and dial button, creates the share helper,
 * then getData posts an encrypted request and fills the screen from the encrypted reply. Fields
 * such as phone, url and the share texts are written by that reply and read later by click
 * handlers, so the handlers always use the latest successful load. A share reported by the helper
 * reaches sharesuccess, which posts the channel back with the same encrypt-then-Base64 envelope.
 */
package com.BravoZa.tuimao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.VoucherListAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.entity.ShareEntity;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.ShareUtiles;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.widget.ArchedView;
import com.BravoZa.tuimao.widget.MissionRelaoutInfo;
import com.BravoZa.tuimao.widget.TMAnimReLayout;
import com.BravoZa.tuimao.widget.oversroll.OverScrollView;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

@SuppressLint({"ResourceAsColor", "ClickableViewAccessibility"})
public class PraiseMissionInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView adc_pic;
    private TMAnimReLayout call;
    private Button back_popularize, preview;
    private TextView rule, percentage, need_persons, valid_date, status_text, company, address, no_info;
    private Button share;
    private ArchedView arched_view;
    private ImageView qrcode_img;
    TextView horizontal_line;
    Button refresh_home;
    private LinearLayout consult_layout;
    private RelativeLayout barcode_layout;// 使用凭证布局
    private ListView voucher_list;
    // Loads remote images into image views, falling back to icon_nopic; it is created in initView,
    // so the display calls in getData depend on initView having run first.
    private KJBitmap kjBitmap;
    // Root layout whose touches go to MyOnTmTouchListener, which uses them to fold the call panel
    // away.
    private MissionRelaoutInfo main;
    VoucherListAdapter adapter;

    // Rebuilt on every successful load, one map per ticket with keys tid, type, value, freenums
    // and desc, then handed to VoucherListAdapter.
    ArrayList<HashMap<String, String>> ticketlist;
    Context context;

    AlertDialog dialog1;
    // 分享
    private ShareUtiles shareUtiles;
    // Share texts filled from the reply's share_* fields with "" as default; they stay null until
    // the first successful load.
    String title, text, imageurl, url;
    // share
    Platform qq, qzone, weixin, weixinpengyou, weixinfriend, douban, tengxunweibo, weibo, wangyi, yixin, renren;

    HashMap<String, Boolean> sharlist;
    // 要传的数据
    String ads_id;
    // Written from the reply's customer block; phone is read by the dial button only when it is
    // clicked.
    String phone, location;
    boolean isShow = false;

    // 地图
    MapView mMapView = null;
    BaiduMap mBaiduMap;
    OverScrollView scrollview;

    // Scrolls the scroll view so that horizontal_line's top edge is at the top; it is passed to
    // VoucherListAdapter, which decides when to post it.
    public Runnable runnable = new Runnable() {

        @Override
        public void run() {
            int top = horizontal_line.getTop();
            scrollview.scrollTo(0, top);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first because both getData and sharesuccess send it to the server.
        ads_id = getIntent().getStringExtra("ads_id");
        context = this;
        // findViewById must run before initView, which sets listeners on the fields bound there.
        findViewById();
        initView();
        // The share helper must exist before getData's reply arrives, because the reply handler
        // resets and configures its platforms.
        shareUtiles = new ShareUtiles(this,
                new ShareUtiles.ShareListenerCallback() {
                    @Override
                    public void shareSuccess(ShareEntity shareEntity,
                                             int platfom) {
                        sharesuccess(platfom);
                    }
                });
        getData();
    }

    // The map SDK is initialised here with the application context because the layout set just
    // after contains a MapView.
    @Override
    public void setRootView() {
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_praisemission_info);
    }

    // Takes no arguments, so it sits beside Activity.findViewById(int) rather than replacing it;
    // it binds every widget to its field and hooks the touch listener onto the root layout.
    @SuppressWarnings("deprecation")
    protected void findViewById() {
        adc_pic = (ImageView) findViewById(R.id.adc_pic);
        horizontal_line = (TextView) findViewById(R.id.horizontal_line);
        rule = (TextView) findViewById(R.id.rule);
        percentage = (TextView) findViewById(R.id.percentage);
        need_persons = (TextView) findViewById(R.id.need_persons);
        valid_date = (TextView) findViewById(R.id.valid_date);
        status_text = (TextView) findViewById(R.id.status_text);
        company = (TextView) findViewById(R.id.company);
        address = (TextView) findViewById(R.id.address);
        share = (Button) findViewById(R.id.share);
        back_popularize = (Button) findViewById(R.id.back_popularize);
        arched_view = (ArchedView) findViewById(R.id.arched_view);
        qrcode_img = (ImageView) findViewById(R.id.qrcode_img);
        preview = (Button) findViewById(R.id.preview);
        no_info = (TextView) findViewById(R.id.no_info);
        voucher_list = (ListView) findViewById(R.id.voucher_list);
        barcode_layout = (RelativeLayout) findViewById(R.id.barcode_layout);
        main = (MissionRelaoutInfo) findViewById(R.id.main);
        main.setListener(new MyOnTmTouchListener());
        mMapView = (MapView) findViewById(R.id.mapView);
        call = (TMAnimReLayout) findViewById(R.id.call);
        refresh_home = (Button) findViewById(R.id.refresh_home);
        scrollview = (OverScrollView) findViewById(R.id.scrollview);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    protected void initView() {
        // 视图控件；
        back_popularize.setOnClickListener(this);
        share.setOnClickListener(this);
        refresh_home.setOnClickListener(this);
        kjBitmap = new KJBitmap();
        // The arc width, gap angle and colours are fixed here; only the ratio changes later, from
        // getData.
        arched_view.setWidth(50);// 圆弧宽度；
        arched_view.setDegreeY(7.2f);
        arched_view.setAngle(60);// 圆弧的空缺角度；
        arched_view.setProgressBgColor(0xffe6e6e6);// 圆弧背景颜色；
        arched_view.setProgressFrontColor(0xffff681d);// 圆弧的 进度条颜色；
        // The second child of the call panel opens the dialer with "tel:" plus the phone read at
        // click time. ACTION_DIAL only prefills the number and does not place the call.
        call.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);

            }
        });

    }

    /**
     * 百度地图显示
     */
    private void setMap(double x, double y) {
        KJLoger.debug("经纬度:  x：" + x + " | y:" + y);
        mBaiduMap = mMapView.getMap();
        // 普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 构建Marker图标
        LatLng point = new LatLng(x, y);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(point).icon(
                bitmap);
        // 改变地图位置；
        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().zoom(16).target(point)
                        .build()));
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                ShareEntity shareEntity = new ShareEntity();
                shareEntity.type = "ads";
                shareEntity.adsId = ads_id;
                shareEntity.title = title;
                shareEntity.msg = text;
                shareEntity.imageurl = imageurl;
                shareEntity.url = url;
                shareUtiles.setShareEntity(shareEntity);
                shareUtiles.showShareDialog();
                break;
            case R.id.back_popularize:
                finish();
                break;
            case R.id.refresh_home:
                getData();
                break;
            default:
                break;
        }
    }

    // Builds {ads_id, uid, token}, DES-encrypts its bytes, Base64-encodes the result and posts it
    // as the single form field "alldata". The reply is expected as {"alldata": Base64 of
    // DES-encrypted JSON} with status and msg. Status 1 fills the screen; any other status only
    // shows msg in a toast.
    public void getData() {
        // Replaced with a new empty map on every load.
        sharlist = new HashMap<>();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ads_id", ads_id);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        RequestParams params = new RequestParams();
        KJLoger.debug("post:ads_id=" + ads_id);
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/ads/adsticket", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // The progress dialog opened here is closed in onFinish, which runs after
                        // both success and failure.
                        showProgressDialog("努力加载中...");
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject datas) {
                        super.onSuccess(statusCode, headers, datas);
                        try {
                            KJLoger.debug("datas" + datas);
                            //要进行解密获取加密数据；
                            if (datas.has("alldata")) {
                                String realContent = datas.getString("alldata");
                                byte[] de = Base64.decode(realContent);
                                realContent = TMStringUtils.DES.decrypt(de);
                                KJLoger.debug("结果:" + realContent);
                                JSONObject object = new JSONObject(realContent);
                                String msg = object.getString("msg");
                                int status = object.getInt("status");
                                if (status == 1) {
                                    ticketlist = new ArrayList<HashMap<String, String>>();
                                    JSONObject data = object.getJSONObject("data");
                                    String ads_pic = data.getString("ads_pic");
                                    kjBitmap.display(adc_pic, ads_pic, 0, 0,
                                            R.drawable.icon_nopic);
                                    // The count is kept as text so the label shows the server's
                                    // value as sent; it is parsed to a float only for the ratio.
                                    String need_personsstr = data.optString("need_persons", "0");
                                    float need = Float.parseFloat(need_personsstr);
                                    float vote = Float.parseFloat(data.optString("vote_nums", "0"));
                                    int is_get = data.optInt("is_get", 0);
                                    need_persons.setText("3.集满" + need_personsstr
                                            + "个赞可获得一下奖品");
                                    // A need of zero would divide by zero, so it is shown as
                                    // complete instead.
                                    if (need == 0) {
                                        percentage.setText("100%");
                                        arched_view.setRatio(1);
                                    } else {
                                        // The ratio is clamped to 0..1 and then truncated for the
                                        // label. For example, 7 votes of 20 give 0.35 and "35%",
                                        // 25 of 20 give 1 and "100%", and 1 of 3 gives "33%".
                                        float sum = vote / need;
                                        if (sum >= 1) sum = 1;
                                        else if (sum <= 0) sum = 0;
                                        KJLoger.debug("进度:" + sum);
                                        percentage.setText((int) (sum * 100) + "%");
                                        arched_view.setRatio(sum);
                                    }
                                    // 分享
                                    JSONObject share_plat = object.getJSONObject(
                                            "data").getJSONObject("share_plat");
                                    // The helper is reset before the flags are applied. Then each
                                    // platform whose flag is not exactly 1 is hidden, and a
                                    // missing key counts as 0, so it is hidden too.
                                    shareUtiles.resetPlats();
                                    int qzone = share_plat.optInt("qzone", 0);
                                    int micromessenger = share_plat.optInt(
                                            "micromessenger", 0);
                                    int circleoffriends = share_plat.optInt(
                                            "circleoffriends", 0);
                                    int webp = share_plat.optInt("webp", 0);
                                    if (qzone != 1) {
                                        shareUtiles.setShowQQSpace(false);
                                    }
                                    if (micromessenger != 1)
                                        shareUtiles.setShowMicroFriends(false);
                                    if (circleoffriends != 1)
                                        shareUtiles.setShowMicroCircle(false);
                                    // The "webp" flag controls the QQ friends entry.
                                    if (webp != 1) shareUtiles.setShowQQFriends(false);
                                    title = data.optString("share_title", "");
                                    text = data.optString("share_msg", "");
                                    imageurl = data.optString("share_pic", "");
                                    url = data.optString("share_url", "");

                                    // 广告预览
                                    preview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent it = new Intent(context, PreviewActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", url);
                                            it.putExtras(bundle);
                                            startActivity(it);
                                        }
                                    });

                                    // Each ticket must have all five string keys. getString throws
                                    // JSONException on a missing key, and the catch below then
                                    // skips everything that follows, including the QR code, map
                                    // and adapter.
                                    JSONArray ticket = data.getJSONArray("ticket");
                                    for (int i = 0; i < ticket.length(); i++) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        JSONObject ject = (JSONObject) ticket.get(i);
                                        map.put("tid", ject.getString("tid"));
                                        map.put("type", ject.getString("type"));
                                        map.put("value", ject.getString("value"));
                                        map.put("freenums",
                                                ject.getString("freenums"));
                                        map.put("desc", ject.getString("desc"));
                                        ticketlist.add(map);
                                    }

                                    JSONObject user_ticket = data
                                            .getJSONObject("user_ticket");
                                    String qrcode = user_ticket
                                            .getString("qrcode");
                                    String valid_dates = user_ticket
                                            .getString("valid_date");
                                    int statuss = user_ticket.optInt("status", 0);

                                    // An is_get of -1 hides the voucher block. Any other value
                                    // shows the QR image, the expiry text and the used/unused
                                    // label.
                                    if (is_get == -1) {
                                        barcode_layout.setVisibility(View.GONE);

                                    } else {
                                        barcode_layout.setVisibility(View.VISIBLE);
                                        // An empty qrcode shows the placeholder instead of
                                        // starting a download.
                                        if (qrcode.equals("")
                                                || qrcode.isEmpty()) {
                                            qrcode_img.setImageResource(R.drawable.icon_nopic);
                                        } else {
                                            kjBitmap.display(qrcode_img, qrcode,
                                                    0, 0, R.drawable.icon_nopic);
                                        }
                                        valid_date.setText("使用凭证:请于" + valid_dates
                                                + "前使用");
                                        // Only a status of -1 is labelled unused; any other value,
                                        // including the default 0 for a missing key, is labelled
                                        // used.
                                        status_text.setText(statuss == -1 ? "未使用"
                                                : "已使用");
                                    }
                                    // 地图地址显示；
                                    JSONObject customer = data
                                            .getJSONObject("customer");
                                    phone = customer.getString("contact_tel");
                                    String companystr = customer.getString("company");
                                    String addressstr = customer.getString("address");
                                    location = customer.getString("location");
                                    company.setText(companystr);
                                    address.setText(addressstr);
                                    // The map falls back to 0,0 when location is empty or has no
                                    // comma; otherwise the text before the first comma is latitude
                                    // and the text after it is longitude.
                                    double x = 0;
                                    double y = 0;
                                    if (!"".equals(location) && location.contains(",")) {
                                        String[] split = location.split(",");
                                        x = Double.valueOf(split[0]);
                                        y = Double.valueOf(split[1]);
                                    }
                                    setMap(x, y);

                                    // 对ListView的初始化显示；
                                    adapter = new VoucherListAdapter(PraiseMissionInfoActivity.this,
                                            ticketlist, is_get, callback, runnable);
                                    voucher_list.setAdapter(adapter);
                                } else {
                                    showToast(msg);
                                }
                            }
                        } catch (JSONException e) {
                            KJLoger.exception(e);
                        } catch (IOException e) {
                            KJLoger.exception(e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        // Any HTTP or network failure shows this toast and logs the status code
                        // and error body.
                        showToast("连接失败，请检查网络或重试!");
                        KJLoger.debug("JSONObject errorResponse",
                                "errorResponse=" + errorResponse + ",statusCode="
                                        + statusCode);
                    }

                    @Override
                    public void onFinish() {
                        closeProgressDialog();
                    }

                });
    }

    // Lets the voucher list ask for a full reload of this screen, for example after it changes a
    // voucher on the server.
    VoucherListAdapter.Callback callback = new VoucherListAdapter.Callback() {
        @Override
        public void click() {
            // 对数据进行新的刷新
            getData();
        }
    };

    // Inflates one share_item_01 cell, with imgId as the icon background and msg as its label, and
    // returns it without a parent.
    public View getShareItem(ViewGroup.MarginLayoutParams params,
                             int imgId, String msg) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.share_item_01, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.share_item_img);
        imageView.setBackgroundResource(imgId);
        TextView textView = (TextView) layout.findViewById(R.id.share_item_txt);
        textView.setText(msg);
        return layout;
    }

    /**
     * 分享成功回调
     */
    private void sharesuccess(int channel) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ads_id", ads_id);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("channel", channel);
            jsonObj.put("phone_type", "android");
            jsonObj.put("version", SystemTool.getAppVersionName(aty));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = new RequestParams();
        KJLoger.debug("ads_id=" + ads_id + ",channel=" + channel);
        params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.example/ads/sharesuccess", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showProgressDialog("分享中...");
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject datas) {
                        super.onSuccess(statusCode, headers, datas);
                        try {
                            KJLoger.debug("datas" + datas);
                            //要进行解密获取加密数据；
                            if (datas.has("alldata")) {
                                String realContent = datas.getString("alldata");
                                KJLoger.debug("" + realContent);
                                byte[] de = Base64.decode(realContent);
                                realContent = TMStringUtils.DES.decrypt(de);
                                JSONObject object = new JSONObject(realContent);
                                int status = object.getInt("status");
                                if (status == 1) {
                                    showToast(context, "分享成功！", Toast.LENGTH_LONG);
                                } else {
                                    String msg = object.getString("msg");
                                    showToast(context, msg, Toast.LENGTH_LONG);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        showToast(context, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                        Log.i("JSONObject errorResponse", "errorResponse="
                                + errorResponse + ",statusCode=" + statusCode);
                    }

                    @Override
                    public void onFinish() {
                        closeProgressDialog();
                    }

                });
    }

    // The MapView has to receive the activity's destroy, resume and pause calls, so each override
    // forwards them after the super call.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    // On any touch inside the root layout, if the call panel is showing, it calls setAction(false)
    // and then runs the panel's animation. If the panel is not showing, the touch is ignored.
    private class MyOnTmTouchListener implements MissionRelaoutInfo.OnTmTouchListener {
        @Override
        public void hand(View view, MotionEvent event) {
            if (call.isShow()) {
                call.setAction(false);
                call.handleAnim();
            }
        }
    }
}

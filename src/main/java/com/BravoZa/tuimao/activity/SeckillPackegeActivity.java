/*
 * Shows one seckill red packet with its remaining count, amount, area, rules, the invites the user
 * still needs and a countdown, and lets the user try to grab it. onResume fetches the details
 * (1113) every time the screen returns and clears the shared CountdownView stop flag, which
 * onPause sets again. The status in the details reply is kept in the field and decides what the
 * button does: 1 sends the grab request (1116), while 2 and 3 open SeckillGetList. The grab reply
 * may open SeckillGetList, ask for invites, or ask for location. The location path posts the
 * province and city to the user-info endpoint and saves the returned province in preferences.
 */
package com.BravoZa.tuimao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.fragment.HomeFragment;
import com.BravoZa.tuimao.utils.LocationUitls;
import com.BravoZa.tuimao.utils.ShowLoginDialog;
import com.BravoZa.tuimao.widget.CountdownView;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

//秒杀进入页面，获取参数
public class SeckillPackegeActivity extends BaseActivity {
    PullToRefreshScrollView mPullToRefreshView;
    AlertDialog dialog1;
    private Context context;
    private String pid;
    private TextView residue_value;//剩余个数
    private TextView price_value;//红包金额
    private TextView area_value;//参与地区
    private TextView rule_value;//活动规则
    private TextView number;//数量
    private TextView now;
    private Intent intent;
    private Button click;
    CountdownView countdown;
    /**
     * Set from each details reply; it stays 0 until the first reply arrives, and in that state the
     * click button does nothing.
     */
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // pid from the intent is sent with the details and grab requests and passed on to
        // SeckillGetList.
        pid = getIntent().getStringExtra("pid");
        // No request is sent here; onResume runs after onCreate and does the first fetch.
        initView();
    }


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_seckill_packege);

        residue_value = (TextView) findViewById(R.id.residue_value);
        price_value = (TextView) findViewById(R.id.price_value);
        area_value = (TextView) findViewById(R.id.area_value);
        rule_value = (TextView) findViewById(R.id.rule_value);
        number = (TextView) findViewById(R.id.number);
        now = (TextView) findViewById(R.id.now);
        mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);
        countdown = (CountdownView) findViewById(R.id.countdown);
        click = (Button) findViewById(R.id.click);
    }

    private void initView() {
        now.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断是否登录
                if (isLogin()) {
                    intent = new Intent(context, PopularizeActivity.class);
                    startActivity(intent);
                }
            }
        });
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The countdown is stopped before refetching, because the details reply calls init
                // and startTiming on it again.
                countdown.stopTiming();
                setLastUpdateTime();
                getInfo();
                // The refresh animation ends at once, without waiting for the reply to getInfo.
                mPullToRefreshView.onRefreshComplete();
            }

        });
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullToRefreshView.setLastUpdatedLabel("最后更新时间:" + text);
    }

    private String formatDateTime(long time) {
        // A time of 0 gives an empty label; any other value is formatted as local year-month-day
        // hour:minute.
        if (0 == time) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.back_answer:
                // If a MainActivity is still on the KJActivityStack, back just finishes; otherwise
                // skipActivity opens MainActivity, so leaving this screen lands on the main
                // screen.
                if (KJActivityStack.create().findActivity(MainActivity.class) != null) {
                    finish();
                } else {
                    skipActivity(aty, MainActivity.class);
                }
                break;
            case R.id.click:
                // Values follow the last details reply: 1 grabs, 2 and 3 go to the list, and any
                // other value (including 0 before a reply) does nothing.
                switch (status) {
                    case 1:
                        openHongbao();
                        break;
                    case 2:
                        startActivity();
                        break;
                    case 3:
                        startActivity();
                        break;
                    default:
                        break;
                }

                break;
        }
    }

    /**
     * This no-argument overload opens SeckillGetList in type 4 mode for this pid and finishes this
     * screen.
     */
    private void startActivity() {
        intent = new Intent(context, SeckillGetList.class);
        intent.putExtra("pid", pid);
        intent.putExtra("type", 4);
        startActivity(intent);
        finish();
    }

    /*
     * 调用网络
     */

    private void getInfo() {
        // uid token pid
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("pid", pid);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // Code 1113 is routed by this activity's own onHttpSuccess to doHttpGetInfoCallback,
        // separate from SeckillGetList's use of the same number.
        httpPost(jsonObj, "https://api.app.example/ads/SpikeRedPackets",
                1113);
    }

    private void openHongbao() { // 拆红包
        // uid token pid
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("pid", pid);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, "https://api.app.example/ads/GrabRedPackets", 1116);
    }


    public void setArea(String province, String city) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("edit", 1);
            jsonObj.put("province_name", province);
            jsonObj.put("city_name", city);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // edit 1 is sent with the province and city; the reply, tagged Constans.UPDATE_USER_INFO,
        // goes to setAreaOperation.
        httpPost(jsonObj, "https://api.app.example/user/userinfo", Constans.UPDATE_USER_INFO);
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        switch (httpCode) {
            case Constans.UPDATE_USER_INFO:
                setAreaOperation(response);
                break;
            case 1113:
                doHttpGetInfoCallback(response);
                break;
            case 1116:
                doHttpOpenHongbaoCallback(response);
                break;
        }
    }

    private void getJsonData(JSONObject obect) {

        // m and k become the start and end of the rule text, n is the invite target, x is the
        // remaining invite count, and starttime drives the countdown.
        JSONObject data = obect.optJSONObject("data");
        String money = data.optString("money");
        String count = data.optString("count");
        String ares = data.optString("ares");
        String begin = data.optString("m");
        String end = data.optString("k");
        String num = data.optString("n");
        String x = data.optString("x");
        String starttime = data.optString("starttime");
        String endtime = data.optString("endtime");
        // The countdown value is starttime minus the adjusted current time in seconds, where local
        // seconds are reduced by HomeFragment.mistake. Example: starttime 1000, local 900 and
        // mistake 0 give 100. If starttime is not numeric, setTime returns 0.
        long countMills = setTime(starttime, System.currentTimeMillis() / 1000 - HomeFragment.mistake + "");

        // init, the listener and startTiming are applied again on every details reply, which is
        // why the refresh stops timing first.
        countdown.init(context, R.layout.widget_countdown_view_2);
        countdown.setCountMills(countMills);
        countdown.setTimingListener(new CountdownView.TimingListener() {

            @Override
            public void timingComplete(View timingView) {
                KJLoger.log("syso", "========结束了==========");
            }

            @Override
            public void timingBefore(View timingView) {
            }
        });
        countdown.startTiming();

        residue_value.setText(count);
        price_value.setText(money);
        area_value.setText(ares);
        rule_value.setText(Html.fromHtml("在<font color=#ff681d>" + begin + "</font>"
                + "至<font color=#ff681d>" + end + "</font>"
                + "内,邀请好友达到<font color=#ff681d>" + num + "</font> 个,则可以获得抽奖该秒杀红包的机会,每人仅限一次"));
        now.setText(Html.fromHtml("该秒杀红包." + "<font color=#ff681d>现在就去邀请>></font>"));
        // x of 0 means no more invites are needed, so the invite link is hidden; otherwise x is
        // shown as the number of friends still to invite.
        if (Integer.parseInt(x) == 0) {
            number.setText("恭喜你，邀请人数已经达到标准~");
            now.setVisibility(View.GONE);
        } else {
            number.setText(Html.fromHtml("还需邀请<font color=#ff681d>" + x + "</font>" + "名好友,则可以抽取"));
        }
    }

    private void doHttpGetInfoCallback(JSONObject obect) {
        String msg = obect.optString("msg", "");
        // Kept in the field so myClick can choose the button's action later.
        status = obect.optInt("status");
        if (status == 1) {
            getJsonData(obect);

        } else if (status == 2) {
            showToast(msg);
            getJsonData(obect);
            click.setText("查看详情");

        } else if (status == 3) {
            showToast(msg);
            getJsonData(obect);
            click.setText("查看详情");

        } else if (status == 4) {
            showToast(msg);

        } else if (status == -2) {
            showToast(msg);

        } else if (status == -3) {
            showToast(msg);
            showLoginDialog();
        }
    }

    private void doHttpOpenHongbaoCallback(JSONObject object) {
        int status = object.optInt("status");
        String msg = object.optString("msg", "");
        // Status 1 opens the list with isfirst true, so its mask shows once; 2 and 3 open it
        // through the overload without that flag; 8 asks for location; -4 asks for invites; -3
        // asks for login.
        if (status == 1) {
            showToast(msg);
            Intent intent = new Intent(context, SeckillGetList.class);
            intent.putExtra("pid", pid);
            intent.putExtra("isfirst", true);
            intent.putExtra("type", 4);
            startActivity(intent);
            finish();
        } else if (status == 2) {
            startActivity();
        } else if (status == 3) {
            startActivity();
        } else if (status == 8) {
            locationAlertDialog(msg);
        } else if (status == -4) {
            inviteAlertDialog(msg);
        } else if (status == -3) {
            showToast(msg);
            ShowLoginDialog.showLoginDialog(this);
        } else {
            showToast(msg);
        }
    }

    private void inviteAlertDialog(String msgContent) {
        // The dialog is shown first and its window is then given custom_dialog; both buttons
        // dismiss it through the dialog1 field, which the next dialog built here overwrites.
        dialog1 = new AlertDialog.Builder(aty).create();
        dialog1.show();
        View view = LayoutInflater.from(context).inflate(
                R.layout.custom_dialog, null);
        dialog1.getWindow().setContentView(view);
        TextView msg = (TextView) view.findViewById(R.id.editext);
        TextView set = (TextView) view.findViewById(R.id.login);
        msg.setText(msgContent);
        set.setText("现在邀请");
        dialog1.getWindow().findViewById(R.id.login)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        startActivity(new Intent(context, PopularizeActivity.class));
                        dialog1.dismiss();
                    }
                });
        dialog1.getWindow().findViewById(R.id.quxiao)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog1.dismiss();
                    }
                });
    }

    private void locationAlertDialog(String msgContent) {
        // Uses the same layout as the invite dialog, but its confirm button runs location() before
        // dismissing.
        dialog1 = new AlertDialog.Builder(aty).create();
        dialog1.show();
        View view = LayoutInflater.from(context).inflate(
                R.layout.custom_dialog, null);
        dialog1.getWindow().setContentView(view);
        TextView msg = (TextView) view.findViewById(R.id.editext);
        TextView set = (TextView) view.findViewById(R.id.login);
        msg.setText(msgContent);
        set.setText("定位");
        dialog1.getWindow().findViewById(R.id.login)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        location();
                        dialog1.dismiss();
                    }
                });
        dialog1.getWindow().findViewById(R.id.quxiao)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog1.dismiss();
                    }
                });
    }


    /*
     * 回调
     */

    public Handler locationHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the location text from LocationUitls. The failure text shows a
            // toast, and a result containing "-" is split into province (before) and city (after)
            // for setArea; any other result is only logged.
            String result = (String) msg.obj;
            if ("定位失败".equals(result)) {
                showToast("定位失败");
            } else {
                KJLoger.debug("定位结果:" + result);
                if (result.contains("-")) {
                    String[] parts = result.split("-");
                    // 省

                    String province = "-";
                    if (parts[0] == null) {
                        province = "-";
                    } else {
                        province = parts[0];
                    }
                    // 市
                    String city = "-";
                    if (parts[1] == null) {
                        city = "-";
                    } else {
                        city = parts[1];
                    }
                    setArea(province, city);
                }
            }
        }
    };

    public void location() {
        // The result comes back on locationHandle, which passes it on to setArea.
        showProgressDialog("定位中...");
        LocationUitls location = new LocationUitls();
        location.location(aty, locationHandle);
    }

    private void setAreaOperation(JSONObject response) {
        try {
            // Status is read with optInt first, so the getInt below reads a key already known to
            // be present.
            if (response.optInt("status", 0) == 1) {
                KJLoger.debug("定位结果：" + response);
                int status = response.getInt("status");
                KJLoger.debug("状态:" + status);
                if (status == 1) {
                    JSONObject userinfo = response.optJSONObject("data")
                            .optJSONObject("userinfo");
                    String is_location = userinfo
                            .optString("provincename");
                    showToast("定位成功！");
                    // Saves userinfo.provincename under is_location in the tuimao preferences.
                    PreferenceHelper.write(aty, "tuimao",
                            "is_location", is_location);
                } else {
                    String msg = response.optString("msg", "");
                    showToast(msg);
                }
            } else if (response.optInt("status", 0) == -3) {
                showToast(response.optString("msg"));
                ShowLoginDialog.showLoginDialog(this);
            }
        } catch (JSONException e) {
            KJLoger.exception(e);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }


    private long setTime(String time, String now) {
        long cl = 0;
        try {
            // Both strings are parsed as longs and subtracted; if either fails to parse, the
            // exception is logged and 0 is returned, so the countdown starts from zero.
            cl = Long.parseLong(time) - Long.parseLong(now);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        return cl;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isCloseAllThread is a static CountdownView flag; clearing it before getInfo restarts
        // timing lets the countdown run again, and onPause sets it while the screen is hidden.
        CountdownView.isCloseAllThread = false;
        // Fetching here refreshes the details each time the screen returns to the front, for
        // example after PopularizeActivity.
        getInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CountdownView.isCloseAllThread = true;
    }

}

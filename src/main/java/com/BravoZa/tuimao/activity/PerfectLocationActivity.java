/*
 * Finds the user's province and city and forwards them to PerfectBirthdayActivity. Tapping the
 * text or the image starts a LocationUitls lookup. The lookup reports back through locationHandle
 * with a string: either "定位失败" or a hyphen-joined province and city. The handler splits that
 * string into the province and city fields. "Next" needs a province. Skipping asks for
 * confirmation in a dialog, while the back key goes straight to MainActivity with the same "judge"
 * extra.
 */
package com.BravoZa.tuimao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.LocationUitls;

/**
 * 完善资料
 */
public class PerfectLocationActivity extends BaseActivity implements View.OnClickListener{

    private Button next;
    private Button skip;
    private TextView text;
    private ImageView img;
    /**
     * Created on the first locate tap and reused for later tries.
     */
    LocationUitls location;
    Intent intent;
    String province;
    String city;
    AlertDialog dialog;
    @Override
    public void setRootView() {
        setContentView(R.layout.perfect_location);
        next = (Button) findViewById(R.id.next);
        skip = (Button) findViewById(R.id.skip);
        text = (TextView) findViewById(R.id.text);
        img = (ImageView) findViewById(R.id.img);
    }

    @Override
    public void initData() {
        super.initData();
        skip.setOnClickListener(this);
        next.setOnClickListener(this);
        text.setOnClickListener(this);
        img.setOnClickListener(this);
    }
    /**
     * msg.obj must be a String. The literal "定位失败" means failure, and any other value counts as
     * success.
     */
    public Handler locationHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //这是在主线程中做处理，所以可以通过msg的what或者一些flag进行一些操作
            closeProgressDialog();
            String str = (String) msg.obj;
            if("定位失败".equals(str)){
                showToast("定位失败");
            }else{
                showToast("定位成功!");
                // Success without a hyphen still shows the success toast but leaves province and
                // city unchanged, so "next" stays blocked if they were never set.
                if(str.contains("-")){//判断地址信息是否正确
                    String[] strArr = str.split("-");
                    // "A-B" gives province "A" and city "B". "A-" splits to one element because
                    // trailing empty strings are dropped, so city becomes "-".
                    province = strArr[0] == null ? "-" : strArr[0];
                    city = strArr.length < 2 ? "-" : strArr[1];
                    //如果省跟城市一样就只显示省
                    if (province.equals(city)) {
                        text.setText(province);
                    } else {
                        text.setText(province + "-" + city);
                    }
                }
            }
        };
    };
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text:
                // The progress dialog is closed only by locationHandle, whichever result it
                // receives.
                showProgressDialog("定位中...");
                if (location == null) {
                    location = new LocationUitls();
                }
                location.location(this, locationHandle);
                break;
            case R.id.skip:
                setdialog();
                break;
            case R.id.img:
                showProgressDialog("定位中...");
                if (location == null) {
                    location = new LocationUitls();
                }
                location.location(this, locationHandle);
                break;
            case R.id.next:
                // Only province is checked; city is set in the same handler branch, so the two are
                // filled together.
                if(province != null  && province.length() != 0 ){
                    intent = new Intent(this, PerfectBirthdayActivity.class);
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
                    startActivity(intent);
                }else{
                    showToast("请先定位才可点击下一步");
                }
                break;
        }
        
    }
    
    //完善资料时跳过会有提示跳过
    public void setdialog(){
        // The dialog is shown first, and only then is its window given the custom layout. The
        // buttons are looked up in that layout through the window.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.custom_dialog);
        TextView text = (TextView) dialog.getWindow().findViewById(R.id.editext);
        text.setText("完善资料您将获得5元奖励，是否跳过？");
        Button confrim = (Button) dialog.getWindow().findViewById(R.id.login);
        confrim.setText("确定");
        confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Confirming the skip opens MainActivity with "judge" set to 3, the same as the
                // back key; this activity is not finished.
                intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("judge", 3);
                startActivity(intent);
            }
        });
        dialog.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish never runs and MainActivity
        // is opened without the skip dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("judge", 3);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}

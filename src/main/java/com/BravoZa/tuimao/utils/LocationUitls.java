/*
 * Gets a province-city address once from the Baidu location client and hands it to a caller's
 * Handler. location stores the context and handler, builds the client, applies the options in
 * InitLocation, then registers the listener and starts the client. Each fix reaches sendBroadCast
 * through MyLocationListener. A good fix stops the client and sends the address, while a failed
 * one only shows a toast and leaves the client running.
 */
package com.BravoZa.tuimao.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.BravoZa.tuimao.widget.oversroll.ProgressDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * <地理位置>
 * 
 */
public class LocationUitls {

	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	private String tempcoor = "gcj02";
	private LocationClient mLocationClient;
	private MyLocationListener myLocationListener;

	Context context;
	ProgressDialog locationDialog;
	Handler locationHandle;

	/**
	 * 
	 * @param context
	 * @param handler
	 */
	public void location(Context context, Handler handler) {
		this.context = context;
		locationHandle = handler;
		// 定位初始化
		mLocationClient = new LocationClient(context.getApplicationContext());
		myLocationListener = new MyLocationListener();
		InitLocation();
		mLocationClient.registerLocationListener(myLocationListener);
		mLocationClient.start();
	}

	/*
	 * 设置定位参数
	 */
	public void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回定位结果的坐标系
		// With a one-second scan span, a failed fix is retried every second until one succeeds.
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);// 设置当gps有效时输出GPS结果
		option.setIgnoreKillProcess(true);// 设置在stop的时候不杀死定位进程
		mLocationClient.setLocOption(option);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		public void onReceiveLocation(final BDLocation location) {
			// A missing province also counts as a failure, so a fix that has coordinates but no
			// address is never sent.
			if (location == null || location.getProvince() == null) {
				sendBroadCast("定位失败");
			} else {
				sendBroadCast(location.getProvince() + "-" + location.getCity());
			}
		}
	}

	/**
	 * 获取定位信息后通过Handler发送
	 */
	public void sendBroadCast(String address) {
		KJLoger.debug("address:" + address);
		// The failure text works as a marker; a real result always holds a "-" and so can never
		// match it.
		if (!"定位失败".equals(address)) {
			mLocationClient.unRegisterLocationListener(myLocationListener);
			mLocationClient.stop();
			// The address travels as msg.obj, and what stays at its default.
			Message msg = locationHandle.obtainMessage();
			msg.obj = address;
			locationHandle.sendMessage(msg);
		} else {
			Toast.makeText(context, "定位失败!", Toast.LENGTH_LONG).show();
		}

	}
}

/*
 * Runs an hours, minutes and seconds countdown and shows it in three TextViews. setTime turns two
 * second-based timestamps into the starting hour, minute and second fields. The thread held in
 * times then takes one second off those fields each second and sends a message to timeHandler.
 * timeHandler writes the fields to the views, so setTime must run before that thread starts. stop
 * ends the loop.
 */
package com.BravoZa.tuimao.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * <倒计时器>
 * 
 */
public class CountDownUtils {
	private long mHour = 0;
	private long mMin = 0;
	private long mSecond = 0;
	private boolean isRun = true;
	TextView hour, minute, second;

	/**
	 * 设置倒计时时间
	 */
	public void setTime(String start, String end, TextView hour,
			TextView minute, TextView second) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String startTime = TimeCycle(start);
		String stopTime = TimeCycle(end);
		long timeinterval = 0;
		try {
			// A stop time earlier than the start is clamped to 0. For example, a gap of 3,725,000
			// ms splits into 1 hour, 2 minutes (125,000 / 60,000) and 5 seconds (5,000 / 1,000).
			timeinterval = Math.max(0, sdf.parse(stopTime).getTime()
					- sdf.parse(startTime).getTime());
		} catch (ParseException e) {
			KJLoger.exception(e);
		}
		KJLoger.debug("时间差:" + timeinterval);
		int nh = 1000 * 60 * 60;// 一小时的毫秒数
		int nm = 1000 * 60;// 一分钟的毫秒数
		int ns = 1000;// 一秒钟的毫秒数
		mHour = timeinterval / nh;
		mMin = (timeinterval % nh) / nm;
		mSecond = (timeinterval % nh % nm) / ns;

	}

	/**
	 * 倒计时减少一秒
	 * 
	 */
	private void computeTime() {
		// Borrows from the next larger unit when a field goes below zero; for example, 1:00:00
		// becomes 0:59:59.
		mSecond--;
		if (mSecond < 0) {
			mMin--;
			mSecond = 59;
			if (mMin < 0) {
				mMin = 59;
				mHour--;
			}
		}
	}

	/**
	 * 线程时间轮循
	 */
	Thread times = new Thread() {
		public void run() {
			while (isRun) {
				// The check comes before the sleep, so a zero interval ends the loop without
				// sending any update.
				if (mHour == 0 && mMin == 0 && mSecond == 0) {
					isRun = false;
					break;
				}
				try {
					// stop() interrupts this sleep; the exception is logged, and the loop then
					// sees isRun false and exits.
					Thread.sleep(1000);
					computeTime();
					Message message = Message.obtain();
					message.what = 1;
					timeHandler.sendMessage(message);
				} catch (Exception e) {
					KJLoger.exception(e);
				}
			}
		}
	};

	/**
	 * 停止倒计时
	 */
	public void stop() {
		isRun = false;
		times.interrupt();
	}

	/**
	 * 更新UI轮循
	 */
	private Handler timeHandler = new Handler() {
		// Runs on the thread whose Looper this Handler was bound to when it was created, which
		// lets it touch the views that the counting thread cannot.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				hour.setText(String.valueOf(mHour));
				minute.setText(String.valueOf(mMin));
				second.setText(String.valueOf(mSecond));
			}
		}
	};

	/**
	 * 将时间戳转换为时间
	 */
	public static String TimeCycle(String timeStamp) {
		// The input is read as seconds since the epoch and scaled to milliseconds; a non-numeric
		// string throws NumberFormatException.
		Date date = new Date(Long.valueOf(timeStamp) * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
}

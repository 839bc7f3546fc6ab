/*
 * Holds only a static clock offset shared across the app.
 */
package com.BravoZa.tuimao.fragment;

/**
 * 首页的共享状态：本地时间与服务器时间之差(秒)，倒计时用 System.currentTimeMillis() / 1000 - mistake
 * 换算成服务器时间，由任务列表返回的 now 设置；没有取到服务器时间前为0。
 */
public class HomeFragment {

	public static long mistake = 0;

}

/*
 * Plays the frame animation from R.anim.loading_animation in a given ImageView, looping until
 * close is called. The constructor loads it, and start and close drive that same drawable.
 */
package com.BravoZa.tuimao.utils;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.BravoZa.tuimao.R;

/**
 * <加载动画>
 * 
 */
public class DisnetUtils {
	private AnimationDrawable animationDrawable = null;

	/**
	 * 寻找动画效果
	 */
	public DisnetUtils(ImageView img) {
		img.setImageResource(R.anim.loading_animation);
		animationDrawable = (AnimationDrawable) img.getDrawable();
		// 设置是否循环播放，false无限循环
		if (animationDrawable != null)
			animationDrawable.setOneShot(false);
	}

	/**
	 * 开启动画效果
	 */
	public void start() {
		animationDrawable.start();
	}

	/**
	 * 关闭则停止动画效果
	 * 
	 */
	public void close() {
		animationDrawable.stop();
	}
}

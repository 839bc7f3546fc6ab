/*
 * Lets the user share an invite built from intent extras to one of several social platforms
 * through ShareSDK, and reports the outcome with a toast. onCreate initialises the SDK and stores
 * the extras in fields, so it must run before any click reaches myclick. Each share button in
 * myclick builds that platform's share parameters from those fields, attaches the common listener
 * and starts the share. The listener turns each result into a message code for mHandler, which
 * shows the matching toast through the single static Toast.
 */
package com.BravoZa.tuimao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import java.util.HashMap;

public class InviteActivity extends Activity{
	private Context context;
	/**
	 * Filled once in onCreate; a missing extra leaves its field null, and string concatenation
	 * then puts the text "null" into the shared message.
	 */
	String title,sharecode,shareurl,imageurl,sharetitle;
	/**
	 * Each share branch reassigns its own field on every click, so a field holds only the platform
	 * fetched most recently.
	 */
	Platform weibo,qzone,weixinfriend,weixinpengyou,qq,renren,wangyi,douban,tengxunweibo,yixin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		// Initialises the SDK before myclick makes any getPlatform call.
		ShareSDK.initSDK(this);
		// Each line reads the extras again; the launching intent must carry an extras bundle.
		title = this.getIntent().getExtras().getString("title");
		sharecode = this.getIntent().getExtras().getString("sharecode");
		shareurl = this.getIntent().getExtras().getString("shareurl");
		imageurl = this.getIntent().getExtras().getString("imageurl");
		sharetitle = this.getIntent().getExtras().getString("sharetitle");
	}

	/**
	 * Chooses the action by the clicked view's id; an id not listed falls through the switch and
	 * does nothing.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_invite:
			this.finish();
			break;
		case R.id.sina_share://定义新浪微博分享
			 weibo = ShareSDK.getPlatform(SinaWeibo.NAME); 
			    SinaWeibo.ShareParams sp1 = new SinaWeibo.ShareParams();  
			    // With sharetitle "T", sharecode "C" and shareurl "U", the post reads T,邀请码：C(来自
			    // @示例应用官方 )，下载地址：U, so every value sits in one text field.
			    sp1.setText(sharetitle+","+"邀请码："+sharecode+"(来自 @示例应用官方 )"+"，下载地址："+shareurl); 
			    sp1.setImageUrl(imageurl);
			    // Follows the fixed account id on this platform before the share call.
			    weibo.followFriend("1000000001");
			   weibo.SSOSetting(true);
			    weibo.setPlatformActionListener(listener); 
			    weibo.share(sp1); 
			    System.out.println("weivo===="+sp1);
			break;
		case R.id.qzone_share://QQ空间
			showToast(InviteActivity.this, "正在启动QQ空间...", Toast.LENGTH_LONG);
			qzone = ShareSDK.getPlatform(context, QZone.NAME);
			QZone.ShareParams sh2 = new QZone.ShareParams();
			sh2.setTitle(sharetitle+"," + "邀请码：" + sharecode);
			sh2.setTitleUrl(shareurl);
			sh2.setImageUrl(imageurl);
			// The title uses sharetitle but the body uses title, so the two can differ.
			sh2.setText(title + "," + "邀请码：" + sharecode);
			sh2.setUrl(shareurl);
			sh2.setSite("示例应用");
			qzone.setPlatformActionListener(listener);
			qzone.share(sh2);
			break;
		case R.id.wechat_share://微信好友
			showToast(InviteActivity.this, "正在启动微信...", Toast.LENGTH_LONG);
			 WechatHelper.ShareParams share = new WechatFavorite.ShareParams(); 
	            // With the webpage share type, the URL set below is the link that the shared item
	            // opens.
	            share.setShareType(Platform.SHARE_WEBPAGE);  
	            share.setTitle(sharetitle+ "," + "邀请码：" + sharecode);  
	            share.setText(title + "," + "邀请码：" + sharecode);  
	            share.setImageUrl(imageurl);  
	            share.setUrl(shareurl);  
	            Log.i("ysnaho", "sp=" + share);
			weixinfriend = ShareSDK.getPlatform(context, Wechat.NAME);
			weixinfriend.setPlatformActionListener(listener);
			weixinfriend.share(share);
			break;
		case R.id.wechatquan_share://微信朋友圈
			showToast(InviteActivity.this, "正在启动微信...", Toast.LENGTH_LONG);
			// Fills the same title, text, image and URL as the WeChat friends branch, but sends
			// them to the Moments platform.
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(sharetitle+"," + "邀请码：" + sharecode);
			sp.setText(title + "," + "邀请码：" + sharecode);
			sp.setImageUrl(imageurl);
			sp.setUrl(shareurl);
			Log.i("ysnaho", "sp=" + sp);
			weixinpengyou = ShareSDK.getPlatform(context,
					WechatMoments.NAME);
			weixinpengyou.setPlatformActionListener(listener);
			weixinpengyou.share(sp);
			break;
		case R.id.qq_share://QQ
			showToast(InviteActivity.this, "正在启动QQ...", Toast.LENGTH_LONG);
			qq = ShareSDK.getPlatform(context, QQ.NAME);
			QQ.ShareParams sha = new QQ.ShareParams();
			sha.setTitle(sharetitle+"," + "邀请码：" + sharecode);
			sha.setTitleUrl(shareurl);
			sha.setImageUrl(imageurl);
			sha.setText(title + "," + "邀请码：" + sharecode);
			// No setUrl call here; shareurl is passed only as the title link.
			sha.setSite("示例应用");
			
			qq.setPlatformActionListener(listener);
			qq.share(sha);
			break;
		case R.id.renern_share://人人网
			renren = ShareSDK.getPlatform(context, Renren.NAME);
				// Sets only a title, with no body text, unlike the other branches.
				Renren.ShareParams she = new Renren.ShareParams();
				she.setTitleUrl(shareurl); 
				she.setImageUrl(imageurl);
				she.setTitle(sharetitle+","+"邀请码："+sharecode);
				she.setSite("示例应用");
				renren.setPlatformActionListener(listener); 
				renren.share(she);
			break;
		case R.id.douban_share://豆瓣
			douban = ShareSDK.getPlatform(context, Douban.NAME);
			Douban.ShareParams shp = new Douban.ShareParams();
			shp.setTitleUrl(shareurl); 
			shp.setImageUrl(imageurl); 
			shp.setTitle(sharetitle+","+"邀请码："+sharecode);
			shp.setText(title+","+"邀请码："+sharecode);
			Log.i("11111","sh"+shp);
			shp.setSite("示例应用");
			douban.setPlatformActionListener(listener); 
			douban.share(shp); 
			break;
		
		case R.id.tencentweibo_share://腾讯微博
			// The parameters are built before the platform is fetched; the order has no effect
			// because both come together only at share().
			TencentWeibo.ShareParams sh = new TencentWeibo.ShareParams();
			tengxunweibo = ShareSDK.getPlatform(context,
					TencentWeibo.NAME);
			sh.setTitle(sharetitle+"," + "邀请码：" + sharecode);
			sh.setText(title + "," + "邀请码：" + sharecode);
			sh.setImageUrl(imageurl);
			sh.setUrl(shareurl);
			// Follows the named user before sharing, as the Sina Weibo branch does.
			tengxunweibo.followFriend("example_user");

			tengxunweibo.setPlatformActionListener(listener);
			tengxunweibo.share(sh);

			break;
		}
	}// 回调信息，可以在这里获取详细的分享列表的信息
	/**
	 * Every platform uses this one listener; each callback only posts a code, so the toast is
	 * shown in mHandler and not in the callback itself.
	 */
	PlatformActionListener listener = new PlatformActionListener() {
		public void onError(Platform platform, int action, Throwable arg2) {
			System.out.println("==========onError================");
			Message msg = new Message();
			// Codes match the cases in mHandler: -1 for error, 1 for complete, 0 for cancel.
			msg.what = -1;
			mHandler.sendMessage(msg);
		}

		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			System.out.println("==========onComplete================");
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}

		public void onCancel(Platform platform, int action) {
			System.out.println("==========onCancel================");
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * A single shared Toast is reused so that a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private static Toast mToast = null;
	/**
	 * The first call creates the Toast with the context it is given; later calls keep that Toast
	 * and change only its text and duration, so the context they pass is not used.
	 */
	public static void showToast(Context mContext, String info, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, info, duration);
		} else {
			mToast.setText(info);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	/**
	 * Created without an explicit Looper, so it is bound to the thread that builds the activity
	 * (the main thread), and handleMessage runs there; a code other than -1, 0 or 1 shows no
	 * toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				showToast(InviteActivity.this, "操作失败", Toast.LENGTH_LONG);
				break;
			case 0:
				showToast(InviteActivity.this, "取消分享", Toast.LENGTH_LONG);
				break;
			case 1:
				showToast(InviteActivity.this, "分享成功！", Toast.LENGTH_LONG);
				break;
			}
		}
	};
}

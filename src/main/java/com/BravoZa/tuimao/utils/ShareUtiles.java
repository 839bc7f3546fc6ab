/*
 * Shows a bottom share sheet with WeChat Moments, WeChat friend, QQ and QZone entries and shares a
 * ShareEntity through ShareSDK. The caller sets platform flags, the share type and the entity,
 * then calls showShareDialog, which builds the dialog on the first call and only re-shows it
 * afterwards. Each entry's click handler reads the current shareEntity and WXshareType, records a
 * channel code and hands the platform the shared listener. That listener reports success to the
 * ShareListenerCallback with the entity and the channel of the last click. When an
 * OnShareItemClick is set, the two WeChat entries defer the share to a callback registered on
 * ScanCodeMissionActivity.
 */
package com.BravoZa.tuimao.utils;

import android.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.ScanCodeMissionActivity;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.entity.ShareEntity;

import java.util.HashMap;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class ShareUtiles {
    /**
     * Used for toasts, view inflation and ShareSDK lookups. The WeChat entries also cast it to
     * ScanCodeMissionActivity when onShareItemClick is set.
     */
    private BaseActivity context;
    /**
     * Created once, on the first showShareDialog call, and kept for reuse. closeDialog and the
     * cancel button only dismiss it.
     */
    private AlertDialog shareDialog;
    // 默认不显示新浪微博
    private boolean showSinaWeibo = false;
    // QQ空间
    private boolean showQQSpace = true;
    // 微信
    private boolean showMicroFriends = true;
    // 朋友圈
    private boolean showMicroCircle = true;
    // qq好友
    private boolean showQQFriends = true;

    // 人人分享
    private boolean showRenRen = false;
    // 豆瓣
    private boolean showDouban = false;
    // 腾讯微博
    private boolean showTencentWeibo = false;
    // 设置分享的样式，默认为web
    private int WXshareType = Platform.SHARE_WEBPAGE;

    /**
     * Each field holds the platform most recently looked up by a click handler. Only qzone,
     * weixin, qq and weixinfriend are ever assigned here.
     */
    private Platform weibo, qzone, weixin, qq, renren, douban, tengxunweibo, weixinfriend;


    private ShareListenerCallback myShareListener;
    private ShareEntity shareEntity;
    /**
     * The codes are 4 for Moments, 3 for WeChat friend, 5 for QQ and 2 for QZone. Every click
     * overwrites it, so onComplete reports whichever entry was clicked last.
     */
    private int channel;// 分享渠道的不同，在回调时提交不同的渠道

    /**
     * Safe to call before the dialog exists, because the null check skips the dismiss.
     */
    public void closeDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * The callback may be null; onComplete checks it before calling shareSuccess.
     */
    public ShareUtiles(BaseActivity context, ShareListenerCallback callback) {
        this.context = context;
        this.myShareListener = callback;
    }

    /**
     * 显示分享页面
     */
    public void showShareDialog() {
        // All eight flags count here, but only Moments, WeChat friend, QQ and QZone add entries.
        // With only the other four enabled, this check passes and the sheet has no platform items.
        if (!showDouban && !showMicroCircle && !showMicroFriends
                && !showQQFriends && !showQQSpace && !showRenRen
                && !showSinaWeibo && !showTencentWeibo) {
            context.showToast("没有提供可用分享平台");
            return;
        }
        // A visible dialog is dismissed first. If it already exists, the else branch below shows
        // it again.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        // The entries are built only on this first pass. Flag changes made after the first show do
        // not change which items appear. The click handlers read shareEntity, WXshareType and
        // onShareItemClick when clicked, so changes to those still take effect.
        if (shareDialog == null) {
            shareDialog = new AlertDialog.Builder(context).create();
            Window window = shareDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            // 设置弹出动画
            window.setWindowAnimations(R.style.mystyle);
            shareDialog.show();
            // 全屏(属性必须在show后调用)
            WindowManager windowManager = context.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = shareDialog.getWindow()
                    .getAttributes();
            // Stretches the window to the display width, so the bottom-anchored sheet spans the
            // screen.
            lp.width = display.getWidth();
            shareDialog.getWindow().setAttributes(lp);
            // The content view is set after show() and after the layout attributes, and the
            // containers are looked up from that layout.
            shareDialog.getWindow().setContentView(R.layout.share_item);
            LinearLayout container = (LinearLayout) shareDialog.getWindow().findViewById(R.id.line_01);// 分享容器
            LinearLayout contaniner02 = (LinearLayout) shareDialog.getWindow().findViewById(R.id.line_02);// 分享容器
            // Points to the row currently being filled. It moves to the second row once the first
            // holds four items.
            LinearLayout dangqian = container;// 记录当前填充的对象
            // Each item is a quarter of the screen width, so four fill a row. For example, a 1080
            // px screen gives 270 px per item.
            int perWidth = DensityUtils.getScreenW(context) / 4;// 算出每个item显示的宽度
            // 微信朋友圈
            if (showMicroCircle) {
                // The view is inflated without a parent, so its size comes from the explicit
                // LayoutParams set next.
                View view = LayoutInflater.from(context).inflate(
                        R.layout.share_item_01, null);
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(perWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(p);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no onShareItemClick, the share goes out at once, using the entity's
                        // image as a URL and its url as the link.
                        if (onShareItemClick == null) {
                            context.showToast("正在启动微信中...");
                            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                            sp.setShareType(WXshareType);
                            sp.setTitle(shareEntity.title);
                            sp.setText(shareEntity.msg);
                            sp.setImageUrl(shareEntity.imageurl);
                            sp.setUrl(shareEntity.url);
                            channel = 4;
                            KJLoger.debug("sp=" + sp);
                            weixin = ShareSDK.getPlatform(context, WechatMoments.NAME);
                            weixin.setPlatformActionListener(listener);
                            weixin.share(sp);
                        } else {
                            // Otherwise the share is wrapped in a CircleCallback stored on the
                            // activity. That deferred share uses the image as a local path and
                            // sets no link. If the context is not a ScanCodeMissionActivity, the
                            // cast throws; the exception is logged and nothing is shared.
                            try {
                                ((ScanCodeMissionActivity) context).setCircleCallback(new ScanCodeMissionActivity.CircleCallback() {
                                    @Override
                                    public void callback() {
                                        context.showToast("正在启动微信中...");
                                        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                                        sp.setShareType(WXshareType);
                                        sp.setTitle(shareEntity.title);
                                        sp.setText(shareEntity.msg);
                                        sp.setImagePath(shareEntity.imageurl);
                                        channel = 4;
                                        KJLoger.debug("sp=" + sp);
                                        weixin = ShareSDK.getPlatform(context, WechatMoments.NAME);
                                        weixin.setPlatformActionListener(listener);
                                        weixin.share(sp);
                                    }
                                });
                                // The callback is registered before notifying onShareItemClick, so
                                // the activity already holds it when it decides to run the share.
                                onShareItemClick.onWeiXinCircleClick();
                            } catch (Exception e) {
                                KJLoger.exception(e);
                            }
                        }
                    }
                });
                ImageView iv = (ImageView) view
                        .findViewById(R.id.share_item_img);
                TextView tv = (TextView) view.findViewById(R.id.share_item_txt);
                iv.setBackgroundResource(R.drawable.logo_wechatmoments);
                tv.setText("微信朋友圈");
                dangqian.addView(view);
            }
            // 微信好友
            if (showMicroFriends) {
                View view = LayoutInflater.from(context).inflate(
                        R.layout.share_item_01, null);
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(perWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(p);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This follows the same two paths as the Moments entry, but shares to the
                        // Wechat platform and records channel 3.
                        if (onShareItemClick == null) {
                            context.showToast("正在启动微信中...");
                            weixinfriend = ShareSDK
                                    .getPlatform(context, Wechat.NAME);
                            WechatHelper.ShareParams share = new WechatFavorite.ShareParams();
                            share.setShareType(WXshareType);
                            share.setTitle(shareEntity.title);
                            share.setText(shareEntity.msg);
                            share.setImageUrl(shareEntity.imageurl);
                            share.setUrl(shareEntity.url);
                            KJLoger.debug("sp=" + share);
                            channel = 3;
                            weixinfriend.setPlatformActionListener(listener);
                            weixinfriend.share(share);
                        } else {
                            try {
                                ((ScanCodeMissionActivity) context).setFriendCallback(new ScanCodeMissionActivity.FriendCallback() {
                                    @Override
                                    public void callback() {
                                        context.showToast("正在启动微信中...");
                                        weixinfriend = ShareSDK.getPlatform(context, Wechat.NAME);
                                        // The deferred variant passes the image as a local path
                                        // and sets no URL, unlike the immediate one above.
                                        WechatHelper.ShareParams share = new WechatFavorite.ShareParams();
                                        share.setShareType(WXshareType);
                                        share.setTitle(shareEntity.title);
                                        share.setText(shareEntity.msg);
                                        share.setImagePath(shareEntity.imageurl);
                                        KJLoger.debug("sp=" + share);
                                        channel = 3;
                                        weixinfriend.setPlatformActionListener(listener);
                                        weixinfriend.share(share);
                                    }
                                });
                                // This runs after setFriendCallback, so the activity has the
                                // callback before it is told about the click.
                                onShareItemClick.onWeiXinFriendClick();

                            } catch (Exception e) {
                                KJLoger.exception(e);
                            }
                        }
                    }
                });
                ImageView iv = (ImageView) view
                        .findViewById(R.id.share_item_img);
                TextView tv = (TextView) view.findViewById(R.id.share_item_txt);
                iv.setBackgroundResource(R.drawable.logo_wechat);
                tv.setText("微信好友");
                dangqian.addView(view);
            }
            // QQ好友
            if (showQQFriends) {
                View view = LayoutInflater.from(context).inflate(
                        R.layout.share_item_01, null);
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(perWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(p);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // QQ has no deferred path; it always shares immediately. The entity url
                        // serves as the title link.
                        context.showToast("正在启动QQ...");
                        qq = ShareSDK.getPlatform(context, QQ.NAME);
                        QQ.ShareParams sha = new QQ.ShareParams();
                        sha.setTitle(shareEntity.title);
                        sha.setTitleUrl(shareEntity.url);
                        sha.setImageUrl(shareEntity.imageurl);
                        sha.setText(shareEntity.msg);
                        channel = 5;
                        qq.setPlatformActionListener(listener);
                        qq.share(sha);
                    }
                });
                ImageView iv = (ImageView) view
                        .findViewById(R.id.share_item_img);
                TextView tv = (TextView) view.findViewById(R.id.share_item_txt);
                iv.setBackgroundResource(R.drawable.logo_qq);
                tv.setText("QQ");
                dangqian.addView(view);
                // After this item, a full first row redirects later items to the second row. The
                // WeChat entries skip this check. With all four entries enabled, counts run 1, 2,
                // 3 and then 4 at QZone, so the switch happens after QZone and nothing more is
                // added.
                if (dangqian.getChildCount() >= 4) {
                    dangqian = contaniner02;
                    if (dangqian.getChildCount() > 4) {
                        dangqian.setVisibility(View.VISIBLE);
                    }
                }
            }

            // QQ空间
            if (showQQSpace) {
                View view = LayoutInflater.from(context).inflate(
                        R.layout.share_item_01, null);
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(perWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(p);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.showToast("正在启动QQ空间...");
                        qzone = ShareSDK.getPlatform(context, QZone.NAME);
                        QZone.ShareParams sh2 = new QZone.ShareParams();
                        sh2.setTitle(shareEntity.title);
                        sh2.setTitleUrl(shareEntity.url);
                        sh2.setImageUrl(shareEntity.imageurl);
                        sh2.setText(shareEntity.msg);
                        sh2.setUrl(shareEntity.url);
                        // The site name is a fixed string, and the entity url doubles as the site
                        // URL.
                        sh2.setSite("推猫");
                        sh2.setSiteUrl(shareEntity.url);
                        // Set before share(), so a completion callback from this share reports
                        // channel 2.
                        channel = 2;
                        KJLoger.debug("88878878", "sh=" + sh2);
                        qzone.setPlatformActionListener(listener);
                        qzone.share(sh2);
                    }
                });
                ImageView iv = (ImageView) view
                        .findViewById(R.id.share_item_img);
                TextView tv = (TextView) view.findViewById(R.id.share_item_txt);
                iv.setBackgroundResource(R.drawable.logo_qzone);
                tv.setText("QQ空间");
                dangqian.addView(view);
                if (dangqian.getChildCount() >= 4) {
                    dangqian = contaniner02;
                    if (dangqian.getChildCount() > 4) {
                        dangqian.setVisibility(View.VISIBLE);
                    }
                }
            }

            //点击取消
            shareDialog.getWindow().findViewById(R.id.quxiao)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only dismisses the dialog, which keeps it and its entries for the
                            // next showShareDialog.
                            shareDialog.dismiss();
                        }
                    });
        } else {
            shareDialog.show();
        }
    }

    /**
     * 分享的回调
     */
    private PlatformActionListener listener = new PlatformActionListener() {

        // Failures only show a toast; the ShareListenerCallback is not told.
        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            context.showToast("操作失败");
        }

        // Reports the current shareEntity and channel. Both are fields, so they reflect the last
        // click and any setShareEntity made since.
        @Override
        public void onComplete(Platform arg0, int arg1,
                               HashMap<String, Object> arg2) {
            // 弹出分享成功的提示
            context.showToast("分享成功");
            if (myShareListener != null) {
                myShareListener.shareSuccess(shareEntity, channel);
            }
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            // Cancellation only shows a toast and does not reach the caller's callback.
            context.showToast("取消分享");
        }
    };

    /**
     * The argument order differs from the field declaration order; each argument is stored in the
     * field of the same name. The flags only affect the entries if set before the first
     * showShareDialog.
     */
    public void setShowPlats(boolean showSinaWeibo, boolean showQQSpace,
                             boolean showMicroFriends, boolean showMicroCircle,
                             boolean showQQFriends, boolean showRenRen,
                             boolean showDouban, boolean showTencentWeibo) {
        this.showSinaWeibo = showSinaWeibo;
        this.showQQSpace = showQQSpace;
        this.showMicroFriends = showMicroFriends;
        this.showMicroCircle = showMicroCircle;
        this.showQQFriends = showQQFriends;
        this.showRenRen = showRenRen;
        this.showDouban = showDouban;
        this.showTencentWeibo = showTencentWeibo;
    }

    public void setShowMicroCircle(boolean showMicroCircle) {
        this.showMicroCircle = showMicroCircle;
    }

    public void setShowMicroFriends(boolean showMicroFriends) {
        this.showMicroFriends = showMicroFriends;
    }

    public void setShowQQFriends(boolean showQQFriends) {
        this.showQQFriends = showQQFriends;
    }

    public void setShowDouban(boolean showDouban) {
        this.showDouban = showDouban;
    }

    public void setShowQQSpace(boolean showQQSpace) {
        this.showQQSpace = showQQSpace;
    }

    public void setShowRenRen(boolean showRenRen) {
        this.showRenRen = showRenRen;
    }

    public void setShowSinaWeibo(boolean showSinaWeibo) {
        this.showSinaWeibo = showSinaWeibo;
    }

    public void setShowTencentWeibo(boolean showTencentWeibo) {
        this.showTencentWeibo = showTencentWeibo;
    }

    // 设置微信分享方式
    public void setWXShareType(int type) {
        // Applies only to the WeChat entries, and it is read at click time, so it works even after
        // the dialog is built.
        this.WXshareType = type;
    }

    /**
     * Read when a WeChat entry is clicked. A non-null value switches those entries to the deferred
     * path.
     */
    private OnShareItemClick onShareItemClick;

    /**
     * 设置后微信分享按钮的点击由这个回调处理（分享时使用本地图片路径）
     */
    public void setOnShareItemClick(OnShareItemClick onShareItemClick) {
        this.onShareItemClick = onShareItemClick;
    }


    /**
     * Implementations are called after the matching ScanCodeMissionActivity callback has been
     * registered, and that registered callback is what performs the share.
     */
    public interface OnShareItemClick {
        void onWeiXinCircleClick();

        void onWeiXinFriendClick();
    }


    /**
     * Called only from onComplete, with the entity and the channel code of the last clicked entry.
     */
    public interface ShareListenerCallback {
        // 分享成功
        void shareSuccess(ShareEntity shareEntity, int channel);
    }

    /**
     * 分享状态恢复到默认状态
     */
    public void resetPlats() {
        // 默认不显示新浪微博
        showSinaWeibo = false;
        // QQ空间
        showQQSpace = true;
        // 微信
        showMicroFriends = true;
        // 朋友圈
        showMicroCircle = true;
        // qq好友
        showQQFriends = true;

        // 人人分享
        showRenRen = false;
        // 豆瓣
        showDouban = false;
        // 腾讯微博
        showTencentWeibo = false;
    }

    /**
     * 分享内容
     */
    public void setShareEntity(ShareEntity shareEntity) {
        // Must be set before any entry is clicked, because the click handlers read its fields
        // directly.
        this.shareEntity = shareEntity;
    }
}

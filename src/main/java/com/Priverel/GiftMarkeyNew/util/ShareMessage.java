/*
 * Builds and sends shares. The set* methods fill the static fields shareUrl, shareText,
 * shareTittle and image, and shareTo later reads them to build a Umeng ShareAction for a chosen
 * platform. One of the setters must run before shareTo, or it sends nulls or values left from an
 * earlier call. shareToWechat and shareToWechatFriends skip that state: they check that the
 * com.tencent.mm package is installed, then start an explicit ACTION_SEND intent at one of its
 * activities with an image file, using a matching request code.
 */
package com.Priverel.GiftMarkeyNew.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.Priverel.GiftMarkeyNew.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class ShareMessage {
    /**
     * Chooses the image source in setShareMessage: only SHARE_TYPE_IMAGE uses the remote image,
     * and any other value uses the bundled drawable.
     */
    public static final int SHARE_TYPE_IMAGE = 0;
    public static final int SHARE_TYPE_VIDEO = 1;
    public static final int SHARE_PLAM_WEIXIN = 2;
    public static final int SHARE_PLAM_PYQ = 3;
    /**
     * SHARE_PLAM_WEIBO has the value 1, the same as SHARE_TYPE_VIDEO, so the two groups of
     * constants must not be mixed in one parameter.
     */
    public static final int SHARE_PLAM_WEIBO = 1;
    /**
     * Request codes for startActivityForResult; the host Activity's onActivityResult receives 2002
     * after shareToWechat and 2003 after shareToWechatFriends.
     */
    public static final int INTENT_FLAG_SHARE_REQUEST_WEIBO = 2001;
    public static final int INTENT_FLAG_SHARE_REQUEST_WEIXIN = 2002;
    public static final int INTENT_FLAG_SHARE_REQUEST_PYQ = 2003;//朋友圈
    /**
     * Static state shared by all callers: whichever setter ran last decides what shareTo sends.
     */
    private static String shareUrl;
    private static String shareText;
    private static String shareTittle;
    private static UMImage image;
    private static ShareAction shareAction;

    public static void initConfig(Context mContext) {
    }

    public static void setARShareImage(Context mContext, String imagePath, String videoUrl) {
        shareUrl = "http://share-server.example/Communication/GiftMarkey/share/share.aspx?shareword=";
        shareText = "用礼小签,让3D小可爱替你传情达意";
        shareTittle = "这个礼物太棒了,3D小可爱可以帮你传情达意呢~";
        String fullText = shareTittle + "!用礼小签制作AR秘密祝福,连带礼物送给Ta@礼小签  详情：http://share-server.example/Communication/GiftMarkey/share/share.aspx?shareword=";
        // BitmapFactory.decodeFile returns null when the path cannot be decoded, so the UMImage is
        // then built from a null bitmap.
        image = new UMImage(mContext, BitmapFactory.decodeFile(imagePath));

    }

    /*
    * 分享Ar礼物
    * */
    public static void setARShare(Context mContext, String arShareUrl, String userId) {
        // Unlike setShareMessage, this uses the caller's URL exactly as given.
        shareUrl = arShareUrl;
        shareText = "用礼小签,让3D小可爱替你传情达意";
        shareTittle = "这个礼物太棒了,3D小可爱可以帮你传情达意呢~";
        String fullText = shareTittle + "!用礼小签制作AR秘密祝福,连带礼物送给Ta@礼小签  详情：http://share-server.example/Communication/GiftMarkey/share/share.aspx?shareword=" + "&userId=" + userId;
        image = new UMImage(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic2_share_icon));
    }

    public static void setShareMessage(int shareType, Context mContext, String code, String userId) {
        // Example: code "ab12" and userId "7" give a URL ending in ?shareword=ab12&userId=7.
        // Neither value is URL-encoded, so a value containing & or = changes the query.
        shareUrl = "http://share-server.example/Communication/GiftMarkey/share/share.aspx?shareword="+code + "&userId=" + userId;
        shareText = "用礼小签制作AR秘密祝福,连带礼物送给Ta";
        shareTittle = "我有秘密要告诉你,全藏在这段密码中...";
        String fullText = shareTittle + "!用礼小签制作AR秘密祝福,连带礼物送给Ta@礼小签  详情：http://share-server.example/Communication/GiftMarkey/share/share.aspx?shareword=" + code + "&userId=" + userId;
        // With SHARE_TYPE_IMAGE the image is referenced by a remote URL; otherwise it is decoded
        // from the bundled drawable.
        if (shareType == SHARE_TYPE_IMAGE) {
            image = new UMImage(mContext, "http://cdn.example/image/jpg/ic2_shareIcon.png");
        } else {
            image = new UMImage(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic2_share_icon));
        }
    }

    private static UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("UMShareListener", platform + " 分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("UMShareListener", platform + " 分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.e("UMShareListener", platform + " 分享取消了");
        }
    };

    public static void shareTo(SHARE_MEDIA platformName, Context mContext) {
        // This local listener hides the static umShareListener field, so results from shareTo
        // appear as toasts instead of log lines.
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(mContext, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(mContext, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(mContext, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            }
        };
        // The context must be an Activity because of the cast. The static fields are read here, so
        // setters called after share() do not affect this share.
        new ShareAction((Activity) mContext)
                .setPlatform(platformName)//传入平台
                .setCallback(umShareListener)//设置回调监听
                .withTitle(shareTittle)
                .withText(shareText)
                .withTargetUrl(shareUrl)
                .withMedia(image)
                .share();
    }

    public static void shareToWechatFriends(Context mContext, String imgPath, String textStr) {
        // If the package is missing, only a toast is shown and no intent is started.
        boolean appInstalled =isAppInstalled(mContext,"com.tencent.mm");
        if(appInstalled == false){
            DialogUtils.showToast(mContext,"微信没有安装！");
        }else{
            Intent intent = new Intent(Intent.ACTION_SEND);
            File file = new File(imgPath);
            // Only a path naming an existing regular file has its stream attached here; the lines
            // after this block set the type and stream again in every case.
            if (file != null && file.exists() && file.isFile()) {
                intent.setType("image/*");
                Uri u = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
            // The explicit component targets one activity in com.tencent.mm; if that activity does
            // not exist, startActivityForResult throws ActivityNotFoundException.
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra("Kdescription", textStr);//朋友圈分享的描述文字
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            ((Activity) mContext).startActivityForResult(intent, INTENT_FLAG_SHARE_REQUEST_PYQ);
        }

    }

    public static void shareToWechat(Context mContext, String imgPath, String textStr) {
        // Same flow as shareToWechatFriends, but it targets the ShareImgUI activity and adds only
        // the image, with no description extra.
        boolean appInstalled =isAppInstalled(mContext,"com.tencent.mm");
        if(appInstalled == false){
            DialogUtils.showToast(mContext,"微信没有安装！");
        }else{
            Intent intent = new Intent(Intent.ACTION_SEND);
            File file = new File(imgPath);
            if (file != null && file.exists() && file.isFile()) {
                intent.setType("image/*");
                Uri u = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            // The stream is set again here regardless of whether the file exists.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            ((Activity) mContext).startActivityForResult(intent, INTENT_FLAG_SHARE_REQUEST_WEIXIN);
        }
    }
    private static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for basic package info only; NameNotFoundException leaves packageInfo
            // null, so the method returns false after printing the stack trace.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null ;

    }
}

/*
 * Shares a web page link to WeChat as a chat message or a Moments post. WXShapreUtil copies its
 * arguments into static fields and starts a new thread. That thread downloads the image over HTTP,
 * decodes it, scales it to a 110x110 thumbnail and sends the request through the IWXAPI created in
 * initShare. A null download or an exception ends in a "share failed" toast posted back to the UI
 * thread. initShare must run first, since both the activity and the API handle come from it.
 */
package com.tencent.tmgp.xmjgm1.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.List;

public class WXShareUtil {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * volatile together with the double check in getInstance means only one instance is built
     * across threads, and no thread sees a half-built one.
     */
    private static volatile WXShareUtil mInstance;
    private IWXAPI api;
    private static Bitmap mBitmap;
    private Activity mActivity;
    /**
     * These hold the pending share parameters: WXShapreUtil writes them and the worker thread
     * reads them. Being static and shared, a second call made before the first thread reads them
     * replaces them.
     */
    private static boolean wx_ischeck;
    private static String title;
    private static String coument;
    private static String urls;
    private static String filePath;

    public static WXShareUtil getInstance() {
        if (mInstance == null) {
            synchronized (WXShareUtil.class) {
                if (mInstance == null) {
                    mInstance = new WXShareUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must be called before any share. It keeps the activity for toasts and install checks, and
     * creates the API handle with the fixed APP_ID.
     */
    public void initShare(Activity context) {
        mActivity = context;
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);
    }

    private void sendShapreWx(String title, String coument, String urls, Bitmap bitmap, boolean wx_ischeck) {
        // The app is registered again on every send, just before the request is built.
        api.registerApp(APP_ID);
        // 创建一个webpage消息对象  
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = urls;
        // 将web page、文本内容、图片（缩略图）填充到Message。  
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = coument;

        // The thumbnail is scaled to 110x110 before sending; the source bitmap is recycled right
        // after scaling unless it already was that size and so is the thumbnail itself.
        Bitmap newbmp = Bitmap.createScaledBitmap(bitmap, 110, 110, true);
        msg.setThumbImage(newbmp);
        if (newbmp != bitmap) {
            bitmap.recycle();
        }
        msg.thumbData = UtilWx.bmpToByteArray(newbmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        // true maps to WXSceneTimeline (Moments) and false to WXSceneSession (a single chat).
        // ShareDialog passes true only for its Moments entry.
        req.scene = wx_ischeck ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }


    public void WXShapreUtil(String title, String coument, String urls, String filePath, boolean wx_ischeck) {
        if (!isWeixinAvilible(mActivity)) {
            Toast.makeText(mActivity, "未找到微信客户端~", Toast.LENGTH_SHORT).show();
        }
        WXShareUtil.title = title;
        WXShareUtil.coument = coument;
        WXShareUtil.wx_ischeck = wx_ischeck;
        WXShareUtil.urls = urls;
        WXShareUtil.filePath = filePath;
        // Each call starts a fresh thread, which keeps the network download off the caller's
        // thread.
        new Thread(saveFileRunnable).start();
    }

    private Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // 网络图片转为bitmap
                byte[] image = FileInPutstemUtil.getImage(filePath);
                if (image != null) {
                    mBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                    sendShapreWx(title, coument, urls, mBitmap, wx_ischeck);
                } else {
                    shareFailed();
                }
            } catch (IOException e) {
                e.printStackTrace();
                shareFailed();
            } catch (Exception e) {
                e.printStackTrace();
                shareFailed();
            }
        }
    };

    /** This runs on the worker thread, so the toast goes to the UI thread. */
    private void shareFailed() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, "分享失败~", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The same package scan as ShareDialog's Weibo check, matched against the WeChat package name
     * instead.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }


}

/*
 * Loads and shows a rewarded express video ad through one shared instance, and reports the outcome
 * to the game through SDKCentral.makeCallBack. preload must run before playVideo, since it creates
 * the ad object that playVideo checks; each preload replaces that object with a new one and starts
 * loading it. playVideo stores the caller's extra string, which the reward callback later copies
 * into its JSON, so a second playVideo before the reward arrives changes what the first reward
 * reports. A reward sends event 701 with status "1"; an ad that is neither valid nor already shown
 * sends 702 with status "-2" and starts a new load.
 */
package com.gm88.thirdskeleton;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gm88.gmutils.SDKLog;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTRewardVideo {

    /**
     * Volatile so that threads skipping the synchronized block in getInstance see a fully built
     * instance.
     */
    public static volatile GDTRewardVideo mInstance;

    private ExpressRewardVideoAD mRewardVideoAD;
    private String TAG = "测试";

    /**
     * Written by playVideo and read later in onReward, so it holds the value from the latest
     * playVideo call.
     */
    String extra = "";
    /**
     * 30 000 ms, the wait before onError starts a new load.
     */
    private static final long RELOAD_DELAY = 30 * 1000;

    public static GDTRewardVideo getInstance() {
        if (mInstance == null) {
            synchronized (GDTRewardVideo.class) {
                if (mInstance == null) {
                    mInstance = new GDTRewardVideo();
                }
            }
        }
        return mInstance;
    }

    public void preload() {

    mRewardVideoAD = new ExpressRewardVideoAD(SDKCentral.getActivity(), "YOUR_GDT_POS_ID", new ExpressRewardVideoAdListener() {
       @Override
       public void onAdLoaded() {
        // 广告数据加载成功，回调后可调用showAD
           Log.d(TAG, "onAdLoaded");
       }

       @Override
       public void onVideoCached() {
        // 视频素材加载完成
           Log.i(TAG, "onVideoCached: ");
       }

       @Override
       public void onShow() {
           Log.i(TAG, "onShow: ");
           // Starts loading the next ad as soon as this one shows, so mRewardVideoAD already
           // points at a fresh ad for the next playVideo; the ad being shown keeps the listener it
           // was built with.
           preload();
       }

       @Override
       public void onExpose() {
        // 广告曝光时的回调
           Log.i(TAG, "onExpose: ");
       }

       @Override
       public void onReward(Map<String, Object> info) {
        // 激励视频达到有效观看条件的回调
           Object transId = info.get("transId"); // 该字段用于校验激励结果的正确性
           Log.i(TAG, "onReward " +transId);

           JSONObject jsonObject = new JSONObject();
           try {
               jsonObject.put("status", "1");
               jsonObject.put("extra", extra);
           } catch (JSONException e) {
               e.printStackTrace();
           }
           SDKLog.e(TAG, "doAdShowDoneonVideoComplete " + jsonObject.toString());
           // Reported synchronously to the game listener; if the game never set one, makeCallBack
           // drops the event with a warning.
           SDKCentral.makeCallBack(701, jsonObject.toString());
       }

       @Override
       public void onClick() {
        // 广告被点击时的回调
           Log.i(TAG, "onClick: ");
       }

       @Override
       public void onVideoComplete() {
        // 激励视频素材播放完毕的回调
           Log.i(TAG, "onVideoComplete: ");
       }

       @Override
       public void onClose() {
        // 激励视频被关闭时的回调
           Log.i(TAG, "onClose: ");
       }

       @Override
       public void onError(AdError adError) {
        // 广告加载、缓存或播放失败的回调
           Log.i(TAG, "onError: code = "+adError.getErrorCode() +" msg = "+adError.getErrorMsg());

           // Retries loading after any load, cache or play failure, a while later so that a
           // failing network is not asked again at once. No failure event is sent from here.
           new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
               @Override
               public void run() {
                   preload();
               }
           }, RELOAD_DELAY);
       }
       }
       );
        mRewardVideoAD.loadAD();
    }

    public void playVideo(String extra) {

        this.extra = extra;
        // SHOWED does nothing and sends no event, VALID shows the ad, and every other state is
        // reported to the game as not ready.
        VideoAdValidity videoAdValidity = mRewardVideoAD.checkValidity();
        Log.i(TAG, "validity = "+videoAdValidity);
        switch (videoAdValidity) {
            case SHOWED: {
                break;
            }
            case VALID: {
                mRewardVideoAD.showAD(null);
                break;
            }
            default: {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", "-2");
                    jsonObject.put("msg", "ads not ready");
                    jsonObject.put("extra", this.extra);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKLog.e(TAG, "doAdShowDoneonAdFailed " + jsonObject.toString());
                SDKCentral.makeCallBack(702, jsonObject.toString());

                // Starts a new load so a later playVideo can find a ready ad; the game has to call
                // playVideo again itself.
                preload();

                break;
            }
        }
    }
}

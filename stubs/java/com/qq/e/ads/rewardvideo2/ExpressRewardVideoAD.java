// Stand-in for the GDT ad SDK (not served by any registry; ads are not rebuilt). loadAD reports
// loaded and cached on the main looper; checkValidity is NONE_CACHE before that, VALID after,
// SHOWED once shown; showAD plays the whole ad through the listener at once.
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.VideoAdValidity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ExpressRewardVideoAD {
    private final ExpressRewardVideoAdListener listener;
    private VideoAdValidity validity = VideoAdValidity.NONE_CACHE;

    public ExpressRewardVideoAD(Context context, String posId, ExpressRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                validity = VideoAdValidity.VALID;
                listener.onAdLoaded();
                listener.onVideoCached();
            }
        });
    }

    public VideoAdValidity checkValidity() {
        return validity;
    }

    public void showAD(Activity activity) {
        validity = VideoAdValidity.SHOWED;
        listener.onShow();
        listener.onExpose();
        Map<String, Object> info = new HashMap<>();
        info.put("transId", UUID.randomUUID().toString());
        listener.onReward(info);
        listener.onVideoComplete();
        listener.onClose();
    }
}

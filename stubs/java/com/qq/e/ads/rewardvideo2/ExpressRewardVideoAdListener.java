// Stand-in for the GDT ad SDK (not served by any registry): the reward video's listener.
package com.qq.e.ads.rewardvideo2;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface ExpressRewardVideoAdListener {
    void onAdLoaded();

    void onVideoCached();

    void onShow();

    void onExpose();

    void onReward(Map<String, Object> info);

    void onClick();

    void onVideoComplete();

    void onClose();

    void onError(AdError error);
}

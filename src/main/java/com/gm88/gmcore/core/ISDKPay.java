package com.gm88.gmcore.core;

import com.gm88.gmcore.SDKPayInfoBean;

/**
 * The channel's pay module, loaded by SDKUtil.getSDKPay.
 */
public interface ISDKPay {
    /**
     * Takes the whole purchase as one bean, not as the map or string of ISDKCentral.pay.
     */
    void pay(SDKPayInfoBean pay);
}

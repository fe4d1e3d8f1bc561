// Stand-in for Tencent YSDK (not served by any registry): the real-name window's close listener.
package com.tencent.ysdk.module.AntiAddiction.listener;

public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}

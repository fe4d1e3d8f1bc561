// Stand-in for Tencent YSDK (not served by any registry): the crash hook's listener.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}

// Stand-in for Tencent YSDK (not served by any registry): a wake-up result, carried only.
package com.tencent.ysdk.module.user;

public class WakeupRet {
}

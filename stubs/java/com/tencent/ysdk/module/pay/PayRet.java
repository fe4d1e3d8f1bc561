// Stand-in for Tencent YSDK (not served by any registry): a billing result, called members only.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    public int realSaveNum;
    public int payChannel;
    public int provideState;
    public String extendInfo = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", realSaveNum=" + realSaveNum + "}";
    }
}

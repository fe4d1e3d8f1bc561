// Stand-in for Tencent YSDK (not served by any registry): an anti-addiction notice, called members only.
package com.tencent.ysdk.module.AntiAddiction.model;

public class AntiAddictRet {
    public int ret;
    public String ruleFamily = "";
    public int type;
    public int modal;
    public String title = "";
    public String content = "";
    public String url = "";

    @Override
    public String toString() {
        return "AntiAddictRet{ret=" + ret + ", ruleFamily=" + ruleFamily + ", type=" + type + ", modal=" + modal + "}";
    }
}

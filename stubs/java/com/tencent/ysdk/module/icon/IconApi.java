// Stand-in for Tencent YSDK (not served by any registry): the launcher-icon module; loadIcon does nothing here.
package com.tencent.ysdk.module.icon;

public class IconApi {
    private static final IconApi INSTANCE = new IconApi();

    public static IconApi getInstance() {
        return INSTANCE;
    }

    public void loadIcon() {
    }
}

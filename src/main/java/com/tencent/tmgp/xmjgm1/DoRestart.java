/*
 * Callback that CustomProgressDialog runs when its restart control is tapped.
 */
package com.tencent.tmgp.xmjgm1;

public interface DoRestart {
    public void doRes();
}

package com.gm88.gmcore;

import android.os.Message;

/**
 * The game's callback: the event code arrives in Message.what, its payload in obj.
 */
public interface GmListener {
    /**
     * One call per event; what obj holds depends on the code, a URL String for 200 in the game
     * screen.
     */
    void onCallBack(Message msg);
}

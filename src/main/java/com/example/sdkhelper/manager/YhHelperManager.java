package com.example.sdkhelper.manager;

/**
 * Keeps the texts of the server's local config for the helper's pages.
 */
public class YhHelperManager {
    private static YhHelperManager mInstance;
    /**
     * Both texts are null until their setter runs; each set replaces the last value.
     */
    private String feedbackStr;
    private String storeStr;

    /**
     * Created on first call and shared for the life of the process, so the texts outlive any
     * screen.
     */
    public static YhHelperManager getInstance() {
        if (mInstance == null) {
            mInstance = new YhHelperManager();
        }
        return mInstance;
    }

    public void setFeedbackStr(String feedbackStr) {
        this.feedbackStr = feedbackStr;
    }

    public void setStoreStr(String storeStr) {
        this.storeStr = storeStr;
    }
}

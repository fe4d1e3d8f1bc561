/*
 * Turns a local notification into a JSONObject and back, so that it can travel as a string extra
 * in an alarm intent and be rebuilt by SDKReceiver.
 */
package com.gm88.gmpush;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One local notification: when it fires (ms), how often it repeats (ms, 0 = once), its small
 * icon's drawable name and its texts. Stored entries are found again by their toJson() text.
 */
public class SDKNotificationInfo {
    private int id;
    private long time;
    private long intervalTimer;
    private String icon;
    private String title;
    private String content;
    private String subContent;

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getIntervalTimer() {
        return intervalTimer;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSubContent() {
        return subContent;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("time", time);
            object.put("intervalTimer", intervalTimer);
            object.put("icon", icon);
            object.put("title", title);
            object.put("content", content);
            object.put("subContent", subContent);
        } catch (JSONException e) {
            // With these keys and value types put cannot actually throw, so the checked exception
            // is rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        }
        return object;
    }

    /**
     * id, time and icon are required, and any of them missing throws JSONException. intervalTimer
     * falls back to 0 (fire once) and the three texts fall back to null. Since JSONObject.put
     * drops a key whose value is null, icon has to be set before toJson if the text is to be read
     * back here.
     */
    public void JsonTothis(JSONObject object) throws JSONException {
        id = object.getInt("id");
        time = object.getLong("time");
        intervalTimer = object.optLong("intervalTimer", 0);
        icon = object.getString("icon");
        title = object.optString("title", null);
        content = object.optString("content", null);
        subContent = object.optString("subContent", null);
    }
}

package com.minelin.wahu.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class JsonUtils {

    /**
     * Never returns null: a null object, an empty key, a missing value or an exception all give
     * "".
     */
    public static String fromAt(JSONObject jsonObject, String key) {
        String result = "";
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            result = jsonObject.getString(key);
            if (result != null) {
                return result;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String initJsonContent(String title, String url, String img) {
        // Values are joined in as they are with no escaping, so a quote or backslash in any
        // argument yields invalid JSON.
        String content = "{\"title\":\"" + title + "\",\"url\":\"" + url + "\",\"img\":\"" + img + "\"}";
        return content;
    }

    public static String initJsonContent(String userIds, String userNames, String roomJid, String isInvite, String reason) {
        String content = "{\"userIds\":\"" + userIds + "\",\"userNames\":\"" + userNames + "\",\"roomJid\":\""
                + roomJid + "\",\"isInvite\":\"" + isInvite + "\",\"reason\":\"" + reason + "\"}";
        return content;
    }


}

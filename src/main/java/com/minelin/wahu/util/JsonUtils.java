package com.minelin.wahu.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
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
        // Each value is written as a JSON string, so a quote or backslash in it stays part of it.
        return "{\"title\":" + quoted(title) + ",\"url\":" + quoted(url) + ",\"img\":" + quoted(img) + "}";
    }

    public static String initJsonContent(String userIds, String userNames, String roomJid, String isInvite, String reason) {
        return "{\"userIds\":" + quoted(userIds) + ",\"userNames\":" + quoted(userNames) + ",\"roomJid\":"
                + quoted(roomJid) + ",\"isInvite\":" + quoted(isInvite) + ",\"reason\":" + quoted(reason) + "}";
    }

    /** A value as a JSON string; null is written "null", as before. */
    private static String quoted(String value) {
        return JSON.toJSONString(String.valueOf(value));
    }


}

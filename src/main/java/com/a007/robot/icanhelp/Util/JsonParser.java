/*
 * Turns a speech-dictation result JSON into plain text by joining the first candidate word of each
 * entry in order.
 */
package com.a007.robot.icanhelp.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 解析讯飞听写结果的 JSON
 */
public class JsonParser {

    /**
     * @return 听写结果中的文字（ws 中每个词的第一个候选 cw 的 w 依次拼接）
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONObject joResult = new JSONObject(new JSONTokener(json));
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 每个词取第一个候选
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // For example, ws [{cw:[{w:"ni"},{w:"x"}]},{cw:[{w:"hao"}]}] gives "nihao",
                // because only cw[0] is read.
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (JSONException e) {
            // On malformed JSON the words appended before the error are still returned, so the
            // result is partial or empty and is never null.
            e.printStackTrace();
        }
        return ret.toString();
    }
}

/*
 * Stores and reads lists of chat messages as Gson JSON strings, under a tag chosen by the caller,
 * in a private SharedPreferences file named by the caller. A single editor is created with the
 * instance and reused for every save.
 */
package com.a007.robot.icanhelp.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.a007.robot.icanhelp.fragment.mainFragment.ChatMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 JSON 形式把聊天记录保存在 SharedPreferences 中
 */
public class SharedpreferencesUtil {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SharedpreferencesUtil(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * 保存List
     */
    public void setDataList(String tag, List<ChatMessage> dataList) {
        Gson gson = new Gson();
        editor.putString(tag, gson.toJson(dataList));
        // commit writes synchronously, so the list is stored when setDataList returns. Saving
        // again under the same tag replaces the earlier list.
        editor.commit();
    }

    /**
     * 读取List，没有保存过时为空List
     */
    public List<ChatMessage> getDataList(String tag) {
        List<ChatMessage> dataList = new ArrayList<>();
        String json = preferences.getString(tag, null);
        if (json == null) {
            return dataList;
        }
        Gson gson = new Gson();
        // The TypeToken carries the generic element type so that Gson builds ChatMessage objects
        // rather than generic maps.
        dataList = gson.fromJson(json, new TypeToken<List<ChatMessage>>() {
        }.getType());
        return dataList;
    }
}

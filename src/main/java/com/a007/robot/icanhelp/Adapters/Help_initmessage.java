/*
 * Fetches a JSON object from the given address with a parameterless GET through JSONParser,
 * handing back its null-on-failure result unchanged.
 */
package com.a007.robot.icanhelp.Adapters;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 读取求助信息列表
 */
public class Help_initmessage {

    /**
     * @return 服务器返回的 JSON，失败时为 null
     */
    public JSONObject initmessage(String url) {
        return new JSONParser().makeHttpRequest(url, "GET", new ArrayList<NameValuePair>());
    }
}

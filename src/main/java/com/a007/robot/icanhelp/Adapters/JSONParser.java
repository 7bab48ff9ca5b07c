/*
 * Sends one blocking HTTP request and parses the whole response body as a single JSON object.
 * Because the call is synchronous, Android requires it to run off the main thread.
 */
package com.a007.robot.icanhelp.Adapters;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.List;

/**
 * 发送 GET / POST 请求，返回服务器的 JSON 结果
 */
public class JSONParser {

    /**
     * @param url    地址
     * @param method "GET" 或 "POST"
     * @param params 参数
     * @return 返回的 JSON，失败时为 null
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            HttpUriRequest request;
            // Any method string other than exactly "POST", including null or lower-case "post",
            // falls through to a GET.
            if ("POST".equals(method)) {
                HttpPost post = new HttpPost(url);
                post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                request = post;
            } else {
                String query = URLEncodedUtils.format(params, "utf-8");
                // Parameters are URL-encoded into a query joined with "&" when the url already has
                // a "?". For example url "a?x=1" with y=2 becomes "a?x=1&y=2", and with no params
                // the url is used unchanged.
                request = new HttpGet(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query);
            }
            HttpResponse response = new DefaultHttpClient().execute(request);
            return new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
        } catch (Exception e) {
            Log.e("JSONParser", "request failed: " + url, e);
            return null;
        }
    }
}

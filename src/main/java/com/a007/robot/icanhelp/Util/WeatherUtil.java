/*
 * Fetches weather JSON for a city with a blocking GET to the server's weather query path, adding
 * the city as an encoded parameter through VolleyUtil.formatGetUrl. The platform rejects network
 * calls on the main thread, so this must run elsewhere.
 */
package com.a007.robot.icanhelp.Util;

import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.Volley.VolleyUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 天气查询（在子线程中调用）
 */
public class WeatherUtil {

    /**
     * @return 天气接口返回的 JSON 文本，请求失败时为 null
     */
    public static String requestWeather(String city) {
        HashMap<String, String> param = new HashMap<>();
        param.put("city", city);
        String requestUrl = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/weather/query", param);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            // With five-second limits on both connect and read, a stalled server ends in an
            // exception, which is caught and returns null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Collecting all the bytes before one UTF-8 decode keeps multibyte characters whole
            // even when they are split across 1024-byte reads.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is disconnected on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

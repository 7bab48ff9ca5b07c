// Stand-in for the iFlytek speech SDK's SpeechUtility (com.iflytek.cloud): the SDK's start with the
// app's appid. There is no cloud service here; it only keeps the parameters it was started with.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    //初始化SDK，参数如"appid=xxxx"
    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}

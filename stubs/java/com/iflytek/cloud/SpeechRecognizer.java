// Stand-in for the iFlytek speech SDK's SpeechRecognizer (com.iflytek.cloud), a cloud dictation
// service. There is no microphone here: what it hears is the text handed in by hear() (the host's
// part, used by tests). It answers on the main thread in iFlytek's result JSON: one non-last
// result with the words, then an empty last one; with nothing handed in, the "no speech" error.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;

public class SpeechRecognizer {
    //下一次听写“听到”的话（宿主交给它）
    private static String heard;

    private final HashMap<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        recognizer.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(ErrorCode.SUCCESS);
            }
        });
        return recognizer;
    }

    /**
     * 宿主的部分：下一次听写听到的话
     */
    public static void hear(String words) {
        heard = words;
    }

    //设置参数，"params"为null时清空全部参数
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    //开始听写；没有监听器时无人接收结果，什么也不听
    public int startListening(final RecognizerListener listener) {
        if (listener == null) {
            return ErrorCode.SUCCESS;
        }
        final String words = heard;
        heard = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
                if (words == null) {
                    listener.onError(new SpeechError(10118, "您好像没有说话哦"));
                    return;
                }
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":"
                        + JSONObject.quote(words) + "}]}]}"), false);
                listener.onResult(new RecognizerResult("{\"sn\":2,\"ls\":true,\"ws\":[]}"), true);
            }
        });
        return ErrorCode.SUCCESS;
    }

    //停止录音：已听到的话照样给出结果
    public void stopListening() {
    }

    //取消听写：还没给出的结果不再给出
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}

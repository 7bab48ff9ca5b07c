// Stand-in for the iFlytek speech SDK's SpeechSynthesizer (com.iflytek.cloud), cloud text to speech.
// It speaks nothing aloud: it keeps the last text it was given (readable by tests) and calls its
// listener on the main thread, onSpeakBegin at once and onCompleted when the text would have been
// read (MILLIS_PER_CHAR a character). A new startSpeaking ends the speech under way; null text only
// ends it.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SpeechSynthesizer {
    //每个字朗读的时间（毫秒）
    public static final int MILLIS_PER_CHAR = 200;

    private final HashMap<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    //最后一次要朗读的文字
    private String lastText;
    private boolean speaking;

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        synthesizer.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(ErrorCode.SUCCESS);
            }
        });
        return synthesizer;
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

    public int startSpeaking(String text, final SynthesizerListener listener) {
        //停止正在进行的朗读
        handler.removeCallbacksAndMessages(null);
        speaking = false;
        if (text == null) {
            return ErrorCode.SUCCESS;
        }
        lastText = text;
        speaking = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                speaking = false;
                listener.onCompleted(null);
            }
        }, (long) text.length() * MILLIS_PER_CHAR);
        return ErrorCode.SUCCESS;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /**
     * 宿主的部分：最后一次交给它朗读的文字
     */
    public String getLastText() {
        return lastText;
    }
}

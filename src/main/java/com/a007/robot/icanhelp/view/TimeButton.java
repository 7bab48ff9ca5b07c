/*
 * A button that, when setTimer is called, disables itself, counts down 60 seconds in its label,
 * and then restores its earlier text and becomes enabled again.
 */
package com.a007.robot.icanhelp.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：点击后不可用并倒计时，结束后恢复
 */
public class TimeButton extends Button {

    private static final long LENGTH = 60 * 1000;//倒计时长度
    private String textBefore;//倒计时前的文字

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始倒计时
     */
    public void setTimer() {
        // The label is captured before the countdown changes it, so onFinish can restore the
        // original text.
        textBefore = getText().toString();
        setEnabled(false);
        new CountDownTimer(LENGTH, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59,400 ms left shows 60 and 1 ms left shows 1, so the label never
                // shows 0.
                setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setText(textBefore);
            }
        }.start();
    }
}

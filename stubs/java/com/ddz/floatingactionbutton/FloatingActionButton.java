/*
 * 代替 com.ddz.floatingactionbutton.FloatingActionButton（注册库中没有）：
 * 悬浮按钮，由注册库里的 com.getbase:floatingactionbutton 1.10.1 实现。
 */
package com.ddz.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

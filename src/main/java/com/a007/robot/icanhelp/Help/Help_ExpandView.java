/*
 * FrameLayout that shows or hides itself, keeping a flag in step with its visibility: expand makes
 * it visible and collapse removes it from layout with GONE. The setup call only collapses, so the
 * area starts hidden.
 */
package com.a007.robot.icanhelp.Help;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 发布求助时可展开/收起的区域（报酬、截止时间、帮助范围）
 */
public class Help_ExpandView extends FrameLayout {

    private boolean mIsExpand;

    public Help_ExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 装入内容，默认收起
     */
    public void setContentView() {
        collapse();
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    public void expand() {
        mIsExpand = true;
        setVisibility(VISIBLE);
    }

    public void collapse() {
        mIsExpand = false;
        setVisibility(GONE);
    }
}

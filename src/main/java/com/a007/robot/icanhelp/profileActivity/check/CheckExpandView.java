package com.a007.robot.icanhelp.profileActivity.check;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 审核条目中拒绝理由的展开区域，默认收起
 */
public class CheckExpandView extends FrameLayout {

    private boolean mIsExpand;

    public CheckExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

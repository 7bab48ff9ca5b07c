/*
 * An expandable area that starts out collapsed: the constructor calls collapse right after the
 * base class is set up.
 */
package com.a007.robot.icanhelp.profileActivity.check;

import android.content.Context;
import android.util.AttributeSet;

import com.a007.robot.icanhelp.Help.Help_ExpandView;

/**
 * 审核条目中拒绝理由的展开区域，默认收起
 */
public class CheckExpandView extends Help_ExpandView {

    public CheckExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapse();
    }
}

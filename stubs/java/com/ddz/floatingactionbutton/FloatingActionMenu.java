/*
 * 代替 com.ddz.floatingactionbutton.FloatingActionMenu（注册库中没有）：
 * 点击主按钮展开/收起其中的悬浮按钮，由 com.getbase:floatingactionbutton 1.10.1 的 FloatingActionsMenu 实现。
 */
package com.ddz.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class FloatingActionMenu extends FloatingActionsMenu {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFloatingActionsMenuUpdateListener(final OnFloatingActionsMenuUpdateListener listener) {
        super.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                listener.onMenuExpanded();
            }

            @Override
            public void onMenuCollapsed() {
                listener.onMenuCollapsed();
            }
        });
    }
}

// Stand-in for com.baoyz.widget.PullRefreshLayout (baoyz's PullRefreshLayout library, not served by
// the registry): the support library's SwipeRefreshLayout does the pulling and the spinner underneath.
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pull-down-to-refresh layout around one list (e.g. a ListView): pulled far enough and let go, it
 * shows the spinner and calls its OnRefreshListener; setRefreshing(false) hides the spinner.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        // the finger let go far enough: the spinner starts, and the listener is told at once
        // (not at the end of the spinner's animation)
        if (!wasRefreshing && isRefreshing() && listener != null) {
            listener.onRefresh();
        }
        return handled;
    }
}

/*
 * Stand-in for com.androidessence:pinchzoomtextview (PinchZoomTextView), which the package registry
 * does not serve. A TextView whose text size follows a two-finger pinch.
 */
package com.androidessence.pinchzoomtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

public class PinchZoomTextView extends TextView {

    private float startDistance;
    private float startSize;

    public PinchZoomTextView(Context context) {
        super(context);
    }

    public PinchZoomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() != 2) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                startSize = getTextSize();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDistance > 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize * distance(event) / startDistance);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}

/*
 * An ImageView that can be dragged with one finger and scaled with two, by changing its own
 * translation and scale properties rather than the drawn image. When a second finger goes down,
 * the view records the finger distance and its current scale. Later moves scale by the ratio of
 * the new distance to that start distance, clamped to the range 0.5 to 4. When not zooming, each
 * move shifts the view by the raw screen movement since the previous event.
 */
package com.a007.robot.icanhelp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、可双指缩放的 ImageView
 */
public class DragImageView extends ImageView {

    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 4f;

    // 单指拖动时上一次的位置
    private float lastX;
    private float lastY;
    // 双指按下时的距离和缩放比例
    private float startDistance;
    private float startScale;
    /**
     * True only between a two-finger press with the fingers more than 10 px apart and the next
     * finger lift.
     */
    private boolean zooming = false;

    public DragImageView(Context context) {
        super(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startScale = getScaleX();
                    // The 10 px floor keeps the division in the scale formula away from distances
                    // close to zero.
                    zooming = startDistance > 10f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() >= 2) {
                    // 缩放
                    float scale = startScale * distance(event) / startDistance;
                    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                    setScaleX(scale);
                    setScaleY(scale);
                } else if (!zooming) {
                    // 拖动
                    setTranslationX(getTranslationX() + event.getRawX() - lastX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                zooming = false;
                // Resets the drag origin when a finger lifts, so the next single-finger move does
                // not make the view jump.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            default:
                break;
        }
        // Consumes every event so that the view keeps receiving the rest of the gesture.
        return true;
    }

    private float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}

package com.android.multitouch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves a sticker with one finger (translation) and scales it with two (the change in distance
 * between the fingers). Every event is first handed to the TouchCallback.
 *
 * Finger positions are turned into the parent's coordinates with the view's current left/top,
 * translation, pivot and scale, so moving or scaling the view while the fingers are down does
 * not make it jump.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /** Smallest and largest scale a pinch can reach. */
    public static final float MIN_SCALE = 0.25f;
    public static final float MAX_SCALE = 8f;

    private final TouchCallback callback;

    /** Last finger position (parent coordinates) of the dragging pointer. */
    private float lastX, lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /** Finger distance and view scale when the second finger went down. */
    private float startSpacing;
    private float startScale;
    private boolean pinching;

    public MultiTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (callback != null) {
            callback.onViewTouched(view, event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                startDrag(view, event, 0);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    startSpacing = spacing(view, event);
                    startScale = view.getScaleX();
                    pinching = startSpacing > 0;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float scale = startScale * spacing(view, event) / startSpacing;
                    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else {
                    int index = event.findPointerIndex(activePointerId);
                    if (index >= 0) {
                        float x = parentX(view, event.getX(index));
                        float y = parentY(view, event.getY(index));
                        view.setTranslationX(view.getTranslationX() + x - lastX);
                        view.setTranslationY(view.getTranslationY() + y - lastY);
                        // x, y were measured with the translation the event was delivered
                        // under, which is where the finger is now.
                        lastX = x;
                        lastY = y;
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                pinching = false;
                // Keep dragging with a finger that stays down.
                int upIndex = event.getActionIndex();
                startDrag(view, event, upIndex == 0 ? 1 : 0);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            default:
                break;
        }
        return true;
    }

    private void startDrag(View view, MotionEvent event, int index) {
        activePointerId = event.getPointerId(index);
        lastX = parentX(view, event.getX(index));
        lastY = parentY(view, event.getY(index));
    }

    /** Distance between the first two fingers in parent coordinates. */
    private float spacing(View view, MotionEvent event) {
        float dx = parentX(view, event.getX(0)) - parentX(view, event.getX(1));
        float dy = parentY(view, event.getY(0)) - parentY(view, event.getY(1));
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float parentX(View view, float x) {
        return view.getLeft() + view.getTranslationX() + view.getPivotX() + (x - view.getPivotX()) * view.getScaleX();
    }

    private static float parentY(View view, float y) {
        return view.getTop() + view.getTranslationY() + view.getPivotY() + (y - view.getPivotY()) * view.getScaleY();
    }
}

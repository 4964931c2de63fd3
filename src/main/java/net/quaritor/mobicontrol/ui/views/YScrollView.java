/*
 * A ScrollView that stops intercepting a gesture once its horizontal travel exceeds its vertical
 * travel, leaving mostly horizontal drags to its children.
 */
package net.quaritor.mobicontrol.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class YScrollView extends ScrollView {
    private float xDistance, yDistance, lastX, lastY;

    public YScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Totals reset on each new touch down.
                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Absolute steps add up across the gesture. Moving 10 right and 3 down, then 5
                // right and 1 up, gives x 15 and y 4, so the child keeps the events. Any other
                // case falls through to the ScrollView logic.
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                if (xDistance > yDistance) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}

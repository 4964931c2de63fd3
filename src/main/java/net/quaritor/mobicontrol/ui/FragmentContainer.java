/*
 * Wraps a FrameLayout so the touches meant for the hosted fragment can be switched off: while
 * blockTouchEvents is true, the container intercepts every touch event.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * {@link android.widget.FrameLayout} Wrapper to interrupt the encapsulated Fragment touch events
 * <p/>
 */
public class FragmentContainer extends FrameLayout {

    private boolean blockTouchEvents;

    public FragmentContainer(Context context) {
        super(context);
    }

    public FragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlockTouchEvents(boolean blockTouchEvent) {
        blockTouchEvents = blockTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true claims the gesture for this container, so its children no longer receive
        // it.
        return blockTouchEvents || super.onInterceptTouchEvent(ev);
    }
}

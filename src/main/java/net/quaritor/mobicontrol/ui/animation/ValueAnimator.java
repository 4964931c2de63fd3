/*
 * Animates an integer between two values by posting timed messages to a Handler. animate records
 * the start time and range, then queues the first tick; each tick computes the elapsed fraction of
 * the duration, maps it through the interpolator and reports the value to the listener, re-posting
 * itself every step milliseconds until the duration has passed and the final value is reported.
 * Calls run on the looper of the thread that created the animator.
 */
package net.quaritor.mobicontrol.ui.animation;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Interpolator;

public class ValueAnimator {
    private static final int MSG_ON_TICK = 1;
    ValueAnimationListener listener;
    final long step;
    final Interpolator interpolator;
    final float duration;
    int interval;
    int startValue;
    int currentPosition;
    long startTime;
    int finalValue;

    public static ValueAnimator newInstance(Interpolator interpolator, long duration, long step) {
        return new ValueAnimator(interpolator, duration, step);
    }

    public ValueAnimator(Interpolator interpolator, long duration, long step) {
        this.interpolator = interpolator;
        this.duration = duration;
        this.step = step;
    }

    final Handler animation = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_ON_TICK) {
                // Duration is held as a float, so this is a fractional division; 250 ms elapsed of
                // a 1000 ms duration gives 0.25.
                final float passed = (System.currentTimeMillis() - startTime) / duration;
                if (passed >= 1) {
                    if (listener != null) {
                        listener.onAnimationEnd(finalValue);

                    }
                } else {
                    if (listener != null) {
                        // With start 0, final 100 and a linear interpolator at 0.25, this gives 0
                        // + 0.25 * 100 = 25.
                        currentPosition = (int) (startValue + (interpolator.getInterpolation(passed) * interval));
                        listener.onProgress(currentPosition);
                        // The next tick is only queued while a listener is set, so a tick that
                        // finds no listener ends the animation without calling onAnimationEnd.
                        animation.sendEmptyMessageDelayed(MSG_ON_TICK, step);
                    }
                }
            }
            return true;
        }
    });

    public ValueAnimator setListener(ValueAnimationListener listener) {
        this.listener = listener;
        return this;
    }

    public ValueAnimator animate(int startValue, int finalValue) {
        startTime = System.currentTimeMillis();
        interval = finalValue - startValue;
        this.startValue = startValue;
        this.finalValue = finalValue;
        this.currentPosition = startValue;
        animation.sendEmptyMessageDelayed(MSG_ON_TICK, step);
        return this;
    }
}

/*
 * Callback for ValueAnimator, receiving each intermediate value and the final one.
 */
package net.quaritor.mobicontrol.ui.animation;

public interface ValueAnimationListener {

    void onProgress(int value);

    void onAnimationEnd(int value);
}

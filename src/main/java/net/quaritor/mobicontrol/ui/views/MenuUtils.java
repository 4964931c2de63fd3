/*
 * A SizeCallback for SlidingMenuView that makes view 0 narrower by the slide button's measured
 * width and gives every other view the full size.
 */
package net.quaritor.mobicontrol.ui.views;

import android.view.View;

public class MenuUtils {

    public static class SizeCallbackForMenu implements SlidingMenuView.SizeCallback {
        private final View btnSlide;
        private int btnWidth;

        public SizeCallbackForMenu(View btnSlide) {
            super();
            this.btnSlide = btnSlide;
        }

        @Override
        public void onGlobalLayout() {
            // SlidingMenuView calls this before getViewSize; until then btnWidth is 0. A width of
            // 1080 with a 120 button gives the menu 960.
            btnWidth = btnSlide.getMeasuredWidth();
        }

        @Override
        public void getViewSize(int idx, int width, int height, int[] dims) {
            dims[0] = width;
            dims[1] = height;
            final int menuIdx = 0;
            if (idx == menuIdx) {
                dims[0] = width - btnWidth;
            }
        }
    }
}

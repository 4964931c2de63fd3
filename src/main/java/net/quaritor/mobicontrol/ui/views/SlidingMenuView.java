/*
 * Lays out the menu and content views side by side inside its single child container. Because the
 * view ignores touch, only showMenu, hideMenu and toggleMenu move it. initViews adds the views
 * hidden, and a one-shot layout listener later sizes them through the SizeCallback and scrolls to
 * the chosen view. setViews must run before show, hide or bringFragmentToFront, since those use
 * menuView and fragmentHolder.
 */
package net.quaritor.mobicontrol.ui.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import java.util.List;

import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.FragmentContainer;

/**
 * A horizontal scroll view that slides a menu view in and out next to the content view,
 * laid out with the sizes given to initViews.
 */
public class SlidingMenuView extends HorizontalScrollView {
    private boolean menuShown;
    View menuView;
    private FragmentContainer fragmentHolder;
    final Handler handler;


    public SlidingMenuView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);

        handler = new Handler();
    }

    public void initViews(final List<View> views, final int scrollToViewIdx, final SizeCallback sizeCallback) {
        // The first child must be a ViewGroup, or the cast throws.
        ViewGroup parent = (ViewGroup) getChildAt(0);

        for (View view : views) {
            // Kept invisible until the layout listener re-adds them at their final sizes.
            view.setVisibility(INVISIBLE);
            parent.addView(view);
        }

        SliderOnGlobalLayoutListener l = new SliderOnGlobalLayoutListener(parent, views, scrollToViewIdx, sizeCallback);
        getViewTreeObserver().addOnGlobalLayoutListener(l);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Returning false from both touch methods means the user can never drag the slider;
        // scrolling happens only in code.
        return false;
    }


    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return false;
    }

    public void setViews(final View menuView,
                         final View contentView) {
        this.menuView = menuView;
        // The content view must contain a FragmentContainer with id contentFragment, or the cast
        // throws; fragmentHolder is null if no view has that id.
        fragmentHolder = (FragmentContainer) contentView.findViewById(ViewIds.contentFragment);
        menuShown = false;
    }

    public boolean isMenuShown() {
        return menuShown;
    }

    public void hideMenu() {
        // Scrolling by the menu's width puts the content at the left edge, so the menu sits off
        // screen.
        smoothScrollTo(menuView.getMeasuredWidth(), 0);
        menuView.setClickable(false);
        menuView.setEnabled(false);
        fragmentHolder.setBlockTouchEvents(false);

        // Posted to the handler, so the menu becomes invisible later from the queue rather than at
        // once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                menuView.setVisibility(INVISIBLE);
            }
        });

        menuShown = false;
    }

    public void showMenu() {
        smoothScrollTo(0, 0);
        menuView.setVisibility(VISIBLE);
        menuView.setClickable(true);
        menuView.setEnabled(true);
        // Blocks touches on the content while the menu is shown; hideMenu lifts the block.
        fragmentHolder.setBlockTouchEvents(true);
        menuShown = true;
    }

    public void toggleMenu() {
        if (menuShown) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    public void bringFragmentToFront() {
        fragmentHolder.bringToFront();
    }

    /**
     * Implementations write the width to dims[0] and the height to dims[1]. onGlobalLayout is
     * called once before any getViewSize call.
     */
    public interface SizeCallback {
        void getViewSize(int idx, int w, int h, int[] dims);

        void onGlobalLayout();
    }

    class SliderOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private final ViewGroup parent;
        private final List<View> views;
        private final int scrollToViewIdx;
        private final SizeCallback sizeCallback;
        int scrollToViewPos;

        SliderOnGlobalLayoutListener(final ViewGroup parent,
                                     final List<View> views,
                                     final int scrollToViewIdx,
                                     final SizeCallback sizeCallback) {
            this.parent = parent;
            this.views = views;
            this.scrollToViewIdx = scrollToViewIdx;
            this.sizeCallback = sizeCallback;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            final HorizontalScrollView me = SlidingMenuView.this;
            // Removed first so it runs only once, even though re-adding the views below triggers
            // further layouts.
            me.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            sizeCallback.onGlobalLayout();

            // Assumes the views added by initViews are still the first views.size() children.
            parent.removeViewsInLayout(0, views.size());

            int w = me.getMeasuredWidth();
            int h = me.getMeasuredHeight();

            // position of the master view at the start
            scrollToViewPos = 0;

            int[] dims = new int[2];

            for (int i = 0; i < views.size(); i++) {
                View child = views.get(i);
                sizeCallback.getViewSize(i, w, h, dims);
                child.setVisibility(VISIBLE);
                parent.addView(child, dims[0], dims[1]);

                // views before the target view add up to the initial scroll offset
                if (i < scrollToViewIdx) {
                    // With widths of 960 and 1080 and scrollToViewIdx 1, the offset is 960, so the
                    // first view starts scrolled off to the left. An index of 0 gives 0.
                    scrollToViewPos += dims[0];
                }
            }

            // Deferred to the handler queue, so the scroll runs after this callback returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    me.scrollBy(scrollToViewPos, 0);
                }
            });
        }


    }
}

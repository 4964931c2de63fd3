/*
 * A ListView whose header row stays hidden behind a negative top padding until the user drags down
 * from the top of the list, which steps a small state machine toward a refresh request. The scroll
 * listener records whether the first row is on screen. onTouchEvent starts a pull on ACTION_DOWN,
 * grows a clamped offset on each move, and on release either enters REFRESH or animates back. The
 * offset feeds updatePadding, so the header slides into view as the offset goes from 0 to
 * maximalPullLength. Listener callbacks are posted through a Handler, and callers end a refresh
 * with refreshComplete.
 */
package net.quaritor.mobicontrol.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.quaritor.mobicontrol.ui.animation.ValueAnimationListener;
import net.quaritor.mobicontrol.ui.animation.ValueAnimator;

@SuppressWarnings({"deprecation"})
public final class RefreshableListView extends ListView {

	private static final long CLOSE_ANIMATION_LENGTH = 150;
	private static final int ANIMATION_DELAY = 10;
	// Default pull length before density scaling; on a display with density 2.0 it becomes 150
	// pixels.
	private static final int HEIGHT = 75;
	private static final float CLOSING_FACTOR = 2f;
	private final LinearLayout pullView;

	private final int originalPadding;

	private float savedY;
	// How much of the header is revealed, in pixels: 0 is hidden and maximalPullLength is fully
	// shown.
	int offset;

	private final int maximalPullLength;
	private View pullContentView;
	private View refreshContentView;
	boolean onTopOfTheList;

	ListRefreshListener refreshListener;
	OnScrollListener chainedScrollListener;

	private final ValueAnimator animator;

	// NONE is idle, PULLING is a drag short of full length, PULLED is at full length, and REFRESH
	// waits for refreshComplete.
	enum RefreshState {NONE, STARTING, PULLING, PULLED, REFRESH}

	private RefreshState state;
	private boolean pullEnabled;

	// Drives the offset during the closing animation; at the end it resets the state to NONE so a
	// new pull can begin.
	private final ValueAnimationListener pullAnimationListener = new ValueAnimationListener() {
		@Override
		public void onProgress(int value) {
			offset = value;
			updateView();
		}

		@Override
		public void onAnimationEnd(int value) {
			offset = value;
			switchToNoneState();
			updateView();
		}
	};
	private final Handler callbackHandler = new Handler();
	private final OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (chainedScrollListener != null) {
				chainedScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Position 0 is the pull header itself, so this is true only when the list is scrolled
			// fully to the top; an empty list never counts as on top.
			onTopOfTheList = ((visibleItemCount > 0) && (firstVisibleItem == 0));
			if (chainedScrollListener != null) {
				chainedScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	};

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read without a namespace, and -1 means the attribute is absent, so no
		// view is inflated for it.
		int pullViewId = attrs.getAttributeResourceValue(null, "pull_view", -1);
		int refreshViewId = attrs.getAttributeResourceValue(null, "refresh_view", -1);
		int height = attrs.getAttributeIntValue(null, "pull_length", HEIGHT);
		float density = context.getResources().getDisplayMetrics().density;
		maximalPullLength = (int) (height * density);
		pullView = new LinearLayout(context);

		addHeaderView(pullView);
		originalPadding = getPaddingTop();
		// Shifts the content up by the full pull length to hide the header; a top padding of 10
		// with a length of 150 gives -140.
		setPadding(getPaddingLeft(), originalPadding - maximalPullLength, getPaddingRight(), getPaddingBottom());
		if (pullViewId != -1) {
			setPullView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(pullViewId, null));
		}
		if (refreshViewId != -1) {
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(refreshViewId, null);
			view.setVisibility(View.GONE);
			setRefreshView(view);
		}
		animator = ValueAnimator.newInstance(new AccelerateInterpolator(CLOSING_FACTOR), CLOSE_ANIMATION_LENGTH, ANIMATION_DELAY).setListener(pullAnimationListener);
		state = RefreshState.NONE;
		// Installed through super because the overridden setOnScrollListener only stores a chained
		// listener, so callers can't displace this one.
		super.setOnScrollListener(scrollListener);
		pullEnabled = true;
	}


	public void setPullView(View pullContentView) {
		if (this.pullContentView != null) {
			pullView.removeView(this.pullContentView);
		}
		// The content is exactly as tall as the hidden strip; switchToRefreshState and
		// switchToNoneState swap which of the two views is visible.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maximalPullLength);
		pullView.addView(pullContentView, params);
		this.pullContentView = pullContentView;
	}

	public void setRefreshView(View refreshContentView) {
		if (this.refreshContentView != null) {
			pullView.removeView(this.refreshContentView);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maximalPullLength);
		pullView.addView(refreshContentView, params);
		this.refreshContentView = refreshContentView;
	}

	public View getRefreshContentView() {
		return refreshContentView;
	}

	public View getPullContentView() {
		return pullContentView;
	}

	private void updatePadding() {
		// With a length of 150, offset 0 gives original-150 (hidden), offset 60 gives original-90,
		// and offset 150 gives the original padding (fully shown).
		int top = maximalPullLength - offset;
		setPadding(getPaddingLeft(), originalPadding - top, getPaddingRight(), getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullEnabled) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// A pull can start only at the top of the list and while no refresh is pending.
				if (onTopOfTheList && (state != RefreshState.REFRESH)) {
					savedY = ev.getY();
					offset = 0;
					state = RefreshState.PULLING;
					// Requires a pull view, set through the pull_view attribute or setPullView,
					// before the first touch.
					pullContentView.setVisibility(VISIBLE);
				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				// A release at full length starts a refresh; a release short of it animates the
				// header closed.
				if ((state != RefreshState.NONE) && (state != RefreshState.REFRESH)) {
					if (state == RefreshState.PULLED) {
						switchToRefreshState();
					} else {
						switchToNoneState();
						refreshComplete();
					}
					// The next ACTION_DOWN starts a pull only after the scroll listener reports
					// the top again.
					onTopOfTheList = false;
				}
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				if ((state != RefreshState.NONE) && (state != RefreshState.REFRESH)) {
					// Adds the vertical movement since the last event: offset 100, savedY 200 and
					// y 230 give 130, which is then clamped to the range 0 to maximalPullLength.
					offset += (int) (ev.getY() - savedY);
					offset = clampOffset(offset);
					savedY = ev.getY();
					// State changes only when the offset crosses the full length, so each callback
					// is posted once per crossing rather than on every move.
					if ((offset == maximalPullLength) && (state == RefreshState.PULLING)) {
						state = RefreshState.PULLED;
						firePullEvent();
					} else if ((offset < maximalPullLength) && (state == RefreshState.PULLED)) {
						state = RefreshState.PULLING;
						fireRetractEvent();
					}
					updateView();
				}
			}
		}
		// The event always reaches ListView as well, so normal scrolling keeps working during a
		// pull.
		return super.onTouchEvent(ev);
	}

	public boolean isPullEnabled() {
		return pullEnabled;
	}

	public void setPullEnabled(boolean val) {
		pullEnabled = val;
	}

	// Public so callers can trigger a refresh themselves; requires both the pull view and the
	// refresh view to be set.
	public void switchToRefreshState() {
		pullContentView.setVisibility(GONE);
		refreshContentView.setVisibility(VISIBLE);
		pullView.invalidate();
		state = RefreshState.REFRESH;
		fireRefreshEvent();
	}

	final void switchToNoneState() {
		refreshContentView.setVisibility(GONE);
		pullContentView.setVisibility(VISIBLE);
		state = RefreshState.NONE;
	}

	private void fireRefreshEvent() {
		if (refreshListener != null) {
			// The Handler is bound to the thread that created the view, so the callback runs after
			// the current touch event has finished.
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					refreshListener.onRefreshRequested();
				}
			});
		}
	}

	private void firePullEvent() {
		if (refreshListener != null) {
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					refreshListener.onPulledFully();
				}
			});
		}
	}

	private void fireRetractEvent() {
		if (refreshListener != null) {
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					refreshListener.onRetract();
				}
			});
		}
	}


	private int clampOffset(int offset) {
		int newOffset = offset;
		if (newOffset < 0) {
			newOffset = 0;
		} else if (newOffset > maximalPullLength) {
			newOffset = maximalPullLength;
		}
		return newOffset;
	}

	final void updateView() {
		updatePadding();
		invalidate();
	}

	public void refreshComplete() {
		// Re-attaches the listener, then animates from the current offset to 0; the animation's
		// end resets the state to NONE.
		animator.setListener(pullAnimationListener).animate(offset, 0);
	}

	public void setListRefreshListener(ListRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		chainedScrollListener = l;
	}
}

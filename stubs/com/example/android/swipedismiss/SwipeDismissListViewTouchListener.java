/*
 * Stand-in for SwipeDismissListViewTouchListener (com.example.android.swipedismiss), written for this
 * project: a row dragged sideways past a third of the list's width, or flung sideways, is reported as
 * dismissed. The row slides back into place; the callback decides what to remove.
 */
package com.example.android.swipedismiss;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView mListView;
	private final OnDismissCallback mCallback;
	private final int mSlop;
	private final int mMinFlingVelocity;
	private boolean mPaused;
	private boolean mSwiping;
	private float mDownX;
	private float mDownY;
	private View mDownView;
	private int mDownPosition;
	private VelocityTracker mTracker;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		mListView = listView;
		mCallback = callback;
		ViewConfiguration config = ViewConfiguration.get(listView.getContext());
		mSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 16;
	}

	/** Swiping is paused while the list scrolls. */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			reset();
			if (mPaused) {
				return false;
			}
			Rect rect = new Rect();
			for (int i = 0; i < mListView.getChildCount(); i++) {
				View child = mListView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains((int) event.getX(), (int) event.getY())) {
					mDownView = child;
					mDownPosition = mListView.getPositionForView(child);
					mDownX = event.getRawX();
					mDownY = event.getRawY();
					mTracker = VelocityTracker.obtain();
					mTracker.addMovement(event);
					break;
				}
			}
			return false;

		case MotionEvent.ACTION_MOVE: {
			if (mTracker == null || mPaused) {
				return false;
			}
			mTracker.addMovement(event);
			float deltaX = event.getRawX() - mDownX;
			if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaX) > Math.abs(event.getRawY() - mDownY)) {
				mSwiping = true;
				mListView.requestDisallowInterceptTouchEvent(true);
				// Cancel the list's own handling, so the drag is not also a click or a scroll.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				mDownView.setTranslationX(deltaX);
				mDownView.setAlpha(Math.max(0.2f, 1f - Math.abs(deltaX) / Math.max(1, mListView.getWidth())));
				return true;
			}
			return false;
		}

		case MotionEvent.ACTION_UP: {
			if (mTracker == null) {
				return false;
			}
			mTracker.addMovement(event);
			mTracker.computeCurrentVelocity(1000);
			float velocityX = mTracker.getXVelocity();
			float deltaX = event.getRawX() - mDownX;
			boolean swiped = mSwiping;
			// In this stub a drag counts as a dismissal past a third of the list's width, while
			// the public listener uses half the row's width.
			boolean dismiss = swiped && (Math.abs(deltaX) > mListView.getWidth() / 3
					|| (Math.abs(velocityX) > mMinFlingVelocity && Math.abs(velocityX) > Math.abs(mTracker.getYVelocity())
							&& (velocityX < 0) == (deltaX < 0)));
			int position = mDownPosition;
			reset();
			if (dismiss && position != ListView.INVALID_POSITION) {
				// This stub calls back at once and the row snaps back. The public listener first
				// slides the row out and collapses its height, then reports the positions,
				// batching them when several dismissals overlap.
				mCallback.onDismiss(mListView, new int[] { position });
			}
			return swiped;
		}

		case MotionEvent.ACTION_CANCEL:
			reset();
			return false;
		}
		return false;
	}

	private void reset() {
		if (mDownView != null) {
			mDownView.setTranslationX(0);
			mDownView.setAlpha(1);
		}
		if (mTracker != null) {
			mTracker.recycle();
		}
		mTracker = null;
		mDownView = null;
		mSwiping = false;
	}
}

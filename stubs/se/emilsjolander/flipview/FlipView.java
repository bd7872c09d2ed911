/*
 * Stand-in for FlipView (se.emilsjolander.flipview), written for this project: shows one adapter page at
 * a time. Page 0 is built when the adapter is set, other pages when first shown.
 */
package se.emilsjolander.flipview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Pages switch at once with no flip animation, and peakNext only logs, unlike the library, which
 * animates both the flip and the peek.
 */
public class FlipView extends FrameLayout {

	public interface OnFlipListener {
		void onFlippedToPage(FlipView v, int position, long id);
	}

	private ListAdapter mAdapter;
	private View[] mPages = new View[0];
	private int mCurrentPage;
	private OnFlipListener mListener;

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		removeAllViews();
		mAdapter = adapter;
		mPages = new View[adapter.getCount()];
		if (mPages.length > 0) {
			showPage(0);
		}
	}

	public void setOnFlipListener(OnFlipListener listener) {
		mListener = listener;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void peakNext(boolean once) {
		Log.d("FlipView", "peakNext(" + once + "): " + (mCurrentPage + 1 < mPages.length ? "a next page exists" : "no next page"));
	}

	public void smoothFlipTo(int page) {
		if (page < 0 || page >= mPages.length) {
			throw new IllegalArgumentException("No page " + page + " in a FlipView of " + mPages.length);
		}
		showPage(page);
		if (mListener != null) {
			mListener.onFlippedToPage(this, page, mAdapter.getItemId(page));
		}
	}

	private void showPage(int page) {
		if (mPages[page] == null) {
			mPages[page] = mAdapter.getView(page, null, this);
			addView(mPages[page]);
		}
		for (int i = 0; i < mPages.length; i++) {
			if (mPages[i] != null) {
				mPages[i].setVisibility(i == page ? View.VISIBLE : View.GONE);
			}
		}
		mCurrentPage = page;
	}
}

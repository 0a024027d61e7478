package com.sollero.sunbreakfast.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a header view pinned over its top rows. The adapter decides through
 * PinnedHeaderAdapter whether the header shows, and the list's scroll listener is expected to
 * call configureHeaderView with the first visible position.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * getPinnedHeaderState answers 0 to hide the header, 1 to show it at the top and 2 to let the
	 * next section's first row push it up.
	 */
	public interface PinnedHeaderAdapter {
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int HEADER_GONE = 0;
	private static final int HEADER_VISIBLE = 1;
	private static final int HEADER_PUSHED_UP = 2;

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// A fading edge would show through the header, so it is turned off while one is set.
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Places the header for the given first visible position. In the pushed-up state the header's
	 * bottom follows the first row's bottom: a 40 px header over a row ending at 25 px sits at
	 * y = -15.
	 */
	public void configureHeaderView(int position) {
		ListAdapter adapter = getAdapter();
		if (mHeaderView == null || !(adapter instanceof PinnedHeaderAdapter)) {
			return;
		}
		// With no rows there is nothing to title; the adapters would look up a missing section.
		if (adapter.getCount() == 0) {
			mHeaderViewVisible = false;
			return;
		}
		PinnedHeaderAdapter pinnedAdapter = (PinnedHeaderAdapter) adapter;
		switch (pinnedAdapter.getPinnedHeaderState(position)) {
		case HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case HEADER_VISIBLE:
			pinnedAdapter.configurePinnedHeader(mHeaderView, position, 255);
			layoutHeader(0);
			mHeaderViewVisible = true;
			break;
		case HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int y = 0;
			if (firstView != null) {
				y = Math.min(0, firstView.getBottom() - mHeaderViewHeight);
			}
			pinnedAdapter.configurePinnedHeader(mHeaderView, position, 255);
			layoutHeader(y);
			mHeaderViewVisible = true;
			break;
		}
		invalidate();
	}

	/**
	 * The header has no parent, so a text change made by configurePinnedHeader only marks it for
	 * layout; it is measured and laid out again here.
	 */
	private void layoutHeader(int y) {
		if (mHeaderView.isLayoutRequested() || mHeaderView.getTop() != y) {
			mHeaderView.measure(
					MeasureSpec.makeMeasureSpec(mHeaderViewWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mHeaderViewHeight, MeasureSpec.EXACTLY));
			mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}

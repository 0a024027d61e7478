package com.sollero.sunbreakfast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pinned-header list under the names used by the week screen; it behaves exactly like
 * PinnedHeaderListView.
 */
public class PinnedHeaderListViewDH extends PinnedHeaderListView {

	public interface PinnedHeaderAdapter extends PinnedHeaderListView.PinnedHeaderAdapter {
	}

	public PinnedHeaderListViewDH(Context context) {
		super(context);
	}

	public PinnedHeaderListViewDH(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeader(View header) {
		setPinnedHeaderView(header);
	}

	public void controlPinnedHeader(int position) {
		configureHeaderView(position);
	}
}

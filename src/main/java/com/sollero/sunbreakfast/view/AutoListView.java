package com.sollero.sunbreakfast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollero.sunbreakfast.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-to-refresh header row and a load-more footer row. The header is row 0 and
 * the footer follows the last item, so adapter position p is item p - 1. Pulling down from the
 * top and letting go past the threshold calls OnRefreshListener.onRefresh; coming to rest on the
 * footer calls OnLoadListener.onLoad while the last page said more may come.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/** Page size the callers request; a full page means more may follow. */
	private static final int PAGE_SIZE = 20;
	/** Finger travel is divided by this, so the header follows at half speed. */
	private static final int RATIO = 2;
	/** Extra pull beyond the header's height needed before letting go refreshes. */
	private static final int SPACE = 20;

	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View header;
	private ImageView arrow;
	private TextView tip;
	private TextView lastUpdate;
	private ProgressBar refreshing;
	private int headerHeight;

	private TextView loadFull;
	private TextView more;
	private ProgressBar loading;
	private TextView noData;

	private int state = IDLE;
	private int firstVisibleItem;
	private boolean isRecorded;
	private int startY;
	private boolean isLoading;
	private boolean hasMore;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		header = inflater.inflate(R.layout.listview_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();

		View footer = inflater.inflate(R.layout.listview_footer, this, false);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);
		noData = (TextView) footer.findViewById(R.id.noData);
		showFooter(null);

		addHeaderView(header, null, false);
		addFooterView(footer);
		refreshHeaderByState();
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void onRefreshComplete() {
		lastUpdate.setText(getContext().getString(R.string.lastUpdateTime,
				new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date())));
		state = IDLE;
		refreshHeaderByState();
	}

	public void onLoadComplete() {
		// A second call, after setResultSize has picked the footer, leaves it as it is.
		if (!isLoading) {
			return;
		}
		isLoading = false;
		showFooter(more);
	}

	/**
	 * Tells the list how many items the last request returned. An empty first page shows noData,
	 * a short page (or an empty later one) shows loadFull, and a full page of 20 shows more and
	 * lets the next rest at the end load again.
	 */
	public void setResultSize(int resultSize) {
		ListAdapter adapter = getAdapter();
		int itemCount = adapter == null ? 0
				: adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (resultSize == 0 && itemCount == 0) {
			hasMore = false;
			showFooter(noData);
		} else if (resultSize < PAGE_SIZE) {
			hasMore = false;
			showFooter(loadFull);
		} else {
			hasMore = true;
			showFooter(more);
		}
	}

	private void showFooter(View shown) {
		loadFull.setVisibility(shown == loadFull ? View.VISIBLE : View.GONE);
		more.setVisibility(shown == more ? View.VISIBLE : View.GONE);
		loading.setVisibility(shown == loading ? View.VISIBLE : View.GONE);
		noData.setVisibility(shown == noData ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && hasMore
				&& onLoadListener != null
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			isLoading = true;
			showFooter(loading);
			onLoadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			whenMove(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == PULL) {
				state = IDLE;
				refreshHeaderByState();
			} else if (state == RELEASE) {
				state = REFRESHING;
				refreshHeaderByState();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			isRecorded = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Moves the header down with the finger while pulling from the top. With a 60 px header, a
	 * 170 px drag gives space 85, which passes 60 + 20 and arms the refresh.
	 */
	private void whenMove(MotionEvent ev) {
		if (!isRecorded) {
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			return;
		}
		if (state == REFRESHING) {
			return;
		}
		int space = ((int) ev.getY() - startY) / RATIO;
		if (space <= 0) {
			if (state != IDLE) {
				state = IDLE;
				refreshHeaderByState();
			}
			return;
		}
		int newState = space > headerHeight + SPACE ? RELEASE : PULL;
		if (newState != state) {
			state = newState;
			refreshHeaderByState();
		}
		header.setPadding(0, space - headerHeight, 0, 0);
	}

	private void refreshHeaderByState() {
		switch (state) {
		case IDLE:
			header.setPadding(0, -headerHeight, 0, 0);
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			refreshing.setVisibility(View.GONE);
			tip.setText(R.string.pull_to_refresh);
			break;
		case PULL:
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			refreshing.setVisibility(View.GONE);
			tip.setText(R.string.pull_to_refresh);
			break;
		case RELEASE:
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(180);
			refreshing.setVisibility(View.GONE);
			tip.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			header.setPadding(0, 0, 0, 0);
			arrow.setVisibility(View.GONE);
			refreshing.setVisibility(View.VISIBLE);
			tip.setText(R.string.refreshing);
			break;
		}
	}
}

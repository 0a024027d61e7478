/*
 * Feeds a PinnedHeaderListViewDH with products grouped by category name. Each row shows the title,
 * price and image, and the first row of a run of equal category names also shows that name as an
 * inline header. As the scroll listener, the adapter passes the first visible position to the
 * list, which calls getPinnedHeaderState and configurePinnedHeader to draw the floating header.
 * configurePinnedHeader also passes the current category to the WeekCategoryAdapter, so the two
 * lists stay aligned. Each category's products must be contiguous, since headers are found only by
 * comparing neighbouring rows.
 */
package com.sollero.sunbreakfast.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollero.sunbreakfast.BaseApplication;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.entiy.ProductInfo;
import com.sollero.sunbreakfast.view.PinnedHeaderListViewDH;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrgMenuGroupAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, PinnedHeaderListViewDH.PinnedHeaderAdapter {
	private static final String TAG = OrgMenuGroupAdapter.class.getSimpleName();
	private LayoutInflater mLayoutInflater;
	private Context context;
	private List<ProductInfo> foodTypeList;
	private List<ProductInfo> mData; // 自定义的类，要展示的数据

	ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only the DH list variant positions the pinned header; other AbsListViews are ignored.
		if (view instanceof PinnedHeaderListViewDH) {
			((PinnedHeaderListViewDH) view)
					.controlPinnedHeader(firstVisibleItem);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private WeekCategoryAdapter mOrgMenuCateAdapter;
	private BaseApplication app;

	/**
	 * Sets only the context, data and inflater. The image loading in getView and the category
	 * update in configurePinnedHeader use fields set only by the six-argument constructor.
	 */
	public OrgMenuGroupAdapter(Context pContext, List<ProductInfo> pData) {
		this.context = pContext;
		this.mData = pData;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public OrgMenuGroupAdapter(Context pContext,
			WeekCategoryAdapter _OrgMenuCateAdapter,
			List<ProductInfo> pData, ImageLoader _imageLoader,
			DisplayImageOptions _options, List<ProductInfo> foodTypeList) {
		this.context = pContext;
		this.mData = pData;
		this.mOrgMenuCateAdapter = _OrgMenuCateAdapter;
		mLayoutInflater = LayoutInflater.from(context);
		this.imageLoader = _imageLoader;
		this.options = _options;
		this.foodTypeList = foodTypeList;
	}

	private class ViewHolder {
		TextView title;
		TextView tvTitle;
		TextView tvPrice;
		ImageView ivImg;
		LinearLayout linearLayout2;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.week_company_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.friends_item_header_text);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_week);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_product_price);
			viewHolder.ivImg = (ImageView) convertView
					.findViewById(R.id.iv_product_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 获取要展示的数据
		ProductInfo itemEntity = (ProductInfo) getItem(position);
		String title = itemEntity.title;
		double price = itemEntity.sell_price;
		viewHolder.tvTitle.setText(title);
		// The price is appended as a raw double, so 12.5 shows as "￥ 12.5" and 12 shows as "￥
		// 12.0".
		viewHolder.tvPrice.setText("￥ " + price);
		imageLoader.displayImage(itemEntity.img_url, viewHolder.ivImg, options);

		// The inline header is set on every bind because a recycled row may still have it visible
		// from another position.
		if (needTitle(position)) {
			viewHolder.title.setText(itemEntity.getCategory_name());
			viewHolder.title.setVisibility(View.VISIBLE);
		} else {
			viewHolder.title.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of throwing, which isMove relies on at
		// the last row.
		return mData != null && position < getCount() ? mData.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 0 = header gone, 1 = header visible, 2 = header pushed up
	@Override
	public int getPinnedHeaderState(int position) {
		// Empty data or a negative position means nothing to pin, so the floating header is
		// hidden.
		if (getCount() == 0 || position < 0) {
			return 0;
		}

		// State 2 is returned when the next row starts a different category, letting the list push
		// the header up as that row's inline header arrives. For example, with categories A, A, B,
		// position 1 gives 2 and position 0 gives 1.
		if (isMove(position)) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {
		// The position must be a valid index; otherwise getItem returns null and reading the
		// category name fails.
		ProductInfo itemEntity = (ProductInfo) getItem(position);
		String headerValue = itemEntity.getCategory_name();
		Log.e(TAG, "header = " + headerValue);
		// With an empty name, the header keeps its previous text, but the name is still passed to
		// the category adapter below.
		if (!TextUtils.isEmpty(headerValue)) {
			TextView headerTextView = (TextView) headerView
					.findViewById(R.id.friends_list_header_text);
			headerTextView.setText(headerValue);
		}
		
		// Keeps the category list's selection in step with the pinned header; that list redraws
		// itself when the selection changes.
		mOrgMenuCateAdapter.setSelectedPosition(headerValue);
	}

	/**
	 * A row gets an inline header when it is row 0 or its category differs from the previous
	 * row's; null items or null names never get one. For example, categories A, A, B give true,
	 * false, true.
	 */
	private boolean needTitle(int position) {
		if (0 == position) {
			return true;
		}
		if (position < 0) {
			return false;
		}
		ProductInfo curItem = (ProductInfo) getItem(position);
		ProductInfo previousItem = (ProductInfo) getItem(position - 1);
		if (curItem == null || previousItem == null) {
			return false;
		}
		String currentStr = curItem.getCategory_name();
		String previousStr = previousItem.getCategory_name();
		if (previousStr == null || currentStr == null) {
			return false;
		}
		return !currentStr.equals(previousStr);
	}

	/**
	 * The last row has no next item, so it never reports a push-up.
	 */
	private boolean isMove(int position) {
		ProductInfo curItem = (ProductInfo) getItem(position);
		ProductInfo nextItem = (ProductInfo) getItem(position + 1);
		if (curItem == null || nextItem == null) {
			return false;
		}
		String currentStr = curItem.getCategory_name();
		String nextStr = nextItem.getCategory_name();
		if (currentStr == null || nextStr == null) {
			return false;
		}
		return !currentStr.equals(nextStr);
	}

	/**
	 * Replaces the list reference and redraws; header states come from the new order on the next
	 * scroll.
	 */
	public void refreshData(List<ProductInfo> listItems) {
		mData = listItems;
		this.notifyDataSetChanged();
	}
}

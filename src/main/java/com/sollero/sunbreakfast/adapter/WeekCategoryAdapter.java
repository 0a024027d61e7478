package com.sollero.sunbreakfast.adapter;

import android.content.Context;

import com.sollero.sunbreakfast.entiy.ProductInfo;

import java.util.List;

/**
 * Week plan categories. Besides selecting by row, the goods list's pinned header selects the row
 * whose title it shows.
 */
public class WeekCategoryAdapter extends CategorylistAdapter {

	public WeekCategoryAdapter(Context context, List<ProductInfo> categoryList) {
		super(context, categoryList);
	}

	/**
	 * Selects the first row titled title and redraws when that changes the selection; an unknown
	 * or null title keeps the current selection. The pinned header calls this on every layout of
	 * the goods list, so redrawing on each call would lay both lists out again without end.
	 */
	public void setSelectedPosition(String title) {
		for (int i = 0; i < categoryList.size(); i++) {
			if (categoryList.get(i).title != null
					&& categoryList.get(i).title.equals(title)) {
				if (selectedPosition != i) {
					selectedPosition = i;
					notifyDataSetChanged();
				}
				return;
			}
		}
	}

	public void refreshData(List<ProductInfo> listItems) {
		categoryList = listItems;
		notifyDataSetChanged();
	}
}

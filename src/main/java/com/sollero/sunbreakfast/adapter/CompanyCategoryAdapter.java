package com.sollero.sunbreakfast.adapter;

import android.content.Context;

import com.sollero.sunbreakfast.entiy.ProductInfo;

import java.util.List;

/**
 * Categories of the company ordering screen; rows and selection as in CategorylistAdapter.
 */
public class CompanyCategoryAdapter extends CategorylistAdapter {

	public CompanyCategoryAdapter(Context context, List<ProductInfo> categoryList) {
		super(context, categoryList);
	}
}

package com.sollero.sunbreakfast.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.entiy.ProductInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Company goods grouped under pinned category headers, like ProductInfoAdapter but without the
 * cart: the quantity control of each row is hidden, so no cart or total labels are needed.
 */
public class FoodAdapter extends ProductInfoAdapter {

	public interface OnPinneChangeListener extends ProductInfoAdapter.OnPinneChangeListener {
	}

	public FoodAdapter(Context context, List<ProductInfo> foodList,
			List<ProductInfo> categoryList, List<Integer> foodTpyePositionList,
			ImageLoader _imageLoader, DisplayImageOptions _options) {
		super(context, foodList, categoryList, foodTpyePositionList, null, null,
				_imageLoader, _options, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.llAddAndSub).setVisibility(View.GONE);
		return view;
	}
}

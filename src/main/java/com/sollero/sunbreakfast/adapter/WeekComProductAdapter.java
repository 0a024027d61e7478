/*
 * Lists weekly company products as rows with an image, two labels and a price, all read from one
 * ProductInfo per position. Images are loaded through the ImageLoader and DisplayImageOptions the
 * caller injects. refreshData swaps in a new list and redraws. CheckExist searches
 * app.shoppingCart, not this adapter's list.
 */
package com.sollero.sunbreakfast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.sunbreakfast.BaseApplication;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.entiy.ProductInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 周企业商品适配器
 */
public class WeekComProductAdapter extends BaseAdapter {
	Context context;
	List<ProductInfo> ProductList;
	LayoutInflater inflater;
	DisplayImageOptions mOptions;
	ImageLoader mImageLoader;
	/**
	 * Held as a field and reassigned on each getView, so it refers only to the most recently bound
	 * row.
	 */
	ViewHolder holder;
	private BaseApplication app;

	public WeekComProductAdapter(Context context,
			List<ProductInfo> ProductList, ImageLoader _imageLoader,
			DisplayImageOptions _options, BaseApplication app) {
		this.context = context;
		this.ProductList = ProductList;
		this.mImageLoader = _imageLoader;
		this.mOptions = _options;
		inflater = LayoutInflater.from(context);
		this.app = app;
	}

	@Override
	public int getCount() {
		return ProductList.size() == 0 ? 0 : ProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return ProductList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate once per new row and cache child views in the tag for reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.week_company_item, null);
			holder = new ViewHolder();

			holder.iv_product_image = (ImageView) convertView
					.findViewById(R.id.iv_product_image);// 图片
			holder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);// 星期
			holder.tv_set_meal = (TextView) convertView
					.findViewById(R.id.tv_set_meal);// 套餐名
			holder.tv_product_price = (TextView) convertView
					.findViewById(R.id.tv_product_price);// 价格

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Image fetching and display are delegated to the injected loader, using the caller's
		// options.
		mImageLoader.displayImage(ProductList.get(position).img_url,
				holder.iv_product_image, mOptions);

		// Both the weekday label and the set-meal label are filled from the same title field.
		holder.tv_week.setText(ProductList.get(position).title);
		holder.tv_set_meal.setText(ProductList.get(position).title);
		// Price is concatenated as a raw double, e.g. 12 shows as ￥12.0.
		holder.tv_product_price.setText("￥"
				+ ProductList.get(position).sell_price);

		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void refreshData(List<ProductInfo> listItems) {
		// Replaces the backing list and asks the ListView to rebind.
		this.ProductList = listItems;
		this.notifyDataSetChanged();
	}

	public class ViewHolder {
		ImageView iv_product_image;
		TextView tv_week;// 星期
		TextView tv_set_meal;// 套餐名
		TextView tv_product_price;// 菜品价格
	}

	/**
	 * 购物车判断是否已经存在
	 * 
	 * @param id
	 */
	protected int CheckExist(int id) {
		int ExistPos = 0;// 0不存在，否则为位置+1

		if (app.shoppingCart.size() > 0) {
			// Scans app.shoppingCart fully; the last matching id decides, returned as index + 1.
			for (int i = 0; i < app.shoppingCart.size(); i++) {
				if (app.shoppingCart.get(i).id == id) {
					ExistPos = i + 1;
				}
			}
			return ExistPos;
		} else {
			return ExistPos;
		}

	}

}

/*
 * Binds one MyOrders per recycled row and builds the goods summary in a single pass over
 * order.goods, taking the image from the first goods line. The adapter reads the caller's list
 * directly, so the caller must call notifyDataSetChanged after changing it. Images go through the
 * shared loader with the caller's options.
 */
package com.sollero.sunbreakfast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.entiy.MyOrderGoods;
import com.sollero.sunbreakfast.entiy.MyOrders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One order per row (fragment_list_item): number, date, status, total, its goods as
 * "title x quantity" joined by ", " and the first goods line's image.
 */
public class FragmentAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<MyOrders> orderList;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;

	public FragmentAdapter(Context context, List<MyOrders> orderList,
			ImageLoader _mImageLoader, DisplayImageOptions _mOptions) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.orderList = orderList;
		mImageLoader = _mImageLoader;
		mOptions = _mOptions;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_list_item, null);
			holder = new ViewHolder();
			holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
			holder.tv_order_no = (TextView) convertView
					.findViewById(R.id.tv_order_no);
			holder.tv_order_date = (TextView) convertView
					.findViewById(R.id.tv_order_date);
			holder.tv_order_status = (TextView) convertView
					.findViewById(R.id.tv_order_status);
			holder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
			holder.tv_goods_num = (TextView) convertView
					.findViewById(R.id.tv_goods_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyOrders order = orderList.get(position);
		holder.tv_order_no.setText(order.order_no);
		holder.tv_order_date.setText(order.add_time_str);
		holder.tv_order_status.setText(order.status_desc);
		// order_amount is appended as it comes, with no rounding or formatting.
		holder.tv_total.setText("￥" + order.order_amount);

		StringBuilder goodsText = new StringBuilder();
		String imgUrl = null;
		// A null goods list leaves the summary empty and the image url null.
		if (order.goods != null) {
			for (MyOrderGoods goods : order.goods) {
				// Only the first goods line finds the builder empty, so it gets no separator and
				// supplies the image url. For goods A with quantity 2 and B with quantity 1, the
				// text reads "A x 2, B x 1" and A's image is shown.
				if (goodsText.length() > 0) {
					goodsText.append(", ");
				} else {
					imgUrl = goods.img_url;
				}
				goodsText.append(goods.goods_title).append(" x ").append(goods.quantity);
			}
		}
		holder.tv_goods_num.setText(goodsText.toString());
		// A null url clears an image left in a reused row.
		mImageLoader.displayImage(imgUrl, holder.item_img, mOptions);
		return convertView;
	}

	class ViewHolder {
		ImageView item_img;
		TextView tv_order_no;
		TextView tv_order_date;
		TextView tv_order_status;
		TextView tv_total;
		TextView tv_goods_num;
	}
}

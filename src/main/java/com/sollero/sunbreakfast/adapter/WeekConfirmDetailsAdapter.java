/*
 * Read-only list for the weekly order confirmation screen, showing each product's name, unit price
 * and quantity with no editing controls. Rows are inflated once and reused through a holder kept
 * in the view tag.
 */
package com.sollero.sunbreakfast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.entiy.ProductInfo;

import java.util.List;

/**
 * 周订单确认详细菜 Adapter
 */
public class WeekConfirmDetailsAdapter extends BaseAdapter {
	Context context;
	List<ProductInfo> detailsList;
	private LayoutInflater inflater;

	public WeekConfirmDetailsAdapter(Context context,
			List<ProductInfo> detailsList) {
		this.context = context;
		this.detailsList = detailsList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Equals size(); an empty list shows no rows.
		return detailsList.size() == 0 ? 0 : detailsList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate only for a new row; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.details_list_item, null);
			holder = new ViewHolder();
			holder.product_name = (TextView) convertView
					.findViewById(R.id.product_name);
			holder.product_price = (TextView) convertView
					.findViewById(R.id.product_price);
			holder.product_num = (TextView) convertView
					.findViewById(R.id.product_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.product_name.setText(detailsList.get(position).title);
		// Unit price as a raw double, e.g. 8.5 gives ￥8.5.
		holder.product_price.setText("￥" + detailsList.get(position).sell_price);
		// Quantity with an x prefix, e.g. num 2 shows x2.
		holder.product_num.setText("x" + detailsList.get(position).num);

		return convertView;
	}

	public class ViewHolder {
		TextView product_name;// 商品 名称
		TextView product_price;// 商品单价
		TextView product_num;// 商品数量
	}
}

/*
 * Binds each category's title to a recycled row and colours the row by whether its position equals
 * selectedPosition. setSelectedPosition only stores the index, so the caller must call
 * notifyDataSetChanged afterwards for the colours to change, as WeekCategoryAdapter does.
 */
package com.sollero.sunbreakfast.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.entiy.ProductInfo;

import java.util.List;

/**
 * Category names (category_list_item) for the left-hand list of the ordering screens. The
 * selected row, the first one until setSelectedPosition is called, is drawn white with orange
 * text; the others grey with dark text.
 */
public class CategorylistAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<ProductInfo> categoryList;
	/**
	 * Index into categoryList with no range check; a value outside 0..getCount()-1 leaves every
	 * row unselected.
	 */
	int selectedPosition = 0;

	public CategorylistAdapter(Context context, List<ProductInfo> categoryList) {
		this.context = context;
		this.categoryList = categoryList;
		inflater = LayoutInflater.from(context);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public ProductInfo getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list has none to reuse; its ViewHolder, kept in the tag,
		// saves the findViewById lookup on later binds.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_list_item, null);
			holder = new ViewHolder();
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_type.setText(categoryList.get(position).title);
		// Both branches set the background and the text colour, so a reused row never keeps the
		// colours of the row it showed before.
		if (position == selectedPosition) {
			convertView.setBackgroundColor(Color.WHITE);
			holder.tv_type.setTextColor(Color.rgb(0xF0, 0x6E, 0x00));
		} else {
			convertView.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
			holder.tv_type.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_type;
	}
}

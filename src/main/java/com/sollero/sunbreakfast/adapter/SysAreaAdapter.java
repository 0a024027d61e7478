/*
 * Binds one SysAreaModel title per recycled row for a single picker level. The caller swaps or
 * refills areaList and notifies the adapter to move between levels; getItem hands back the model
 * itself so a click handler can read the chosen area.
 */
package com.sollero.sunbreakfast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.entiy.SysAreaModel;

import java.util.List;

/**
 * Area names (activity_area_item) of one level of the province, city and district picker.
 */
public class SysAreaAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<SysAreaModel> areaList;

	public SysAreaAdapter(Context context, List<SysAreaModel> areaList) {
		this.context = context;
		this.areaList = areaList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return areaList.size();
	}

	@Override
	public Object getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_area_item, null);
			holder = new ViewHolder();
			holder.tv_area_name = (TextView) convertView
					.findViewById(R.id.tv_area_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the title is shown; the other fields of the area stay reachable through getItem.
		holder.tv_area_name.setText(areaList.get(position).title);
		return convertView;
	}

	class ViewHolder {
		TextView tv_area_name;
	}
}

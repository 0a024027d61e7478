/*
 * Supplies the rows of a list of NearInfo entries. Each row shows the entry's image through the
 * shared ImageLoader with the given display options, its address in the name text view and its
 * mobile value in the introduce text view. Rows are inflated once and reused through a ViewHolder
 * stored as the view's tag.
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
import com.sollero.sunbreakfast.entiy.NearInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NearListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	/**
	 * The adapter holds the caller's list reference, so changes made to that list appear only
	 * after the owner calls notifyDataSetChanged.
	 */
	List<NearInfo> nearList;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;

	int minHeight;

	public NearListAdapter(Context context, List<NearInfo> nearList,
			ImageLoader _mImageLoader, DisplayImageOptions _mOptions) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.nearList = nearList;
		mImageLoader = _mImageLoader;
		mOptions = _mOptions;
	}

	@Override
	public int getCount() {
		return nearList.size() == 0 ? 0 : nearList.size();
	}

	@Override
	public Object getItem(int position) {
		return nearList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.near_list_item, null);
			holder = new ViewHolder();
			holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
			holder.tv_action_name = (TextView) convertView
					.findViewById(R.id.tv_action_name);
			holder.tv_introduce = (TextView) convertView
					.findViewById(R.id.tv_introduce);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder in its tag, so the findViewById lookups
			// are skipped.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The image and both texts are set on every bind, so a recycled row never keeps the
		// previous position's content.
		mImageLoader.displayImage(nearList.get(position).img_url, holder.iv_item, mOptions);
		holder.tv_action_name.setText(nearList.get(position).address);
		holder.tv_introduce.setText(nearList.get(position).mobile);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_item;
		TextView tv_action_name;
		TextView tv_introduce;
	}

}

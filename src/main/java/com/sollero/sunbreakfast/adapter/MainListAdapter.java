/*
 * Binds one IndexInfo per recycled row: its image through the shared loader, its title and its
 * zhaiyao text. The list is read directly on every call, so changes to it show after
 * notifyDataSetChanged. The minimum image height is applied once, when a row is first inflated.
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
import com.sollero.sunbreakfast.entiy.IndexInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * News rows of the home screen (main_list_item): image, title and summary. Images are at least
 * minHeight pixels tall.
 */
public class MainListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<IndexInfo> TopNews;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;
	int minHeight;

	public MainListAdapter(Context context, List<IndexInfo> topNews,
			ImageLoader _mImageLoader, DisplayImageOptions _mOptions, int minHeight) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		TopNews = topNews;
		mImageLoader = _mImageLoader;
		mOptions = _mOptions;
		this.minHeight = minHeight;
	}

	@Override
	public int getCount() {
		return TopNews.size();
	}

	@Override
	public Object getItem(int position) {
		return TopNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_list_item, null);
			holder = new ViewHolder();
			holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.tv_introduce = (TextView) convertView
					.findViewById(R.id.tv_introduce);
			// Set only at inflation; this is enough because a reused row is the same view and
			// keeps the height.
			holder.item_img.setMinimumHeight(minHeight);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IndexInfo model = TopNews.get(position);
		// Called on every bind, so a reused row's old image is replaced by this item's image or by
		// the options' placeholder.
		mImageLoader.displayImage(model.img_url, holder.item_img, mOptions);
		holder.title.setText(model.title);
		// zhaiyao fills the second text line under the title.
		holder.tv_introduce.setText(model.zhaiyao);
		return convertView;
	}

	class ViewHolder {
		ImageView item_img;
		TextView title;
		TextView tv_introduce;
	}
}

/*
 * Binds a sectioned product list to a PinnedHeaderListView and keeps the shared cart in
 * app.shoppingCart, plus two summary text views, in step with per-row quantity controls. Sections
 * come from foodTypeList and foodTpyePositionList, where entry i is the first list position of
 * section i. getSectionForPosition binary-searches that position list, so it must be ascending and
 * as long as foodTypeList. On each bind, a fresh AddAndSubView is created whose listener stores
 * the new quantity, updates the cart and recomputes the count and total price. During scrolling,
 * the adapter hands the first visible position to the list, answers its header queries and, when
 * changeable, reports the pinned section to an OnPinneChangeListener.
 */
package com.sollero.sunbreakfast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sollero.sunbreakfast.BaseApplication;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.entiy.ProductInfo;
import com.sollero.sunbreakfast.view.AddAndSubView;
import com.sollero.sunbreakfast.view.PinnedHeaderListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

public class ProductInfoAdapter extends BaseAdapter implements SectionIndexer,
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
	Context context;
	LayoutInflater inflater;
	private List<ProductInfo> foodList;
	private List<ProductInfo> foodTypeList;
	/**
	 * Shared across binds: getView reassigns it for each row, so it only refers to the row
	 * currently being bound.
	 */
	ViewHolder holder;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;
	/**
	 * Set to true by setOnPinneChangeListener; controls whether configurePinnedHeader reports the
	 * pinned section.
	 */
	public boolean isChangeable;
	private List<Integer> foodTpyePositionList;
	/**
	 * When not -1, getPinnedHeaderState reports the header hidden for this one position; any other
	 * query resets it to -1.
	 */
	private int mLocationPosition = -1;
	TextView tv_total_price;
	TextView tv_gouwu_num;
	private BaseApplication app;

	public ProductInfoAdapter(Context context,
			List<ProductInfo> FoodList, List<ProductInfo> FoodTypeList,
			List<Integer> foodTpyePositionList, TextView num,TextView totalPrice,
			ImageLoader _imageLoader, DisplayImageOptions _options,BaseApplication app) {
		this.context = context;
		this.foodList = FoodList;
		this.foodTypeList = FoodTypeList;
		this.foodTpyePositionList = foodTpyePositionList;
		this.mImageLoader = _imageLoader;
		this.mOptions = _options;
		inflater = LayoutInflater.from(context);
		this.tv_gouwu_num = num;
		this.tv_total_price = totalPrice;
		this.app = app;
	}
	public void setChangeable(boolean isChangeable) {
		this.isChangeable = isChangeable;
	}

	@Override
	public int getCount() {
		return foodList.size() == 0 ? 0 : foodList.size();
	}

	@Override
	public ProductInfo getItem(int position) {
		return foodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int section = getSectionForPosition(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_list_item, null);
			holder = new ViewHolder();
			holder.llAddAndSub = (LinearLayout) convertView
					.findViewById(R.id.llAddAndSub);

			holder.iv_product_image = (ImageView) convertView
					.findViewById(R.id.iv_product_image);
			holder.tv_product_name = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			holder.tv_product_price = (TextView) convertView
					.findViewById(R.id.tv_product_price);
			holder.mHeaderParent = (LinearLayout) convertView
					.findViewById(R.id.friends_item_header_parent);
			holder.mHeaderText = (TextView) convertView
					.findViewById(R.id.friends_item_header_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first row of a section shows the inline header. For example, with starts [0,3],
		// position 3 is section 1 and shows foodTypeList[1].title, while position 4 hides it.
		if (getPositionForSection(section) == position) {
			holder.mHeaderParent.setVisibility(View.VISIBLE);
			holder.mHeaderText.setText(foodTypeList.get(section).title);
		} else {
			holder.mHeaderParent.setVisibility(View.GONE);
		}

		mImageLoader.displayImage(foodList.get(position).img_url,
				holder.iv_product_image, mOptions);
		holder.tv_product_name.setText(foodList.get(position).title);
		holder.tv_product_price.setText("￥" + foodList.get(position).sell_price);
		// A new control is built on every bind and replaces the old one below, so its listener
		// captures this row's position and product.
		AddAndSubView viewAddAndSub = new AddAndSubView(context, 0, 0);
		viewAddAndSub.setButtonBgResource(R.drawable.jianqu,
				R.drawable.tianjia);
		viewAddAndSub.setEditTextLayoutWidth(80);
		viewAddAndSub.setEditTextLayoutHeight(80);
		viewAddAndSub.setNum(foodList.get(position).num);
		final int curId = foodList.get(position).id;
		final ProductInfo pi = foodList.get(position);
		viewAddAndSub.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {

			@Override
			public void onNumChange(View view, int num) {
				// The quantity is stored on the list item, so a later rebind restores it through
				// setNum.
				foodList.get(position).num = num;
				int _total_count = 0;
				double _total_price = 0;
				if (num > 0) {
					System.out.println("num" + num);
					
					
					// CheckExist returns a 1-based index of the matching cart entry, or 0 when the
					// product is absent, hence the minus one before removing.
					if (CheckExist(foodList.get(position).id) > 0) {
						app.shoppingCart.remove(CheckExist(foodList.get(position).id) - 1);
					}
					
					// Re-adding the product puts it at the end of the cart; the loop then finds it
					// by id and sets its quantity.
					app.shoppingCart.add(pi);
					// Count and price are summed over the whole cart in the same pass. For
					// example, entries 2 × 3.5 and 1 × 4.0 give a count of 3 and a price of 11.0.
					for (int i = 0; i < app.shoppingCart.size(); i++) {
						int chId = app.shoppingCart.get(i).id;
						if (chId == curId) {
							if (num > 0) {
								app.shoppingCart.get(i).num = num;
							} else {
								app.shoppingCart.remove(i);
							}

							// Redraws the rows so each visible quantity control is rebuilt from
							// the stored values.
							refreshData(foodList);

						}
						int CartSize = app.shoppingCart.size();
						if (CartSize > 0) {
							_total_count += app.shoppingCart.get(i).num;
							_total_price += app.shoppingCart.get(i).sell_price
									* app.shoppingCart.get(i).num;
						}

					}
					
					tv_gouwu_num.setText(String.valueOf(_total_count));

					// Rounds to two decimals: 11.456 becomes Math.round(1145.6) = 1146, then
					// 11.46.
					tv_total_price.setText("￥" + Math.round(_total_price * 100) / 100.0 + "元");
				}else {
					// A quantity of zero removes this product's cart entry while the remaining
					// entries are summed.
					for (int i = 0; i < app.shoppingCart.size(); i++) {
						int chId = app.shoppingCart.get(i).id;
						if (chId == curId) {
							if (num > 0) {
								app.shoppingCart.get(i).num = num;
							} else {
								app.shoppingCart.remove(i);
							}

							refreshData(foodList);

						}
						// after a removal index i may be past the end of the cart
						int CartSize = app.shoppingCart.size();
						if (i < CartSize) {
							_total_count += app.shoppingCart.get(i).num;
							_total_price += app.shoppingCart.get(i).sell_price
									* app.shoppingCart.get(i).num;
						}

					}
					
					tv_gouwu_num.setText(String.valueOf(_total_count));

					tv_total_price.setText("￥" + Math.round(_total_price * 100) / 100.0 + "元");
				}
				

			}

		});
		// Removes the control left from the recycled row's previous bind before adding this row's
		// control.
		holder.llAddAndSub.removeAllViewsInLayout();
		holder.llAddAndSub.addView(viewAddAndSub);

		return convertView;
	}

	public class ViewHolder {
		TextView tv_product_name;
		TextView tv_product_price;
		ImageView iv_product_image;
		LinearLayout llAddAndSub;
		LinearLayout mHeaderParent;
		TextView mHeaderText;
	}

	public void refreshData(List<ProductInfo> listItems) {
		foodList = listItems;
		this.notifyDataSetChanged();
	}
	/**
	 * Returns the matched index plus one, so 0 can mean not found; with duplicate ids the last
	 * match wins. For example, cart ids [5,7] and id 7 give 2.
	 */
	protected int CheckExist(int id) {
		int ExistPos = 0;
		if (app.shoppingCart.size() > 0) {
			for (int i = 0; i < app.shoppingCart.size(); i++) {
				if (app.shoppingCart.get(i).id == id) {
					ExistPos = i + 1;
				}
			}
			return ExistPos;
		}
		return ExistPos;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll-state changes are only forwarded; with no listener registered they are dropped.
		if (changeListener != null) {
			changeListener.onMyScrollStateChanged(view, scrollState);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view)
					.configureHeaderView(firstVisibleItem);

		}

	}

	// 0 = header gone, 1 = header visible, 2 = header pushed up
	@Override
	public int getPinnedHeaderState(int position) {
		// A negative position or the suppressed position hides the floating header.
		if (position < 0
				|| (mLocationPosition != -1 && mLocationPosition == position)) {
			return 0;
		}
		mLocationPosition = -1;
		int section = getSectionForPosition(position);
		// State 2 is returned for the last row before the next section, so the header can be
		// pushed up; with starts [0,3], position 2 gives 2. In the last section the next start is
		// -1, so the state stays 1.
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1
				&& position == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = getSectionForPosition(position);
		if (isChangeable) {
			// Reports the section now pinned so another view can follow it.
			onChange(foodTypeList.get(section));
		}
		// getSections returns foodTypeList as an array, so this is the same item as
		// foodTypeList.get(section).
		ProductInfo model = (ProductInfo) getSections()[section];

		TextView headerTextView = (TextView) header
				.findViewById(R.id.friends_list_header_text);
		headerTextView.setText(model.title);

	}

	@Override
	public Object[] getSections() {
		return foodTypeList.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// An out-of-range section gives -1, which getPinnedHeaderState reads as no next section.
		if (section < 0 || section >= foodTypeList.size()) {
			return -1;
		}
		return foodTpyePositionList.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// On a miss, binarySearch returns -(insertion point) - 1, so -index - 2 is the section
		// whose start lies just before the position. For example, starts [0,3,7] and position 5
		// give index -3, which becomes section 1.
		int index = Arrays.binarySearch(foodTpyePositionList.toArray(),
				position);
		return index >= 0 ? index : -index - 2;
	}

	private OnPinneChangeListener changeListener;

	/**
	 * Registering a listener also turns on section reporting in configurePinnedHeader.
	 */
	public void setOnPinneChangeListener(OnPinneChangeListener listener) {
		changeListener = listener;
		isChangeable = true;
	}

	private void onChange(ProductInfo ProductInfo) {
		if (changeListener != null) {
			changeListener.onChange(ProductInfo);
		}
	}

	/**
	 * Receives both the pinned-section changes and the scroll-state changes forwarded by
	 * onScrollStateChanged.
	 */
	public interface OnPinneChangeListener {
		public void onChange(ProductInfo item);

		public void onMyScrollStateChanged(AbsListView view, int scrollState);
	}
}

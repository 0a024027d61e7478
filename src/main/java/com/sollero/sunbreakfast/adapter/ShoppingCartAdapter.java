/*
 * Binds cart rows for a ListView, each showing a product title and a freshly built quantity
 * stepper. When a stepper changes, its listener writes the new count into this adapter's list and
 * into the application-wide app.shoppingCart, matching by product id. When the count drops to zero
 * or below, it removes the product from app.shoppingCart instead. It then refreshes the list and
 * rewrites the total count and price in the two TextViews the host screen passed in. The host owns
 * those views and the shared cart, and this adapter mutates both.
 */
package com.sollero.sunbreakfast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollero.sunbreakfast.BaseApplication;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.entiy.ProductInfo;
import com.sollero.sunbreakfast.view.AddAndSubView;

import java.util.List;

/**
 * 购物车适配器
 */
public class ShoppingCartAdapter extends BaseAdapter {
	Context context;
	List<ProductInfo> shoppingCart;
	LayoutInflater inflater;
	private BaseApplication app;
	/**
	 * Summary views supplied by the host screen; every stepper change overwrites their text.
	 */
	TextView tv_gouwu_num;
	TextView total_price;

	public ShoppingCartAdapter(Context context, List<ProductInfo> shoppingCart,
			BaseApplication app, TextView tv_gouwu_num, TextView total_price) {
		this.context = context;
		this.shoppingCart = shoppingCart;
		inflater = LayoutInflater.from(context);
		this.app = app;
		this.tv_gouwu_num = tv_gouwu_num;
		this.total_price = total_price;
	}

	@Override
	public int getCount() {
		return shoppingCart.size() == 0 ? 0 : shoppingCart.size();
	}

	@Override
	public Object getItem(int position) {
		return shoppingCart.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position doubles as the id, so ids shift whenever rows before it are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflate only when the ListView has no recycled row, and cache the child views in the tag
		// so later binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_gouwuche_list_item, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_goods_name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);// 菜品名
			viewHolder.llAddAndSub1 = (LinearLayout) convertView
					.findViewById(R.id.llAddAndSub1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_goods_name.setText(shoppingCart.get(position).title);

		// A new stepper is built on every bind, seeded with the row's current quantity; the
		// previous one is dropped from the container below.
		final AddAndSubView viewAddAndSub = new AddAndSubView(context,
				shoppingCart.get(position).num, 0);
		viewAddAndSub.setButtonBgResource(R.drawable.jianqu,R.drawable.tianjia);
		viewAddAndSub.setEditTextLayoutWidth(80);
		viewAddAndSub.setEditTextLayoutHeight(80);
		viewAddAndSub.setNum(shoppingCart.get(position).num);
		// Captured so the listener can find this product in app.shoppingCart by id rather than by
		// position.
		final int curId = shoppingCart.get(position).id;
		viewAddAndSub.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
			@Override
			public void onNumChange(View view, int num) {

				int _total_count = 0;
				double _total_price = 0;

				// Positive count: store it in both lists, then total count and price over
				// app.shoppingCart in the same pass that searches for the id.
				if (num > 0) {
					// 数量大于0时更新数量
					shoppingCart.get(position).num = num;
					for (int i = 0; i < app.shoppingCart.size(); i++) {
						int chId = app.shoppingCart.get(i).id;
						if (chId == curId) {
							if (num > 0) {
								// 数量大于0时更新数量
								app.shoppingCart.get(i).num = num;
							} else {
								app.shoppingCart.remove(i);
							}
							refreshData(shoppingCart);
						}

						// Each scanned entry adds to the totals, e.g. entries (2 × 3.5) and (1 ×
						// 4.0) give count 3 and price 11.0.
						int CartSize = app.shoppingCart.size();
						if (CartSize > 0) {
							// 增加购物车的总量
							_total_count += app.shoppingCart.get(i).num;
							_total_price += app.shoppingCart.get(i).num
									* app.shoppingCart.get(i).sell_price;
						}

					}
					tv_gouwu_num.setText(String.valueOf(_total_count));
					// Rounds to two decimals: 12.3456 × 100 = 1234.56, Math.round gives 1235,
					// divided by 100.0 shows ￥12.35元.
					total_price
							.setText("￥" + Math.round(_total_price * 100) / 100.0 + "元");

				} else {
					// Zero or less: remove the matching id from app.shoppingCart and refresh; only
					// the shared cart is edited in this branch.
					for (int i = 0; i < app.shoppingCart.size(); i++) {
						int chId = app.shoppingCart.get(i).id;
						if (chId == curId) {
							app.shoppingCart.remove(i);
							refreshData(shoppingCart);
						}
					}

					// Totals are recomputed in a separate pass over what remains; an empty cart
					// shows 0 and ￥0.0元.
					int CartSize = app.shoppingCart.size();
					if (CartSize > 0) {
						for (int i = 0; i < CartSize; i++) {
							// 增加购物车的总量
							_total_count += app.shoppingCart.get(i).num;
							_total_price += app.shoppingCart.get(i).num
									* app.shoppingCart.get(i).sell_price;
						}
					}
					tv_gouwu_num.setText(String.valueOf(_total_count));
					total_price
							.setText("￥" + Math.round(_total_price * 100) / 100.0 + "元");
				}

			}
		});

		// A recycled row still holds the stepper from its last bind; clearing first keeps one
		// stepper per row.
		viewHolder.llAddAndSub1.removeAllViewsInLayout();
		viewHolder.llAddAndSub1.addView(viewAddAndSub);

		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void refreshData(List<ProductInfo> listItems) {
		// Swaps the backing list reference and asks the ListView to rebind its visible rows.
		this.shoppingCart = listItems;
		this.notifyDataSetChanged();
	}

	/**
	 * Child views of one row, stored in that row's tag.
	 */
	public class ViewHolder {
		TextView tv_goods_name;
		LinearLayout llAddAndSub1;
	}

	/**
	 * 购物车判断是否已经存在
	 * 
	 * @param id
	 */
	protected int CheckExist(int id) {
		int ExistPos = 0;// 0不存在，否则为位置+1

		if (app.shoppingCart.size() > 0) {
			// The scan does not stop at a match, so with duplicate ids the last one wins, e.g.
			// matches at index 0 and 2 return 3.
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

/*
 * Binds the same title-plus-stepper rows as the shopping cart, but its state is app.cacheCart and
 * this adapter's cacheCart list. A stepper change stores a positive count in both lists. A count
 * of zero or less removes the id from app.cacheCart. Either way, the listener recomputes total
 * count and price into the host's two TextViews. Prices are shown without rounding.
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
public class WeekCartAdapter extends BaseAdapter {
	Context context;
	List<ProductInfo> cacheCart;
	LayoutInflater inflater;
	private BaseApplication app;
	/**
	 * Summary views owned by the host screen; each stepper change rewrites them.
	 */
	TextView tv_gouwu_num;
	TextView total_price;

	/**
	 * Same row and stepper logic as the shopping cart, but it works on cacheCart lists of
	 * ProductInfo.
	 */
	public WeekCartAdapter(Context context, List<ProductInfo> cacheCart,
			BaseApplication app, TextView tv_gouwu_num, TextView total_price) {
		this.context = context;
		this.cacheCart = cacheCart;
		inflater = LayoutInflater.from(context);
		this.app = app;
		this.tv_gouwu_num = tv_gouwu_num;
		this.total_price = total_price;
	}

	@Override
	public int getCount() {
		return cacheCart.size() == 0 ? 0 : cacheCart.size();
	}

	@Override
	public Object getItem(int position) {
		return cacheCart.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is used as the id, so ids move when earlier rows go away.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflate only when no recycled row is offered; the holder in the tag saves later lookups.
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

		viewHolder.tv_goods_name.setText(cacheCart.get(position).title);

		// A fresh stepper per bind, seeded with the row's stored quantity.
		final AddAndSubView viewAddAndSub = new AddAndSubView(context,
				cacheCart.get(position).num, 0);
		viewAddAndSub
				.setButtonBgResource(R.drawable.jianqu, R.drawable.tianjia);
		viewAddAndSub.setEditTextLayoutWidth(80);
		viewAddAndSub.setEditTextLayoutHeight(80);
		viewAddAndSub.setNum(cacheCart.get(position).num);
		// Lets the listener locate this product in app.cacheCart by id, not position.
		final int curId = cacheCart.get(position).id;
		viewAddAndSub.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
			@Override
			public void onNumChange(View view, int num) {

				int _total_count = 0;
				double _total_price = 0;

				// Positive count: update both lists and accumulate totals over app.cacheCart while
				// searching for the id.
				if (num > 0) {
					// 数量大于0时更新数量
					cacheCart.get(position).num = num;
					for (int i = 0; i < app.cacheCart.size(); i++) {
						int chId = app.cacheCart.get(i).id;
						if (chId == curId) {
							if (num > 0) {
								// 数量大于0时更新数量
								app.cacheCart.get(i).num = num;
							} else {
								app.cacheCart.remove(i);
							}
							refreshData(cacheCart);
						}

						int CartSize = app.cacheCart.size();
						if (CartSize > 0) {
							// 增加购物车的总量
							_total_count += app.cacheCart.get(i).num;
							_total_price += app.cacheCart.get(i).num
									* app.cacheCart.get(i).sell_price;
						}

					}
					tv_gouwu_num.setText(String.valueOf(_total_count));
					// No rounding is applied here: three items at 0.1 sum to 0.30000000000000004
					// and are shown that way.
					total_price
							.setText("￥" + _total_price + "元");

				} else {
					// Zero or less: remove the matching id from app.cacheCart, refresh, then total
					// the remainder separately.
					for (int i = 0; i < app.cacheCart.size(); i++) {
						int chId = app.cacheCart.get(i).id;
						if (chId == curId) {
							app.cacheCart.remove(i);
							refreshData(cacheCart);
						}
					}

					// An emptied cart leaves both totals at zero, shown as 0 and ￥0.0元.
					int CartSize = app.cacheCart.size();
					if (CartSize > 0) {
						for (int i = 0; i < CartSize; i++) {
							// 增加购物车的总量
							_total_count += app.cacheCart.get(i).num;
							_total_price += app.cacheCart.get(i).num
									* app.cacheCart.get(i).sell_price;
						}
					}
					tv_gouwu_num.setText(String.valueOf(_total_count));
					total_price
							.setText("￥" + _total_price + "元");
				}

			}
		});

		// Removes the stepper left by the previous bind of a recycled row before adding the new
		// one.
		viewHolder.llAddAndSub1.removeAllViewsInLayout();
		viewHolder.llAddAndSub1.addView(viewAddAndSub);

		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void refreshData(List<ProductInfo> listItems) {
		// Replaces the list reference and triggers a rebind of visible rows.
		this.cacheCart = listItems;
		this.notifyDataSetChanged();
	}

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

		if (app.cacheCart.size() > 0) {
			// Keeps scanning after a match, so the last duplicate wins; found at index 1 returns
			// 2.
			for (int i = 0; i < app.cacheCart.size(); i++) {
				if (app.cacheCart.get(i).id == id) {
					ExistPos = i + 1;
				}
			}
			return ExistPos;
		} else {
			return ExistPos;
		}

	}
}

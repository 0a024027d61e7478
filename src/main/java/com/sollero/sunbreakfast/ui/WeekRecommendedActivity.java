/*
 * Shows a weekly recommended menu. On the left is a list of categories, and beside it a list of
 * goods under pinned headers, grouped by category. Both lists are built from one JSON response
 * that is fetched again on every resume. Add and subtract buttons change the cart kept on the
 * application object. onResume first totals app.cacheCart and then calls loadData, which builds
 * CategoryList before the grouped foodList, because grouping and the goods adapter both read the
 * categories. The selected category is held in sortposition and current_index, and the add and
 * subtract buttons act on the category adapter's entry at current_index.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.sunbreakfast.BaseApplication;
import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.adapter.OrgMenuGroupAdapter;
import com.sollero.sunbreakfast.adapter.WeekCategoryAdapter;
import com.sollero.sunbreakfast.bean.ProductInfoBll;
import com.sollero.sunbreakfast.entiy.ProductInfo;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.sollero.sunbreakfast.view.PinnedHeaderListViewDH;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeekRecommendedActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ibtn_back;
	private TextView tv_title_name;
	private ListView lvCategory;
	private PinnedHeaderListViewDH lvGoods;

	private TextView tv_total_price, tv_gouwu_num;
	private Button btn_jiesuan;
	private ImageView gouwuche;
	private RelativeLayout rl_order;
	private BaseApplication app;

	private List<ProductInfo> CategoryList;
	private List<ProductInfo> ProductList;
	private List<ProductInfo> foodList;

	private WeekCategoryAdapter clAdapter;
	/**
	 * Index of the selected category. It survives reloads: onResume copies it into current_index,
	 * and initCategoryList reapplies it to the adapter.
	 */
	public int sortposition = 0;

	public int current_category = 0;
	public int group_id = 0;
	public int is_distribution = 0;
	private boolean isChange;
	OrgMenuGroupAdapter _OrgMenuGroupAdapter;

	/**
	 * current_index is the category the add and subtract buttons act on. num counts add taps and
	 * is reset to 0 whenever the category changes.
	 */
	int current_index = 0;
	int num = 0;
	int index = 0;

	/**
	 * The US symbols give a dot separator that Double.parseDouble can read back, and ".##" keeps
	 * at most two fraction digits.
	 */
	DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));

	/**
	 * Rounds by formatting and parsing again, so 3.456 becomes "3.46" and then 3.46.
	 */
	private double conDouble(double dvalue) {
		return Double.parseDouble(df.format(dvalue));
	}

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_week_order);
		// The views must be looked up first, because initView sets text and listeners on them.
		findViewById();
		initView();
		// app is assigned here, before onResume first runs and reads app.cacheCart.
		app = (BaseApplication) getApplication();
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) this.findViewById(R.id.ibtn_back);
		tv_title_name = (TextView) this.findViewById(R.id.title_name);
		lvCategory = (ListView) this.findViewById(R.id.lvWeekCategory);
		lvGoods = (PinnedHeaderListViewDH) this.findViewById(R.id.lvWeekGoods);
		tv_total_price = (TextView) this.findViewById(R.id.total_price);
		tv_gouwu_num = (TextView) this.findViewById(R.id.gouwu_num);

		btn_jiesuan = (Button) this.findViewById(R.id.btn_jiesuan);
		gouwuche = (ImageView) this.findViewById(R.id.gouwuche);
		rl_order = (RelativeLayout) this.findViewById(R.id.rl_order);

		jianqu = (ImageView) this.findViewById(R.id.jianqu);
		tianjia = (ImageView) this.findViewById(R.id.tianjia);
		tv_num = (TextView) this.findViewById(R.id.num);

	}

	@Override
	protected void initView() {
		// This tag is sent to the order confirmation and cart screens as the caller name.
		ACTIVITY = "week";
		tv_title_name.setText(R.string.week_title_name);
		ibtn_back.setVisibility(View.VISIBLE);

		tv_total_price.setText("0.0");
		tv_gouwu_num.setText("0");

		// Shows num, which is 0 at this point.
		tv_num.setText(num + "");

		rl_order.setVisibility(View.VISIBLE);

		ibtn_back.setOnClickListener(this);
		btn_jiesuan.setOnClickListener(this);
		gouwuche.setOnClickListener(this);

		jianqu.setOnClickListener(this);
		tianjia.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		current_index = sortposition;
		// Totals the cart. For example, entries (num 2, price 3.5) and (num 1, price 4.0) give a
		// count of 3 and "￥11.0".
		int _total_count = 0;
		double _total_price = 0.0;
		int CartSize = app.cacheCart.size();
		for (int i = 0; i < CartSize; i++) {
			_total_count += app.cacheCart.get(i).num;
			_total_price += app.cacheCart.get(i).num * app.cacheCart.get(i).sell_price;
		}
		tv_gouwu_num.setText(String.valueOf(_total_count));
		tv_total_price.setText("￥" + conDouble(_total_price));
		tv_num.setText(String.valueOf(_total_count));
		// Reloads on every resume, so the lists are rebuilt after coming back from the cart or
		// checkout screens.
		loadData();
	}

	private void loadData() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "week.ashx";
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				try {
					JSONObject jsonobj = new JSONObject(arg0);
					int code = jsonobj.getInt("code");
					// Any positive code counts as a failure; 0 or a negative code goes on to build
					// the lists.
					if (code > 0) {
						DisplayToast("加载失败");
					} else {

						// Categories must come first: initProductList groups products by
						// CategoryList and hands clAdapter to the goods adapter.
						initCategoryList(jsonobj.getJSONArray("CategoryList"));
						initProductList(jsonobj.getJSONArray("GoodsList"));
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());
					DisplayToast("加载失败");
				}
			}

			@Override
			public void onFailure(Throwable e) {
				DisplayToast(e.toString());

			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the progress dialog is always closed.
				stopProgressDialog();
			}
		});
	}

	private void initCategoryList(JSONArray arrayResults) {
		CategoryList = new ArrayList<ProductInfo>();
		try {
			CategoryList = ProductInfoBll.getWeekCategoryJSONlist(arrayResults);

			clAdapter = new WeekCategoryAdapter(this, CategoryList);
			lvCategory.setAdapter(clAdapter);
			lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Highlights the tapped category and scrolls the goods list to the first
					// product whose stamped category name equals the category title. If none
					// matches, toPos stays 0 and the list goes to the top.
					sortposition = position;
					clAdapter.setSelectedPosition(position);
					clAdapter.notifyDataSetChanged();
					ProductInfo caidanSort = CategoryList.get(position);
					int toPos = 0;
					for (int i = 0; i < foodList.size(); i++) {
						if (caidanSort.title.equals(foodList.get(i).getCategory_name())) {
							toPos = i;
							break;
						}
					}
					lvGoods.setSelection(toPos);
					current_index = position;
					num = 0;
				}

			});
			// After a reload, the previously chosen category is selected again.
			clAdapter.refreshData(CategoryList);
			clAdapter.setSelectedPosition(sortposition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initProductList(JSONArray arrayResults) {
		ProductList = new ArrayList<ProductInfo>();
		foodList = new ArrayList<ProductInfo>();
		try {
			ProductList = ProductInfoBll.getWeekJSONlist(arrayResults);
			// group the products by category, in category order
			for (int i = 0; i < CategoryList.size(); i++) {
				for (int j = 0; j < ProductList.size(); j++) {
					if (ProductList.get(j).category_id == CategoryList.get(i).id) {

						ProductInfo foodModel = ProductList.get(j);
						itemPosition++;
						// The category title is stamped on each product so that a category tap can
						// find its first row by name.
						foodModel.setCategory_name(CategoryList.get(i).title);
						foodList.add(foodModel);
					}
				}
			}
			// The header is inflated against lvGoods for layout params, but not attached to it;
			// the list draws it as the pinned header.
			View HeaderView = getLayoutInflater().inflate(R.layout.listview_head, lvGoods, false);
			lvGoods.setPinnedHeader(HeaderView);
			_OrgMenuGroupAdapter = new OrgMenuGroupAdapter(this, clAdapter, foodList, imageLoader, options,
					CategoryList);
			lvGoods.setAdapter(_OrgMenuGroupAdapter);
			// The adapter also listens to scrolling, so it can keep the pinned header and category
			// selection in step.
			lvGoods.setOnScrollListener(_OrgMenuGroupAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	int itemPosition = 0;

	private List<Integer> foodTpyePositionList = new ArrayList<Integer>();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Expects msg.obj to be a ProductInfo. Its type position becomes the selected
			// category, and num is reset as on a tap.
			case 1:
				// keep the selected category in step with the goods list
				final ProductInfo foodTypeModel = (ProductInfo) msg.obj;

				int typePosition = foodTypeModel.getTypePosition();

				current_index = typePosition;
				num = 0;
				clAdapter.setSelectedPosition(typePosition);
				clAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private TextView tv_num;
	private ImageView jianqu;
	private ImageView tianjia;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_jiesuan:

			// Checkout opens only when the cart has at least one entry.
			if (app.getCacheCart().size() <= 0) {
				DisplayToast("请选择商品");
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("activity", ACTIVITY);
				openActivity(OrderConfirmActivity.class, bundle);
			}
			break;
		case R.id.gouwuche:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("activity", ACTIVITY);
			intent.putExtras(bundle);
			intent.setClass(getApplicationContext(), GouWuCheActivity.class);
			startActivity(intent);
			break;
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.jianqu:
			// tv_num shows the total cart count, so 0 means there is nothing to take away.
			int count = Integer.parseInt(tv_num.getText().toString());
			if (count <= 0) {
				DisplayToast("请选择商品");
			} else {

				ProductInfo model = clAdapter.getItem(current_index);
				int curId = model.id;
				int _total_count = 0;
				double _total_price = 0.0;
				for (int i = 0; i < app.cacheCart.size(); i++) {

					int chId = app.cacheCart.get(i).id;

					// Takes one off each entry with the selected id and drops the entry when its
					// count reaches 0.
					if (chId == curId) {
						int num = app.cacheCart.get(i).num;
						if (num > 0) {
							app.cacheCart.get(i).num = app.cacheCart.get(i).num - 1;

							if (app.cacheCart.get(i).num <= 0) {
								app.cacheCart.remove(i);
							}
						} else {
							app.cacheCart.remove(i);
						}
					}
				}
				// Each line total is rounded before it is added. For example, 2 × 3.5 plus 1 × 4.0
				// gives 11.0.
				int CartSize = app.cacheCart.size();
				if (CartSize > 0) {
					for (int j = 0; j < CartSize; j++) {
						_total_count += app.cacheCart.get(j).num;
						_total_price = conDouble(app.cacheCart.get(j).sell_price * app.cacheCart.get(j).num)
								+ conDouble(_total_price);

					}
				}

				tv_gouwu_num.setText(String.valueOf(_total_count));
				tv_total_price.setText("￥" + conDouble(_total_price));
				tv_num.setText(String.valueOf(_total_count));
			}
			break;
		case R.id.tianjia:
			// Raising num first makes num > 0 below, so matching entries are incremented.
			num++;
			ProductInfo model = clAdapter.getItem(current_index);
			int curId = model.id;

			// CheckExist is 1-based, so subtracting 1 gives the index. If the entry was at index
			// 2, CheckExist returns 3 and remove(2) runs. The model is then appended at the end.
			if (CheckExist(curId) > 0) {
				app.cacheCart.remove(CheckExist(curId) - 1);
			}
			app.cacheCart.add(model);

			int _total_count = 0;
			double _total_price = 0.0;
			for (int i = 0; i < app.cacheCart.size(); i++) {

				int chId = app.cacheCart.get(i).id;

				if (chId == curId) {
					if (num > 0) {
						app.cacheCart.get(i).num = app.cacheCart.get(i).num + 1;
					} else {
						app.shoppingCart.remove(i);
					}
				}

				// The totals are built in the same pass that updates the counts, using the same
				// rounding as the subtract path.
				int CartSize = app.cacheCart.size();
				if (CartSize > 0) {
					_total_count += app.cacheCart.get(i).num;
					_total_price = conDouble(app.cacheCart.get(i).sell_price * app.cacheCart.get(i).num)
							+ conDouble(_total_price);
				}
			}

			tv_gouwu_num.setText(String.valueOf(_total_count));
			tv_total_price
					.setText("￥" + conDouble(_total_price));
			tv_num.setText(String.valueOf(_total_count));

			break;
		}
	}

	/**
	 * Returns the 1-based cart position of the last entry with the given id,
	 * or 0 if there is none.
	 */
	protected int CheckExist(int id) {
		int ExistPos = 0;
		if (app.cacheCart.size() > 0) {
			for (int i = 0; i < app.cacheCart.size(); i++) {
				if (app.cacheCart.get(i).id == id) {
					// Keeps overwriting, so the last match wins. With ids [5, 7, 5], asking for id
					// 5 returns 3.
					ExistPos = i + 1;
				}
			}
			return ExistPos;

		} else {
			return ExistPos;
		}
	}

}

/*
 * Shows the single-order menu: a category list beside a product list with pinned headers, plus a
 * cart count and total taken from the application-wide shoppingCart. Each onResume recomputes the
 * totals and fetches goods.ashx. A successful response builds the categories first and then the
 * products, because product layout reads CategoryList. Tapping a category jumps the product list
 * to that category's first row. Scrolling the products posts a Handler message that highlights the
 * category now at the top. Checkout and the cart icon pass the "dandian" activity tag on.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.sunbreakfast.BaseApplication;
import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.adapter.CategorylistAdapter;
import com.sollero.sunbreakfast.adapter.ProductInfoAdapter;
import com.sollero.sunbreakfast.bean.ProductInfoBll;
import com.sollero.sunbreakfast.entiy.ProductInfo;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.sollero.sunbreakfast.view.PinnedHeaderListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleOrderActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView ibtn_back;
	private TextView tv_title_name;
	private ListView lvCategory;
	private PinnedHeaderListView lvGoods;
	private TextView tv_total_price;
	private TextView tv_gouwu_num;
	private Button btn_jiesuan;
	private ImageView gouwuche;
	private CategorylistAdapter clAdapter;
	private ProductInfoAdapter productAdapter;
	private List<ProductInfo> CategoryList;
	private List<ProductInfo> ProductList;
	public int sortposition = 0;
	public int current_category = 0;
	public int group_id = 0;
	public int is_distribution = 0;
	/**
	 * US symbols force a '.' decimal separator so the formatted text can be parsed back by
	 * Double.parseDouble under any device locale.
	 */
	DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));
	private List<ProductInfo> foodList;
	private List<Integer> foodTpyePositionList = new ArrayList<Integer>();
	private BaseApplication app;

	/**
	 * Rounds to at most two decimals by formatting and re-parsing, e.g. 3.456 becomes "3.46" and
	 * then 3.46.
	 */
	private double conDouble(double dvalue) {
		return Double.parseDouble(df.format(dvalue));
	}

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_order);
		ACTIVITY = "dandian";
		findViewById();
		initView();
		app = (BaseApplication) this.getApplication();
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) this.findViewById(R.id.ibtn_back);
		tv_title_name = (TextView) this.findViewById(R.id.title_name);
		lvCategory = (ListView) this.findViewById(R.id.lvCategory);
		lvGoods = (PinnedHeaderListView) findViewById(R.id.lvGoods);
		tv_total_price = (TextView) this.findViewById(R.id.total_price);
		tv_gouwu_num = (TextView) this.findViewById(R.id.gouwu_num);
		btn_jiesuan = (Button) this.findViewById(R.id.btn_jiesuan);
		gouwuche = (ImageView) this.findViewById(R.id.gouwuche);
	}

	@Override
	protected void initView() {
		tv_title_name.setText(R.string.single_order_title_name);
		ibtn_back.setVisibility(View.VISIBLE);
		tv_total_price.setText("￥0.0");
		tv_gouwu_num.setText("");
		ibtn_back.setOnClickListener(this);
		btn_jiesuan.setOnClickListener(this);
		gouwuche.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int _total_count = 0;
		double _total_price = 0;
		// Rounding after each addition keeps the running total at two decimals; e.g. 2 × 1.5 then
		// 1 × 2.25 gives 3.0, then 5.25.
		int CartSize = app.shoppingCart.size();
		for (int i = 0; i < CartSize; i++) {
			_total_count += app.shoppingCart.get(i).num;
			_total_price += app.shoppingCart.get(i).num
					* app.shoppingCart.get(i).sell_price;
			_total_price = conDouble(_total_price);
		}
		tv_gouwu_num.setText(_total_count + "");
		tv_total_price.setText("￥" + conDouble(_total_price));
		// Data is refetched on every resume, so quantities changed on other screens are copied
		// onto freshly parsed products.
		loadData();
	}

	private void loadData() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "goods.ashx";
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							JSONObject jsonobj = new JSONObject(content);
							int code = jsonobj.getInt("code");
							// Any positive code counts as failure; zero or negative proceeds to
							// build both lists.
							if (code>0) {
								DisplayToast("加载失败");
							} else {
								// Categories must be built before products, because
								// initProductList walks CategoryList to group products and set
								// category start positions.
								initCategoryList(jsonobj
										.getJSONArray("CategoryList"));
								initProductList(jsonobj
										.getJSONArray("GoodsList"));
							}
						} catch (Exception e) {
							Log.e("hck", e.toString());
						}
					}

					@Override
					public void onFailure(Throwable error) {
						DisplayToast(error.toString());
					}

					@Override
					public void onFinish() {
						// onFinish closes the progress dialog after success or failure alike.
						stopProgressDialog();
					}
				});
	}

	private void initCategoryList(JSONArray arrayResults) {
		CategoryList = new ArrayList<ProductInfo>();
		try {
			CategoryList = ProductInfoBll.getCategoryJSONlist(arrayResults);
			clAdapter = new CategorylistAdapter(SingleOrderActivity.this,
					CategoryList);
			lvCategory.setAdapter(clAdapter);
			lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// itemPosition was set in initProductList to the index of the category's first
					// product in foodList.
					ProductInfo model = clAdapter.getItem(position);

					int itemPos = model.getItemPosition();
					Log.i(TAG, "itemPos---------------------" + itemPos);
					lvGoods.setSelection(itemPos);
					clAdapter.setSelectedPosition(position);
					clAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies cart quantities onto newly parsed products, then flattens products into foodList
	 * grouped in CategoryList order, recording where each category starts.
	 */
	private void initProductList(JSONArray arrayResults) {
		ProductList = new ArrayList<ProductInfo>();
		foodList = new ArrayList<ProductInfo>();
		try {
			ProductList = ProductInfoBll.getJSONlist(arrayResults);
			// Cart items are matched to products by id; a cart item with no matching product is
			// left out of the list.
			if (app.getShoppingCart().size() > 0) {
				for (int i = 0; i < app.getShoppingCart().size(); i++) {
					for (int j = 0; j < ProductList.size(); j++) {
						if (app.getShoppingCart().get(i).id == ProductList
								.get(j).id) {
							ProductList.get(j).num = app.getShoppingCart().get(i).num;
						}
					}
				}
			}

			// 创建数据源
			itemPosition = 0;
			foodTpyePositionList.clear();

			for (int i = 0; i < CategoryList.size(); i++) {
				CategoryList.get(i).setChangeColor(false);
				CategoryList.get(i).setItemPosition(itemPosition);
				// The type position is the category's index, which the Handler later uses to
				// highlight that category.
				CategoryList.get(i).setTypePosition(i);

				foodTpyePositionList.add(itemPosition);

				// Products whose category_id matches no category never enter foodList and are not
				// shown.
				for (int j = 0; j < ProductList.size(); j++) {
					if (ProductList.get(j).category_id == (CategoryList.get(i).id)) {
						ProductInfo foodModel = ProductList.get(j);
						itemPosition++;
						foodList.add(foodModel);
					}
				}
			}
			// 为商品列表准备数据和适配器
			productAdapter = new ProductInfoAdapter(SingleOrderActivity.this,
					foodList, CategoryList, foodTpyePositionList,
					tv_gouwu_num, tv_total_price, imageLoader, options, app);

			lvGoods.setPinnedHeaderView(LayoutInflater.from(
					SingleOrderActivity.this).inflate(R.layout.listview_head,
					lvGoods, false));
			lvGoods.setAdapter(productAdapter);
			// The adapter is also the scroll listener, so it drives the pinned header and reports
			// header changes through the listener below.
			lvGoods.setOnScrollListener(productAdapter);
			productAdapter
					.setOnPinneChangeListener(new ProductInfoAdapter.OnPinneChangeListener() {

						@Override
						public void onMyScrollStateChanged(AbsListView view,
								int scrollState) {
							switch (scrollState) {
							case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
								isChange = false;
								break;
							case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
								isChange = true;
								break;
							}

						}

						@Override
						public void onChange(ProductInfo ProductInfo) {

							// Header changes trigger highlighting only while a touch scroll or
							// fling is under way, as tracked in onMyScrollStateChanged.
							if (isChange) {
								Message message = handler.obtainMessage(1,
										ProductInfo);
								handler.sendMessage(message);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by onMyScrollStateChanged: true during touch scroll or fling, false when idle.
	 */
	private boolean isChange;

	/**
	 * Message what 1 carries the ProductInfo at the top of the list; its typePosition selects the
	 * matching category row.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProductInfo foodTypeModel = (ProductInfo) msg.obj;
				int typePosition = foodTypeModel.getTypePosition();
				clAdapter.setSelectedPosition(typePosition);
				clAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Running row counter, reset and advanced in initProductList.
	 */
	int itemPosition = 0;

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.ibtn_back:
			this.finish();
			break;
		case R.id.btn_jiesuan:
			// Checkout opens only when the cart has items; the activity tag tells
			// OrderConfirmActivity which screen started it.
			if (app.getShoppingCart().size() > 0) {
				bundle = new Bundle();
				bundle.putString("activity", ACTIVITY);
				openActivity(OrderConfirmActivity.class, bundle);
			} else {
				DisplayToast("请选择商品");
			}

			break;
		case R.id.gouwuche:
			// The cart screen opens even when the cart is empty, with the same activity tag.
			Intent intent = new Intent();
			bundle = new Bundle();
			bundle.putString("activity", ACTIVITY);
			intent.putExtras(bundle);
			intent.setClass(getApplicationContext(), GouWuCheActivity.class);
			startActivity(intent);
			break;
		}
	}
}

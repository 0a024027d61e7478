/*
 * Shows company goods in two linked lists: categories on one side and products with pinned
 * category headers on the other. One request returns both arrays. Categories are built first, and
 * then products are grouped under them in category order, with each category recording where its
 * first product sits. Tapping a category scrolls the goods list to that position. Touch scrolling
 * or flinging the goods list moves the category highlight through a handler message. The order
 * button dials or calls shopTel.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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

import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.adapter.CompanyCategoryAdapter;
import com.sollero.sunbreakfast.adapter.FoodAdapter;
import com.sollero.sunbreakfast.bean.ProductInfoBll;
import com.sollero.sunbreakfast.entiy.ProductInfo;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.sollero.sunbreakfast.view.PinnedHeaderListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyOrderActivity extends BaseActivity implements
View.OnClickListener {
	private ListView lvCategory;//产品分类
	private PinnedHeaderListView lvComGoods;//企业商品
	private Button btn_order;
	/**
	 * Set by onMyScrollStateChanged and read by onChange, so only scrolling by the user moves the
	 * category highlight.
	 */
	private boolean isChange;
	private List<ProductInfo> CategoryList;
	private List<ProductInfo> ProductList;
	FoodAdapter foodAdapter;
	private List<ProductInfo> foodList;
	private ImageView ibtn_back;
	private TextView tv_title_name;
	private CompanyCategoryAdapter ccAdapter;
	String shopTel = "";
	public int sortposition = 0;
	public int current_category = 0;
	public int group_id = 0;
	public int is_distribution=0;
	/**
	 * Holds the foodList index of each category's first product, in category order. FoodAdapter
	 * receives this list.
	 */
	private List<Integer> foodTpyePositionList = new ArrayList<Integer>();
	/**
	 * Message 1 carries the category whose header is now pinned and highlights that category's
	 * typePosition in the category list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProductInfo foodTypeModel = (ProductInfo) msg.obj;
				int typePosition = foodTypeModel.getTypePosition();
				ccAdapter.setSelectedPosition(typePosition);
				ccAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_order);
		findViewById();
		initView();
		loadData();
	}
	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		lvCategory = (ListView) findViewById(R.id.lvcCategory);
		lvComGoods = (PinnedHeaderListView) findViewById(R.id.lvComGoods);
		btn_order = (Button) findViewById(R.id.btn_order);
	}
	@Override
	protected void initView() {
		tv_title_name.setText(R.string.company_title_name);		
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(this);
		btn_order.setOnClickListener(this);
	}
	/**
	 * A running count of products placed into foodList while initProductList groups them.
	 */
	int itemPosition = 0;
	/**
	 * 获取商品列表
	 * */
	private void loadData() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "goods.ashx";
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonobj = new JSONObject(response);
					int code = jsonobj.getInt("code");
					// A positive code counts as failure; 0 or below is read as carrying both
					// arrays.
					if (code > 0) {
						DisplayToast("加载失败");
					} else {
						// Categories must be built first, because initProductList iterates
						// CategoryList to group the products.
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
				stopProgressDialog();
			}
		});
	}
	/**
	 * 初始化分类列表
	 * 
	 * */
	private void initCategoryList(JSONArray arrayResults) {
		CategoryList = new ArrayList<ProductInfo>();
		try {
			// If parsing throws, CategoryList stays the empty list made above and no adapter is
			// set.
			CategoryList = ProductInfoBll.getCompanyCategoryJSONlist(arrayResults);
			ccAdapter = new CompanyCategoryAdapter(this, CategoryList);
			lvCategory.setAdapter(ccAdapter);
			lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override        
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {  
					ProductInfo model = ccAdapter.getItem(position);
					// This is the foodList index recorded in initProductList, so selecting it
					// scrolls to the category's first product.
					int itemPos = model.getItemPosition();
					Log.i(TAG, "itemPos---------------------" + itemPos);
					//通过点击，改变listview的选中项
					lvComGoods.setSelection(itemPos);
					ccAdapter.setSelectedPosition(position);
					ccAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化商品列表
	 * 
	 * */
	private void initProductList(JSONArray arrayResults) {
		ProductList = new ArrayList<ProductInfo>();
		foodList = new ArrayList<ProductInfo>();
		try {
			ProductList = ProductInfoBll.getJSONlist(arrayResults);
			// For example, take categories A (id 1) and B (id 2) and products p1 (category 2), p2
			// (1) and p3 (1). A records position 0 and adds p2 and p3; B records position 2 and
			// adds p1. The result is foodList p2, p3, p1 and positions [0, 2]. Products whose
			// category_id matches no category are left out.
			for (int i = 0; i < CategoryList.size(); i++) {
				CategoryList.get(i).setChangeColor(false);// 对模板中的该item进行初始化
				CategoryList.get(i).setItemPosition(itemPosition);
				CategoryList.get(i).setTypePosition(i);
				foodTpyePositionList.add(itemPosition);
				for (int j = 0; j < ProductList.size(); j++) {
					if (ProductList.get(j).category_id == CategoryList.get(i).id) {
						ProductInfo foodModel = ProductList.get(j);
						itemPosition++;
						foodList.add(foodModel);
					}
				}
			}
			foodAdapter = new FoodAdapter(this, foodList, CategoryList,
					foodTpyePositionList, imageLoader, options);
			lvComGoods.setAdapter(foodAdapter);
			// FoodAdapter is registered as the list's scroll listener as well as its adapter.
			lvComGoods.setOnScrollListener(foodAdapter);
			lvComGoods.setPinnedHeaderView(LayoutInflater.from(this).inflate(
					R.layout.listview_head, lvComGoods, false));
			foodAdapter.setOnPinneChangeListener(new FoodAdapter.OnPinneChangeListener() {
				@Override
				public void onMyScrollStateChanged(AbsListView view,
						int scrollState) {
					// Only touch scroll and fling let header changes move the highlight.
					switch (scrollState) {
					// 当不滚动时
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
				public void onChange(ProductInfo productCategory) {
					if (isChange) {
						// Going through handler queues the highlight change on the main thread
						// instead of applying it inside the scroll callback.
						Message message = handler.obtainMessage(1,productCategory);
						handler.sendMessage(message);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order:
			// With shopTel empty, as it is initialised, the dialer opens with no number. A
			// non-empty number is called directly through ACTION_CALL, which needs the CALL_PHONE
			// permission.
			if (shopTel.equals("")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ shopTel));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
			} else {
				Intent intentPhone = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + shopTel));
				this.startActivity(intentPhone);
			}
			break;

		case R.id.ibtn_back:
			finish();
			break;

		default:
			break;
		}
	}


}

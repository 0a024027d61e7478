/*
 * Shows the shopping cart for one of two flows, chosen by the "activity" extra. "dandian" lists
 * the application's shopping cart with ShoppingCartAdapter and totals both item count and price.
 * "week" lists the cache cart with WeekCartAdapter, counts items only and hides the price. Both
 * adapters receive the count and price TextViews. Checkout forwards the same flow tag to
 * OrderConfirmActivity, but only when the chosen cart has items.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.sunbreakfast.BaseApplication;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.adapter.ShoppingCartAdapter;
import com.sollero.sunbreakfast.adapter.WeekCartAdapter;

/**
 * 
 * @ClassName: GouWuCheActivity
 * @Description: 购物车
 * 
 */
public class GouWuCheActivity extends BaseActivity implements View.OnClickListener
{
	ListView gwcList;
	private BaseApplication app;

	/**
	 * The totals start at zero and are summed once, in initView.
	 */
	int _total_count = 0;
	double _total_price = 0;
	private ImageView iv_gouwuche;
	private Button btn_jiesuan;
	// 购物车商品数量
	public TextView tv_gouwu_num;
	//订单总价
	public TextView tv_total_price;
	//活动：week  单店：dandian
	String activity = "";
	//普通商品适配器
	ShoppingCartAdapter scAdapter;
	//带底部商品适配器
	WeekCartAdapter dcAdapter;
	@Override
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gowuche);
		app = (BaseApplication) getApplication();
		findViewById();

		initView();
	}
	/**
	 * 初始化控件
	 */
	@Override
	protected void findViewById()
	{
		gwcList = (ListView) findViewById(R.id.gowuche_list);
		iv_gouwuche= (ImageView) findViewById(R.id.gouwuche);
		tv_gouwu_num= (TextView) findViewById(R.id.gouwu_num);
		btn_jiesuan= (Button) findViewById(R.id.btn_jiesuan);
		tv_total_price= (TextView) findViewById(R.id.total_price);
	}

	/*
	 * 给控件赋值
	 */
	@Override
	protected void initView()
	{
		tv_gouwu_num.setText("");
		iv_gouwuche.setOnClickListener(this);
		btn_jiesuan.setOnClickListener(this);
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry extras with an "activity" string. A value other than "dandian" or
		// "week" leaves the list without an adapter.
		activity = bundle.getString("activity");
		if(activity.equals("dandian")){
			if (app.getShoppingCart().size() > 0)
			{

				for (int i = 0; i < app.getShoppingCart().size(); i++)
				{
					_total_count = app.shoppingCart.get(i).num + _total_count;
					// Each line adds num × sell_price, so 3 items at 2.99 add 8.97 to the total.
					_total_price +=  app.shoppingCart.get(i).num * app.shoppingCart.get(i).sell_price;
				}

			}
			tv_gouwu_num.setText(String.valueOf(_total_count));
			// Rounds to two decimals for display. A float sum such as 8.970000000000001 becomes
			// round(897.0000000000001) = 897, then 897 / 100.0 = 8.97, shown as "￥8.97元".
			tv_total_price.setText("￥" + Math.round(_total_price * 100) / 100.0 + "元");
			 scAdapter = new ShoppingCartAdapter(this,
					app.getShoppingCart(), app, tv_gouwu_num,tv_total_price);
			gwcList.setAdapter(scAdapter);
		}else if(activity.equals("week")){
			// The week flow computes no price, so the total price view is hidden.
			tv_total_price.setVisibility(View.GONE);
			
			if (app.getCacheCart().size() > 0)
			{
				for (int i = 0; i < app.getCacheCart().size(); i++)
				{
					_total_count = app.cacheCart.get(i).num + _total_count;
				}
			}
			tv_gouwu_num.setText(String.valueOf(_total_count));
			dcAdapter= new WeekCartAdapter(this,
					app.getCacheCart(), app, tv_gouwu_num, tv_total_price);
			gwcList.setAdapter(dcAdapter);
		}
		
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 提交订单按钮
			case R.id.btn_jiesuan:
				
				// The flow tag tells OrderConfirmActivity which cart to read.
				Bundle bundle = new Bundle();
				bundle.putString("activity", activity);
				if(activity.equals("dandian")){
					
					if(app.getShoppingCart().size()>0)
					{
						openActivity(OrderConfirmActivity.class, bundle);
						// Finishing after the confirmation screen opens removes the cart from the
						// back stack.
						finish();
					}else
					{
						DisplayToast("请选择商品");
					}
				}else if(activity.equals("week")){
					if(app.getCacheCart().size()>0)
					{
						openActivity(OrderConfirmActivity.class, bundle);
						finish();
					}else
					{
						DisplayToast("请选择商品");
					}
				}
				
			
				
				break;
			case R.id.gouwuche:
				finish();
				break;
		}
	}

	

}

/*
 * Shows the signed-in user's orders in an AutoListView that supports pull-to-refresh and
 * load-more, 20 orders per page from user_order_list.ashx. onResume and onRefresh reset to page 1
 * and replace the list, with what = 0. onLoad appends the next page, with what = 1, while pages
 * remain. page_index is the next page to request and advances only after a page parses. Tapping an
 * order passes the MyOrders object, serialized, to OrderDetailsActivity.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.adapter.FragmentAdapter;
import com.sollero.sunbreakfast.bean.MyOrdersBll;
import com.sollero.sunbreakfast.entiy.MyOrders;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.sollero.sunbreakfast.view.AutoListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAllOrderActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	private AutoListView lvSingle;
	private ImageView ibtn_back;
	private TextView title_name;
	FragmentAdapter fAdapter;
	/**
	 * Next page to request, starting at 1. It advances after each page that parses.
	 */
	int page_index = 1;
	/**
	 * Total number of pages the server reported. It stays 0 until a load succeeds, so onLoad does
	 * nothing before then.
	 */
	int PageCount = 0;
	List<MyOrders> orderList = new ArrayList<MyOrders>();
	
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_order_fragment);
		findViewById();
		initView();
	}
 
	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		lvSingle = (AutoListView) findViewById(R.id.single_order_list);
	}

	@Override
	protected  void initView() {
		title_name.setText(R.string.my_order);
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyAllOrderActivity.this.finish();
			}
		});
		
		fAdapter = new FragmentAdapter(this,orderList,imageLoader,options);
		lvSingle.setAdapter(fAdapter);
		lvSingle.setOnRefreshListener(this);
		lvSingle.setOnLoadListener(this);
		lvSingle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of orderList indexes. The row whose shifted
				// position equals orderList.size() has no order behind it and is ignored.
				if((position-1) != orderList.size()){
					MyOrders model = orderList.get(position-1);
					Intent intent = new Intent(MyAllOrderActivity.this, OrderDetailsActivity.class);
					Bundle bundle = new Bundle();

					bundle.putSerializable("MyOrders", model);
					intent.putExtras(bundle);
					startActivity(intent);
				}						
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		page_index = 1;
		// Reloads from page 1 each time the screen becomes visible, so returning from the details
		// screen shows current orders.
		LoadData(0);
	}
	
	public void LoadData(final int what) {
		// Re-read on every call so the request uses the currently stored user, with 0 when none is
		// saved.
		user_id = sp.getInt("USERID",0);
		startProgressDialog("加载中...");
		// For user 7 on the second page this requests
		// user_order_list.ashx?user_id=7&page_index=2&page_size=20.
		String urlString = Constants.APIURL+"user_order_list.ashx?user_id="+user_id+"&page_index="+page_index+"&page_size=20";
		HttpUtil.get(urlString, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				   try {
	     		   JSONObject jsonobj = new JSONObject(content);
				   int code = jsonobj.getInt("code");
				   String msg = jsonobj.getString("msg");
		    	   if (code>0) {
		    		   DisplayToast(msg);
				   }else {
					    JSONArray jsonArray = jsonobj.getJSONArray("Orders");
					    List<MyOrders> result = new ArrayList<MyOrders>();
					    // On a parse failure the list is left as it was and page_index is not
					    // advanced, so the next load asks for the same page again.
					    PageCount = jsonobj.getInt("PageCount");
					    try {
							result = MyOrdersBll.getJSONlist(jsonArray);
							page_index++;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					    //判断执行什么操作
						switch (what) {
						case 0: // 刷新
							lvSingle.onRefreshComplete();
							orderList.clear();
							orderList.addAll(result);
							break;
						case 1: // 加载更多
							lvSingle.onLoadComplete();
							orderList.addAll(result);
							break;
						}
						//回写数据等操作
						// Reports to AutoListView how many orders this page returned.
						lvSingle.setResultSize(result.size());
						fAdapter.notifyDataSetChanged();
					    }
	             } catch (Exception e) {
	     			Log.e("hck", e.toString());
	     		}
			}
			
			@Override
			public void onFailure(Throwable e) {
				DisplayToast(e.toString());
			}
			
			@Override
			public void onFinish() {
				stopProgressDialog();//取消等待对话框
				// Also ends a refresh or load that failed or was refused.
				if (what == 0) lvSingle.onRefreshComplete(); else if (what == 1) lvSingle.onLoadComplete();
			}
    });
		
}

	/**
	 * 当页面读取更多时，被触发
	 **/
	@Override
	public void onLoad() {
		// With PageCount 3, loading pages 1 to 3 leaves page_index at 4, so further
		// scroll-to-bottom events request nothing.
		if(page_index<=PageCount)
		LoadData(1);
	}

	/**
	 * 当页面出现下拉刷新时，被触发
	 **/
	@Override
	public void onRefresh() {
		// Resets to the first page before loading, so the refresh replaces the list instead of
		// appending.
		page_index = 1;
		LoadData(0);
	}

}

/*
 * Lets the user pick a service point within a province, city and district passed as int extras,
 * then saves it as their default pickup point. LoadData runs on each resume, fetches up to 1000
 * points for that area and fills the list. Tapping a row passes that point's id to pay_confirm,
 * which posts it with is_default set to 1. pay_confirm closes the screen when the server reports
 * success. The screen reuses the pickup-list layout and only changes the title.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.adapter.NearListAdapter;
import com.sollero.sunbreakfast.bean.NearInfoBll;
import com.sollero.sunbreakfast.entiy.NearInfo;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkActivity extends BaseActivity {
	private TextView tv_title_name;
	private ImageView ibtn_back;
	private ListView lvAddress;
	private NearListAdapter nearAdapter;
	private List<NearInfo> nearList=new ArrayList<NearInfo>();
	
	/**
	 * These stay zero when the extras are missing, and the values go straight into the query
	 * string.
	 */
	private int province_id=0,city_id=0,district_id=0;

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypickup_list);
		Bundle bundle=getIntent().getExtras();//得到传过来的bundle
		if (bundle!=null) {
			province_id=bundle.getInt("province_id");
			city_id=bundle.getInt("city_id");
			district_id=bundle.getInt("district_id");
		}	
		findViewById();
		initView();
	}
	
	
	@Override
	protected void findViewById() {
		tv_title_name=(TextView) findViewById(R.id.title_name);
		ibtn_back= (ImageView) findViewById(R.id.ibtn_back);
		lvAddress= (ListView) findViewById(R.id.lvAddress);
	}


	@Override
	protected void initView() {
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_name.setText("服务点选择");
		
		lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// The row position indexes nearList, which LoadData replaced with the same list it
				// gave the adapter.
				final int service_id=nearList.get(arg2).id;
				pay_confirm(service_id);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();			
		user_id=sp.getInt("USERID", 0);
		LoadData();
	}
	
	private void LoadData() {
		startProgressDialog("加载中...");
		// A single page of size 1000 is requested, so at most 1000 points are listed and no
		// further pages are fetched.
		String urlString = Constants.APIURL
		+ "network_all.ashx?page_size=1000&page_index=1&province_id=" + province_id
		+ "&city_id=" + city_id
		+ "&district_id=" + district_id;
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {						
			@Override
			public void onSuccess(String arg0) {
				try {
					JSONObject jsonobj=new JSONObject(arg0);
					int code=jsonobj.getInt("code");
					String msg=jsonobj.getString("msg");	
					// A positive code shows the server message and keeps the current list.
					if (code>0) {
						DisplayToast(msg);
					}else{
						// The array key here is NetWorkList, unlike PickupList on the pickup
						// screen; both are parsed by the same NearInfoBll helper.
						JSONArray jsonArray=jsonobj.getJSONArray("NetWorkList");
						nearList=NearInfoBll.getJSONlist(jsonArray);
						nearAdapter=new NearListAdapter(NetworkActivity.this, nearList,imageLoader,options);
						lvAddress.setAdapter(nearAdapter);
					}
				} catch (Exception e) {
					// Any exception, including a missing NetWorkList key, is only logged.
					Log.e("hck",e.toString());
				}
			}	
			@Override
			public void onFailure(Throwable error) {
				DisplayToast("onFailure"+error.toString());
				
			}
			@Override
			public void onFinish() {
				stopProgressDialog();
			}
			
		});
	}
	/**
	 * 将选中的服务点提交到服务器
	 */
	private void pay_confirm(int service_id) {
		final String urlString = Constants.APIURL + "user_pickup_edit.ashx";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", "");
			jsonObject.put("service_id", service_id);
			// is_default set to 1 marks the chosen point as the user's default.
			jsonObject.put("is_default", 1);
			
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			HttpUtil.post(this, urlString, stringEntity, "application/json", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject arg0) {
					try {
						int code = arg0.getInt("code");
						String msg=arg0.getString("msg");
						// On a positive code the message is shown and the screen stays open, so
						// another point can be chosen. Otherwise finish returns to the previous
						// screen.
						if (code>0) {											
							DisplayToast(msg);
						}else{
							finish();
						}
					} catch (JSONException e) {
						Log.e("hck",e.toString());
					}catch (Exception e) {
						Log.e("hck",e.toString());
					}
				}
				@Override
				public void onFailure(Throwable error) {			
					DisplayToast(error.toString());
				}
				@Override
				public void onFinish() {
					stopProgressDialog();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}

/*
 * Lists the user's saved pickup points fetched from the server, with a title-bar action that opens
 * the area screen to add one. An int fromActivity extra picks the mode. When it is positive,
 * tapping a row returns that point's id, address, name, mobile and area to the caller as the
 * result. Otherwise tapping a row opens the map screen centred on the point. The list is refetched
 * on every resume, so it reflects the server state after returning from the area screen.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPickupListActivity extends BaseActivity {

	private TextView tv_title_name, title_right_text;
	private ImageView ibtn_back;
	private ListView lvAddress;
	private NearListAdapter nearAdapter;
	private List<NearInfo> nearList = new ArrayList<NearInfo>();
	/**
	 * Stays zero when no extras are passed, which keeps the list in browse mode.
	 */
	private int fromActivity = 0;

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypickup_list);
		Bundle bundle = getIntent().getExtras();//得到传过来的bundle
		if (bundle != null) {
			fromActivity = bundle.getInt("fromActivity");//从哪里进入的参数
		}
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tv_title_name = (TextView) findViewById(R.id.title_name);
		title_right_text = (TextView) findViewById(R.id.title_right_text);
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		lvAddress = (ListView) findViewById(R.id.lvAddress);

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
		tv_title_name.setText("常用服务点");
		title_right_text.setText("添加");
		title_right_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(AreaActivity.class);
			}
		});

		lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (fromActivity > 0) {
					Intent mIntent = new Intent();
					// arg2 is the row position; it indexes nearList because the adapter was built
					// from that same list.
					mIntent.putExtra("pickup_id", nearList.get(arg2).id);
					mIntent.putExtra("address", nearList.get(arg2).address);
					mIntent.putExtra("accept_name", nearList.get(arg2).title);
					mIntent.putExtra("mobile", nearList.get(arg2).mobile);
					mIntent.putExtra("area", nearList.get(arg2).area);
					// The request-code constant is passed as the result code, so the caller sees
					// that constant rather than RESULT_OK.
					setResult(Constants.REQUEST_CODE_SELECT_ADDRESS, mIntent);
					finish();
				} else {
					// Coordinates travel as strings; NearQueryActivity parses them into a map
					// position.
					String address_lat = nearList.get(arg2).address_lat;
					String address_long = nearList.get(arg2).address_long;
					String title = nearList.get(arg2).title;
					Bundle bundle = new Bundle();
					bundle.putString("address_lat", address_lat);
					bundle.putString("address_long", address_long);
					bundle.putString("title", title);
					openActivity(NearQueryActivity.class, bundle);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		user_id = sp.getInt("USERID", 0);
		// Reloading here, not only in onCreate, refreshes the list each time the screen comes back
		// to the front.
		LoadData();
	}

	private void LoadData() {
		startProgressDialog("加载中...");
		// Only the user id goes in the query string; no token is sent with this request.
		String urlString = Constants.APIURL + "user_pickup_list.ashx?user_id=" + user_id;
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				try {
					JSONObject jsonobj = new JSONObject(arg0);
					int code = jsonobj.getInt("code");
					String msg = jsonobj.getString("msg");
					// A positive code is an error whose message is shown. Otherwise the PickupList
					// array is parsed.
					if (code > 0) {
						DisplayToast(msg);
					} else {
						JSONArray jsonArray = jsonobj.getJSONArray("PickupList");
						// Replaces the list reference and sets a new adapter over it, so the item
						// listener indexes the fresh data.
						nearList = NearInfoBll.getJSONlist(jsonArray);
						nearAdapter = new NearListAdapter(MyPickupListActivity.this, nearList, imageLoader,options);
						lvAddress.setAdapter(nearAdapter);
					}
				} catch (Exception e) {
					// Any failure, including a missing key, is only logged and leaves the previous
					// list and adapter in place.
					Log.e("hck", e.toString());
				}
			}

			@Override
			public void onFailure(Throwable error) {
				DisplayToast("onFailure" + error.toString());

			}

			@Override
			public void onFinish() {
				stopProgressDialog();
			}

		});

	}

}

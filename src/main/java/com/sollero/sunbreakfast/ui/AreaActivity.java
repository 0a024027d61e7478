/*
 * Lets the user pick an area by drilling down a server-side hierarchy, one request per level. Each
 * load fetches the children of area_code and rebuilds the list. Tapping a row at layer 0 or 1
 * records it as province or city, makes it the new parent and reloads. Tapping a row at any other
 * layer opens NetworkActivity with the collected ids and closes this screen. The click listener
 * always reads listArea, which each successful parse replaces.
 */
package com.sollero.sunbreakfast.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.adapter.SysAreaAdapter;
import com.sollero.sunbreakfast.bean.SysAreaBll;
import com.sollero.sunbreakfast.entiy.SysAreaModel;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址
 * 
 * */
public class AreaActivity extends BaseActivity implements
		View.OnClickListener {
	private List<SysAreaModel> listArea = new ArrayList<SysAreaModel>();
	private SysAreaAdapter adapter;
	ListView lvArea;
	private ImageView ibtn_back;
	private TextView tv_title;
	/**
	 * Sent as parent_id. It starts at 0 and becomes the id of each tapped layer-0 or layer-1 row.
	 */
	private int area_code = 0;
	/**
	 * Collects each tapped title with a leading space, so tapping A and then B gives " A B".
	 */
	private String return_string ="";
	private int province_id = 0;
	private int city_id = 0;
	private int district_id = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_list);
		findViewById();
		initView();
		loadData();
	}

	private void loadData() {
		startProgressDialog("加载中");
		String urlString = Constants.APIURL + "sys_area.ashx?parent_id="+area_code;
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Bodies of two characters or fewer, and "[]", leave the list and listener
				// untouched but still close the dialog.
				if (response.length() > 2 && !"[]".equals(response)) {
					try {
						JSONObject obj = new JSONObject(response);
						// If parsing throws, listArea keeps its previous contents and the adapter
						// below is built from them.
						listArea = SysAreaBll.getJSONlist(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					adapter = new SysAreaAdapter(AreaActivity.this, listArea);
					lvArea.setAdapter(adapter);
					lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							return_string = return_string + " " + listArea.get(position).title;
							int child = listArea.get(position).area_layer;
							// For example, a row with area_layer 1 and id 5 sets city_id to 5 and
							// reloads with parent_id=5. A row with layer 2 ends the selection.
							if ( child < 2 ) {
								if (child == 0) {
									province_id = listArea.get(position).id;
								}
								if (child == 1) {
									city_id = listArea.get(position).id;
								}
								area_code = listArea.get(position).id;
								listArea.clear();
								adapter.notifyDataSetChanged();
								loadData();
							} else {
								// The district_id field stays 0, because the tapped row's id is
								// passed directly.
								Bundle bundle = new Bundle();
								bundle.putInt("province_id", province_id);
								bundle.putInt("city_id", city_id);
								bundle.putInt("district_id", listArea.get(position).id);
								openActivity(NetworkActivity.class, bundle);
								finish();
							}
						}
					});
					adapter.notifyDataSetChanged();
				}

				stopProgressDialog();
			}

			@Override
			public void onFailure(Throwable error) {
				DisplayToast("请求失败");
				stopProgressDialog();
			}

			@Override
			public void onFinish() {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;			
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		tv_title = (TextView) findViewById(R.id.title_name);
		lvArea = (ListView) findViewById(R.id.lvArea);

	}

	@Override
	protected void initView() {
		tv_title.setText("城市选择");
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(this);

	}

}

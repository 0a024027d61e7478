/*
 * Locates the device in onResume, shows the coordinates, then fetches the point list from
 * network_near.ashx, adding the position as query parameters when known. A successful reply
 * replaces nearList and builds a new adapter around it. When the request carried a position, that
 * adapter also appends each point's distance to its row. A row click passes that point's latitude,
 * longitude and title to NearQueryActivity.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Service points near the device's last known position, nearest first with their distance when
 * located. Tapping a point shows it on the map.
 */
public class NearAddressListActivity extends BaseActivity {
	private TextView tv_title_name;
	private ImageView ibtn_back;
	private TextView tv_current_address;
	private ListView lvAddress;
	private NearListAdapter nearAdapter;
	private List<NearInfo> nearList = new ArrayList<NearInfo>();

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_list);
		// Views are looked up before initView, which sets listeners on them.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tv_title_name = (TextView) findViewById(R.id.title_name);
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		tv_current_address = (TextView) findViewById(R.id.tv_current_address);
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
		tv_title_name.setText(R.string.near_query_title_name);

		// Until the first successful load nearList is empty and no adapter is set, so no click can
		// reach it.
		lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundle = new Bundle();
				bundle.putString("address_lat", nearList.get(arg2).address_lat);
				bundle.putString("address_long", nearList.get(arg2).address_long);
				bundle.putString("title", nearList.get(arg2).title);
				openActivity(NearQueryActivity.class, bundle);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Located again on each resume, so a position that became known meanwhile is used.
		Location location = getLastLocation();
		if (location != null) {
			tv_current_address.setText("当前位置：" + location.getLatitude() + ", "
					+ location.getLongitude());
		} else {
			tv_current_address.setText("当前位置：未知");
		}
		LoadData(location);
	}

	/**
	 * The last position known to the GPS provider, else to the network provider; null when
	 * neither has one or location access is not granted.
	 */
	private Location getLastLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		// GPS is tried first, so its fix wins when both providers have one.
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// No permission, or the device lacks this provider.
				Log.e(TAG, e.toString());
			}
		}
		return null;
	}

	private void LoadData(final Location location) {
		startProgressDialog("加载中...");
		// Without a position the bare endpoint is requested; with one the url becomes, for
		// example, network_near.ashx?lat=31.2&lng=121.5.
		StringBuilder url = new StringBuilder(Constants.APIURL).append("network_near.ashx");
		if (location != null) {
			url.append("?lat=").append(location.getLatitude())
					.append("&lng=").append(location.getLongitude());
		}
		HttpUtil.get(url.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				try {
					JSONObject jsonobj = new JSONObject(arg0);
					int code = jsonobj.getInt("code");
					String msg = jsonobj.getString("msg");
					// The list and adapter are replaced together only on success, so click
					// positions always match the rows shown.
					if (code > 0) {
						DisplayToast(msg);
					} else {
						JSONArray jsonArray = jsonobj.getJSONArray("NetWorkList");
						nearList = NearInfoBll.getJSONlist(jsonArray);
						nearAdapter = new NearListAdapter(NearAddressListActivity.this, nearList,
								imageLoader, options) {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								View row = super.getView(position, convertView, parent);
								// The final parameter is captured, so distances are shown only for
								// lists fetched with a known position, for example "  350米" after
								// the introduction.
								if (location != null) {
									((TextView) row.findViewById(R.id.tv_introduce))
											.append("  " + nearList.get(position).distance + "米");
								}
								return row;
							}
						};
						lvAddress.setAdapter(nearAdapter);
					}
				} catch (Exception e) {
					// Malformed JSON or a missing code, msg or NetWorkList lands here and is only
					// logged, leaving the previous list on screen.
					Log.e("hck", e.toString());
				}
			}

			@Override
			public void onFailure(Throwable error) {
				DisplayToast("onFailure" + error.toString());
			}

			@Override
			public void onFinish() {
				// onFinish follows success and failure alike, so the dialog is always dismissed.
				stopProgressDialog();
			}
		});
	}
}

/*
 * Shows one place on a Baidu map. Latitude, longitude and a title arrive as string extras.
 * initView places a marker at that point and centres the map on it. findViewById first sets the
 * map type and a zoom level of 18, so initView only has to move the centre. The resume, pause and
 * destroy overrides forward those events to the MapView so it follows the activity's lifecycle.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.sollero.sunbreakfast.R;

public class NearQueryActivity extends BaseActivity {

	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private TextView tv_title_name;
	private ImageView ibtn_back;
	Drawable mark;
            
    /**
     * Filled from the bundle; the coordinate strings must hold decimal numbers for the parse in
     * initView.
     */
    String address_lat="",address_long="",title="";

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_query);
		findViewById();
		initView();
		// 获取显示屏幕的宽和高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		mark = this.getResources().getDrawable(R.drawable.pin);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// The zoom is set only here; initView later moves only the centre, so this zoom level
		// stays.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));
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
		Bundle bundle=getIntent().getExtras();//得到传过来的bundle
		if (bundle != null) {
			address_long= bundle.getString("address_long");//读出键值
			address_lat= bundle.getString("address_lat");// 读出键值
			title= bundle.getString("title");// 读出键值
			// The title bar shows the place name passed by the caller.
			tv_title_name.setText(title);
		}
		// 显示自定义定位图标
		LatLng point = new LatLng(Double.parseDouble(address_lat),
				Double.parseDouble(address_long));
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_openmap_focuse_mark);
		// Adds the marker at the parsed point; the status update that follows centres the view on
		// that same point.
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		mBaiduMap.addOverlay(option);
		// 更改地图中心为该坐标
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁地图控件
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 恢复地图控件
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// activity 暂停时同时暂停地图控件
		mMapView.onPause();
	}

}

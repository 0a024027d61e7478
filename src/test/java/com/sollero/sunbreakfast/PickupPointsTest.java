package com.sollero.sunbreakfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.sollero.sunbreakfast.ui.AreaActivity;
import com.sollero.sunbreakfast.ui.BaseActivity;
import com.sollero.sunbreakfast.ui.MainActivity;
import com.sollero.sunbreakfast.ui.MyPickupListActivity;
import com.sollero.sunbreakfast.ui.NearAddressListActivity;
import com.sollero.sunbreakfast.ui.NearQueryActivity;
import com.sollero.sunbreakfast.ui.NetworkActivity;
import com.sollero.sunbreakfast.ui.PersonalActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My pickup points, the area choice, service points, nearby points and the map, against the stub server. */
public class PickupPointsTest extends TestBase {

	/** The rows of a list as the user reads them: the given TextViews of a row joined by "|". */
	private static List<String> rows(ListView list, int... ids) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list), ids));
		}
		return out;
	}

	/** Point rows: address|mobile. */
	private static List<String> points(ListView list) {
		return rows(list, R.id.tv_action_name, R.id.tv_introduce);
	}

	private static Intent next(android.app.Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static ActivityController<MyPickupListActivity> openMyPoints() {
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		personal.findViewById(R.id.rl_service_point).performClick();
		return Robolectric.buildActivity(MyPickupListActivity.class, next(personal, MyPickupListActivity.class)).setup();
	}

	/** Taps the named areas in turn on the area choice and answers the screen it opens then. */
	private static Intent chooseArea(AreaActivity area, String... names) {
		ListView list = (ListView) area.findViewById(R.id.lvArea);
		for (String name : names) {
			waitFor(() -> rows(list, R.id.tv_area_name).contains(name));
			tap(list, rows(list, R.id.tv_area_name).indexOf(name));
		}
		return next(area, NetworkActivity.class);
	}

	private static NearAddressListActivity openNearby() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_near_query).performClick();
		return open(NearAddressListActivity.class, shadowOf(main).getNextStartedActivity());
	}

	/** My pickup points, from the user centre, lists the user's points; a tap shows the point on the map, 添加 opens the area choice. */
	@Test
	public void myPickupPointsListAndOpen() throws Exception {
		userWithPoints("13300000101", 1, 3);
		MyPickupListActivity activity = openMyPoints().get();
		ListView list = (ListView) activity.findViewById(R.id.lvAddress);
		waitFor(() -> points(list).size() == 2);
		assertEquals("[漕溪北路88号|13800000001, 南京西路1600号|13800000003]", points(list).toString());
		tap(list, 1);
		Bundle map = next(activity, NearQueryActivity.class).getExtras();
		assertEquals("31.2235 121.4470 静安寺取餐点", map.getString("address_lat") + " "
				+ map.getString("address_long") + " " + map.getString("title"));
		activity.findViewById(R.id.title_right_text).performClick();
		next(activity, AreaActivity.class);
	}

	/** The area choice drills from province (layer 0) to city (layer 1) to district (layer 2), which opens the service points with the three ids. */
	@Test
	public void areaChoiceDrillsDownToDistrict() throws Exception {
		userWithPoints("13300000102");
		MyPickupListActivity points = openMyPoints().get();
		points.findViewById(R.id.title_right_text).performClick();
		AreaActivity area = open(AreaActivity.class, shadowOf(points).getNextStartedActivity());
		ListView list = (ListView) area.findViewById(R.id.lvArea);
		waitFor(() -> rows(list, R.id.tv_area_name).size() == 2);
		assertEquals("[上海市, 江苏省]", rows(list, R.id.tv_area_name).toString());
		tap(list, 1);
		waitFor(() -> rows(list, R.id.tv_area_name).toString().equals("[苏州市, 南京市]"));
		tap(list, 1);
		waitFor(() -> rows(list, R.id.tv_area_name).toString().equals("[玄武区, 鼓楼区]"));
		tap(list, 1);
		Bundle ids = next(area, NetworkActivity.class).getExtras();
		assertEquals("2 22 222", ids.getInt("province_id") + " " + ids.getInt("city_id") + " " + ids.getInt("district_id"));
		assertTrue(area.isFinishing());
	}

	/** Service points lists the district's points; a tap saves it as the user's pickup point, closes, and My pickup points shows it on return. */
	@Test
	public void servicePointIsSavedAndShown() throws Exception {
		userWithPoints("13300000103", 3);
		ActivityController<MyPickupListActivity> mine = openMyPoints();
		ListView myList = (ListView) mine.get().findViewById(R.id.lvAddress);
		waitFor(() -> points(myList).size() == 1);
		mine.get().findViewById(R.id.title_right_text).performClick();
		AreaActivity area = open(AreaActivity.class, shadowOf(mine.get()).getNextStartedActivity());
		mine.pause().stop();
		NetworkActivity network = Robolectric.buildActivity(NetworkActivity.class,
				chooseArea(area, "上海市", "上海市", "徐汇区")).setup().get();
		ListView list = (ListView) network.findViewById(R.id.lvAddress);
		waitFor(() -> points(list).size() == 2);
		assertEquals("[漕溪北路88号|13800000001, 田林路200号|13800000002]", points(list).toString());
		tap(list, 1);
		waitFor(network::isFinishing);
		mine.restart().start().resume();
		waitFor(() -> points(myList).size() == 2);
		assertEquals("田林路200号|13800000002", points(myList).get(0));
	}

	/** Nearby points: the device's last known position in the address line, the points nearest first with their distance; a tap shows one on the map. */
	@Test
	public void nearbyPointsNearestFirst() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.18);
		here.setLongitude(121.43);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		JSONArray near = call("network_near.ashx?lat=31.18&lng=121.43", null).getJSONArray("NetWorkList");
		NearAddressListActivity activity = openNearby();
		assertEquals("当前位置：31.18, 121.43", text(activity.getWindow().getDecorView(), R.id.tv_current_address));
		ListView list = (ListView) activity.findViewById(R.id.lvAddress);
		waitFor(() -> points(list).size() == 6);
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < near.length(); i++) {
			JSONObject p = near.getJSONObject(i);
			expected.add(p.getString("address") + "|" + p.getString("mobile") + "  " + p.getInt("distance") + "米");
		}
		assertEquals(expected, points(list));
		assertTrue(expected.get(0).startsWith("田林路200号|13800000002  "));
		tap(list, 1);
		assertEquals("徐家汇取餐点", next(activity, NearQueryActivity.class).getStringExtra("title"));
	}

	/** Without a position the nearby points are still listed, without distances. */
	@Test
	public void nearbyPointsWithoutPosition() throws Exception {
		NearAddressListActivity activity = openNearby();
		assertEquals("当前位置：未知", text(activity.getWindow().getDecorView(), R.id.tv_current_address));
		ListView list = (ListView) activity.findViewById(R.id.lvAddress);
		waitFor(() -> points(list).size() == 6);
		assertEquals("漕溪北路88号|13800000001", points(list).get(0));
	}

	/** The map is centred on the tapped point at zoom 18 with one marker there; the title is the point's name. */
	@Test
	public void mapShowsThePoint() throws Exception {
		userWithPoints("13300000104", 2);
		MyPickupListActivity points = openMyPoints().get();
		ListView list = (ListView) points.findViewById(R.id.lvAddress);
		waitFor(() -> points(list).size() == 1);
		tap(list, 0);
		NearQueryActivity map = open(NearQueryActivity.class, shadowOf(points).getNextStartedActivity());
		assertEquals("田林取餐点", text(map.getWindow().getDecorView(), R.id.title_name));
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapsView)).getMap();
		assertEquals("31.174,121.428 zoom 18.0", baidu.center.latitude + "," + baidu.center.longitude + " zoom " + baidu.zoom);
		assertEquals(1, baidu.overlays.size());
		MarkerOptions marker = (MarkerOptions) baidu.overlays.get(0);
		assertEquals("31.174,121.428", marker.position.latitude + "," + marker.position.longitude);
	}

	/** A refused reply leaves the lists: my points for a user the server doesn't know, and saving a service point for one. */
	@Test
	public void refusedRepliesLeaveTheLists() throws Exception {
		userWithPoints("13300000106", 1);
		ActivityController<MyPickupListActivity> mine = openMyPoints();
		ListView myList = (ListView) mine.get().findViewById(R.id.lvAddress);
		waitFor(() -> points(myList).size() == 1);
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0).edit()
				.putInt("USERID", 999999).commit();
		mine.pause().resume();
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[漕溪北路88号|13800000001]", points(myList).toString());

		ShadowToast.reset();
		Intent district = new Intent(RuntimeEnvironment.getApplication(), NetworkActivity.class)
				.putExtra("province_id", 1).putExtra("city_id", 11).putExtra("district_id", 112);
		NetworkActivity network = Robolectric.buildActivity(NetworkActivity.class, district).setup().get();
		ListView list = (ListView) network.findViewById(R.id.lvAddress);
		waitFor(() -> points(list).size() == 2);
		tap(list, 0);
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(network.isFinishing());
		assertEquals(2, points(list).size());
	}
}

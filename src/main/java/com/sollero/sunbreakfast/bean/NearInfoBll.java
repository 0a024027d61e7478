/*
 * Turns a JSON array of nearby locations into NearInfo objects in array order. It copies the ids,
 * the lock flag, the opening window, the distance, and the contact and address fields. An empty
 * array gives an empty list, and any missing key throws.
 */
package com.sollero.sunbreakfast.bean;

import com.sollero.sunbreakfast.entiy.NearInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearInfoBll {
	public static List<NearInfo> getJSONlist(JSONArray array) throws Exception {
		List<NearInfo> orgList = new ArrayList<NearInfo>();
		for (int i = 0; array.length() > i; i++) {
			int b = array.length();
			if (i > (b - 1)) {
				break;
			}
			JSONObject jsonObj = array.getJSONObject(i);
			NearInfo model = new NearInfo();
			model.id = jsonObj.getInt("id");
			model.section_id = jsonObj.getInt("section_id");
			model.manager_id = jsonObj.getInt("manager_id");
			model.province_id = jsonObj.getInt("province_id");
			model.city_id = jsonObj.getInt("city_id");
			model.district_id = jsonObj.getInt("district_id");
			model.is_lock = jsonObj.getInt("is_lock");
			// Opening and closing times arrive as separate hour and minute integers, for example 7
			// and 30 for a 7:30 start. They are stored as given, with no range check.
			model.start_hours = jsonObj.getInt("start_hours");
			model.start_minute = jsonObj.getInt("start_minute");
			model.end_hours = jsonObj.getInt("end_hours");
			model.end_minute = jsonObj.getInt("end_minute");
			// getInt truncates a fractional number, so a distance sent as 2.7 would be stored as
			// 2.
			model.distance = jsonObj.getInt("distance");
			model.title = jsonObj.getString("title");
			model.telphone = jsonObj.getString("telphone");
			model.img_url = jsonObj.getString("img_url");
			model.mobile = jsonObj.getString("mobile");
			model.add_time = jsonObj.getString("add_time");
			model.area = jsonObj.getString("area");
			model.address = jsonObj.getString("address");
			// The coordinates stay as strings, and no numeric parsing or validation happens here.
			model.address_lat = jsonObj.getString("address_lat");
			model.address_long = jsonObj.getString("address_long");
			model.link_man = jsonObj.getString("link_man");
			orgList.add(model);
		}
		return orgList;
	}
}

/*
 * Extracts area records from a response object whose integer code must be 0. Only then is the
 * AreaList array converted into SysAreaModel items; any other code yields an empty list, and a
 * missing code key throws.
 */
package com.sollero.sunbreakfast.bean;

import com.sollero.sunbreakfast.entiy.SysAreaModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysAreaBll {
	public static List<SysAreaModel> getJSONlist(JSONObject jsonobj)
			throws Exception {
		List<SysAreaModel> orgList = new ArrayList<SysAreaModel>();
		int code = jsonobj.getInt("code");
		if (code == 0) {
			JSONArray array1 = jsonobj.getJSONArray("AreaList");
			for (int i = 0; array1.length() > i; i++) {
				int b = array1.length();
				if (i > (b - 1)) {
					break;
				}
				JSONObject obj = array1.getJSONObject(i);
				SysAreaModel areaModel = new SysAreaModel();
				areaModel.id = obj.getInt("id");
				areaModel.title = obj.getString("title");
				areaModel.parent_id = obj.getInt("parent_id");
				// The source key is spelled AreaLayer, capitalised unlike the other keys read
				// here.
				areaModel.area_layer = obj.getInt("AreaLayer");
				orgList.add(areaModel);
			}

		}

		return orgList;
	}
}

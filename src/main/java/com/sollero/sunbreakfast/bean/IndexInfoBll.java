/*
 * Converts a JSON array of index entries into IndexInfo objects, one per element and in array
 * order, copying the id, title, link, image, summary and add time. Any missing key or non-object
 * element throws from org.json, so a caller gets either the full list or no list.
 */
package com.sollero.sunbreakfast.bean;

import com.sollero.sunbreakfast.entiy.IndexInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexInfoBll {
	public static List<IndexInfo> getJSONlist(JSONArray array) throws Exception {
		List<IndexInfo> orgList = new ArrayList<IndexInfo>();
		for (int i = 0; array.length() > i; i++) {
			int b = array.length();
			if (i > (b - 1)) {
				break;
			}
			JSONObject jsonObj = array.getJSONObject(i);
			IndexInfo model = new IndexInfo();
			model.id = jsonObj.getInt("id");
			model.title = jsonObj.getString("title");
			model.link_url = jsonObj.getString("link_url");
			model.img_url = jsonObj.getString("img_url");
			model.zhaiyao = jsonObj.getString("zhaiyao");
			model.add_time = jsonObj.getString("add_time");
			orgList.add(model);
		}

		return orgList;
	}
}

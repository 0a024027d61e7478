/*
 * Offers several parsers that turn a JSON array into ProductInfo objects, each expecting a
 * different set of keys for its response shape. The category parsers read the id, title, links,
 * parent and sort order and set num to zero, and one of them also takes a sell price. The product
 * parsers read catalogue and pricing fields, and the week variant also reads a channel id. Each
 * keeps array order, returns an empty list for an empty array and throws on the first missing key.
 */
package com.sollero.sunbreakfast.bean;

import com.sollero.sunbreakfast.entiy.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfoBll {
	/**
	 * Reads the same keys as getCategoryJSONlist plus sell_price, so every element must also carry
	 * a price.
	 */
	public static List<ProductInfo> getWeekCategoryJSONlist(JSONArray array) throws Exception {
		List<ProductInfo> orgList = new ArrayList<ProductInfo>();
		for (int i = 0; array.length() > i; i++) {
			int b = array.length();
			if (i > (b - 1)) {
				break;
			}
			JSONObject jsonObj = array.getJSONObject(i);
			ProductInfo model = new ProductInfo();
			model.id = jsonObj.getInt("id");
			model.title = jsonObj.getString("title");
			model.link_url = jsonObj.getString("link_url");
			model.img_url = jsonObj.getString("img_url");
			model.parent_id = jsonObj.getInt("parent_id");
			model.sort_id = jsonObj.getInt("sort_id");
			model.sell_price=jsonObj.getDouble("sell_price");
			// num is set explicitly to zero for every parsed item rather than being left to
			// ProductInfo's own initial value.
			model.num=0;
			orgList.add(model);
		}
		return orgList;
	}
	/**
	 * Reads the same keys as getCompanyCategoryJSONlist.
	 */
	public static List<ProductInfo> getCategoryJSONlist(JSONArray array) throws Exception {
		List<ProductInfo> orgList = new ArrayList<ProductInfo>();
		for (int i = 0; array.length() > i; i++) {
			int b = array.length();
			if (i > (b - 1)) {
				break;
			}
			JSONObject jsonObj = array.getJSONObject(i);
			ProductInfo model = new ProductInfo();
			model.id = jsonObj.getInt("id");
			model.title = jsonObj.getString("title");
			model.link_url = jsonObj.getString("link_url");
			model.img_url = jsonObj.getString("img_url");
			model.parent_id = jsonObj.getInt("parent_id");
			model.sort_id = jsonObj.getInt("sort_id");
			model.num=0;
			orgList.add(model);
		}
		return orgList;
	}
	/**
	 * Elements without sell_price are accepted here, unlike in getWeekCategoryJSONlist.
	 */
	public static List<ProductInfo> getCompanyCategoryJSONlist(JSONArray array) throws Exception {
		List<ProductInfo> orgList = new ArrayList<ProductInfo>();
		for (int i = 0; array.length() > i; i++) {
			int b = array.length();
			if (i > (b - 1)) {
				break;
			}
			JSONObject jsonObj = array.getJSONObject(i);
			ProductInfo model = new ProductInfo();
			model.id = jsonObj.getInt("id");
			model.title = jsonObj.getString("title");
			model.link_url = jsonObj.getString("link_url");
			model.img_url = jsonObj.getString("img_url");
			model.parent_id = jsonObj.getInt("parent_id");
			model.sort_id = jsonObj.getInt("sort_id");
			model.num=0;
			orgList.add(model);
		}
		return orgList;
	}
	/**
	 * Reads the full product record, including market and sell prices as doubles. num is not
	 * assigned here, so it keeps whatever value a new ProductInfo has.
	 */
	public static List<ProductInfo> getJSONlist(JSONArray array) throws Exception {
		List<ProductInfo> orgList = new ArrayList<ProductInfo>();
		for (int i = 0; array.length() > i; i++) {
			int b = array.length();
			if (i > (b - 1)) {
				break;
			}
			JSONObject jsonObj = array.getJSONObject(i);
			ProductInfo model = new ProductInfo();
			model.id = jsonObj.getInt("id");
			model.title = jsonObj.getString("title");
			model.link_url = jsonObj.getString("link_url");
			model.img_url = jsonObj.getString("img_url");
			// row_number and click must be numeric, and getInt truncates fractions, so 3.9 would
			// become 3.
			model.row_number = jsonObj.getInt("row_number");
			model.zhaiyao = jsonObj.getString("zhaiyao");
			model.click = jsonObj.getInt("click");
			model.goods_no = jsonObj.getString("goods_no");
			model.category_id = jsonObj.getInt("category_id");
			model.purchase_quantity = jsonObj.getInt("purchase_quantity");
			model.market_price = jsonObj.getDouble("market_price");
			model.sell_price = jsonObj.getDouble("sell_price");
			orgList.add(model);
		}
		return orgList;
	}
	/**
	 * Expects every key that getJSONlist reads plus channel_id. An element without channel_id
	 * throws even when all the other keys are present.
	 */
	public static List<ProductInfo> getWeekJSONlist(JSONArray array) throws Exception {
		List<ProductInfo> orgList = new ArrayList<ProductInfo>();
		for (int i = 0; array.length() > i; i++) {
			int b = array.length();
			if (i > (b - 1)) {
				break;
			}
			JSONObject jsonObj = array.getJSONObject(i);
			ProductInfo model = new ProductInfo();
			model.id = jsonObj.getInt("id");
			model.title = jsonObj.getString("title");
			model.link_url = jsonObj.getString("link_url");
			model.img_url = jsonObj.getString("img_url");
			model.row_number = jsonObj.getInt("row_number");
			model.zhaiyao = jsonObj.getString("zhaiyao");
			model.click = jsonObj.getInt("click");
			model.goods_no = jsonObj.getString("goods_no");
			model.category_id = jsonObj.getInt("category_id");
			model.purchase_quantity = jsonObj.getInt("purchase_quantity");
			model.market_price = jsonObj.getDouble("market_price");
			model.sell_price = jsonObj.getDouble("sell_price");
			model.channel_id = jsonObj.getInt("channel_id");
			orgList.add(model);
		}
		return orgList;
	}
}

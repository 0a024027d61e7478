/*
 * Builds MyOrders objects from a JSON array of orders, each carrying its own nested list of
 * ordered goods. The outer loop copies the order's scalar fields. An inner loop then turns that
 * order's order_goods array into MyOrderGoods items, which are attached before the order joins the
 * result. Keys are read strictly, so a missing or mistyped key anywhere, in an order or in one of
 * its goods, aborts the whole conversion with an exception.
 */
package com.sollero.sunbreakfast.bean;

import com.sollero.sunbreakfast.entiy.MyOrderGoods;
import com.sollero.sunbreakfast.entiy.MyOrders;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrdersBll {
	public static List<MyOrders> getJSONlist(JSONArray array) throws Exception {
		List<MyOrders> orgList = new ArrayList<MyOrders>();
		for (int i = 0; array.length() > i; i++) {
			int b = array.length();
			if (i > (b - 1)) {
				break;
			}
			JSONObject jsonObj = array.getJSONObject(i);
			MyOrders model = new MyOrders();
			model.id = jsonObj.getInt("id");
			model.order_no = jsonObj.getString("order_no");
			model.trade_no = jsonObj.getString("trade_no");
			model.user_id = jsonObj.getInt("user_id");
			// The amount is read as a double, and getDouble also accepts an integer value such as
			// 12, stored as 12.0.
			model.order_amount = jsonObj.getDouble("order_amount");
			model.status = jsonObj.getInt("status");
			model.status_desc = jsonObj.getString("status_desc");
			model.add_time_str = jsonObj.getString("add_time_str");
			model.accept_name = jsonObj.getString("accept_name");
			model.mobile = jsonObj.getString("mobile");
			model.area = jsonObj.getString("area");
			model.address = jsonObj.getString("address");
			model.payment_status = jsonObj.getInt("payment_status");
			model.express_status = jsonObj.getInt("express_status");
			model.payment_desc = jsonObj.getString("payment_desc");
			model.express_desc = jsonObj.getString("express_desc");
			model.order_type_desc = jsonObj.getString("order_type_desc");
			model.agent_id = jsonObj.getInt("agent_id");
			model.pickup_id = jsonObj.getInt("pickup_id");
			model.pickup_name = jsonObj.getString("pickup_name");
			model.pickup_tel = jsonObj.getString("pickup_tel");
			model.pickup_area = jsonObj.getString("pickup_area");
			model.pickup_address = jsonObj.getString("pickup_address");
			JSONArray sub = jsonObj.getJSONArray("order_goods");// 得到list集合数据
			// Each order gets a fresh list, so no two orders share goods, and an empty order_goods
			// array yields an empty but non-null goods list.
			List<MyOrderGoods> sub_specs = new ArrayList<MyOrderGoods>();
			for (int j = 0; sub.length() > j; j++) {
				JSONObject jsonSub = sub.getJSONObject(j);
				MyOrderGoods og =new MyOrderGoods();
				og.id=jsonSub.getInt("id");
				og.article_id=jsonSub.getInt("article_id");
				og.order_id=jsonSub.getInt("order_id");
				og.goods_id=jsonSub.getInt("goods_id");
				og.goods_no=jsonSub.getString("goods_no");
				og.goods_title=jsonSub.getString("goods_title");
				og.img_url=jsonSub.getString("img_url");
				og.spec_text=jsonSub.getString("spec_text");
				og.goods_price=jsonSub.getDouble("goods_price");
				og.real_price=jsonSub.getDouble("real_price");
				og.quantity=jsonSub.getInt("quantity");
				og.point=jsonSub.getInt("point");
				sub_specs.add(og);
			}
			// The goods list is attached only after every item parsed. A failure inside the inner
			// loop throws out of the method, so the caller never sees a half-built order.
			model.goods=sub_specs;
			orgList.add(model);
		}
		return orgList;
	}
}

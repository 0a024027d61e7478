/*
 * Serializable record of one order with its status, payment, delivery and pickup details, plus its
 * goods lines; every field is public and there are no methods.
 */
package com.sollero.sunbreakfast.entiy;

import java.io.Serializable;
import java.util.List;

public class MyOrders implements Serializable{

	/**
	 * A fixed UID keeps serialized orders readable after compatible field changes.
	 */
	private static final long serialVersionUID = 5438842037093191179L;
	public int id;
	public int user_id;
	public int status;
	public String status_desc;
	public int payment_id;
	public String payment_desc;
	public int payment_status;
	public int agent_id;
	public String order_no;
	public double order_amount;
	public String add_time_str;
	public String area;
	public String address;
	public String mobile;
	public String accept_name;
	public String trade_no;
	public int pickup_id;
	public String pickup_name;
	public String pickup_tel;
	public String pickup_address;
	public String pickup_area;
	public int express_status;
	public String express_desc;
	public String order_type_desc;
	/**
	 * Its elements are MyOrderGoods, which also implements Serializable, as serializing an order
	 * together with its goods requires.
	 */
	public List<MyOrderGoods> goods;
}

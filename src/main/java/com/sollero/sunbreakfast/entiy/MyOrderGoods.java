/*
 * Serializable record of one goods line in an order, with ids, title, spec text, price, real
 * price, quantity and points; no methods.
 */
package com.sollero.sunbreakfast.entiy;

import java.io.Serializable;

public class MyOrderGoods implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public int article_id;
	public int order_id;
	public String img_url;
	public String goods_title;
	public int goods_id;
	public String spec_text;
	public double goods_price;
	public int quantity;
	public String goods_no;
	public double real_price;
	public int point;
}

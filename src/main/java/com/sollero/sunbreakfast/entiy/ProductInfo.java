/*
 * Serializable record of one product: catalog ids, text, prices, stock counts, shipping fees and
 * album images, mostly as public fields. Four fields (category name, a change-color flag and two
 * position indexes) are private and reached only through plain getters and setters. It can be
 * built empty or from a count, title and sell price.
 */
package com.sollero.sunbreakfast.entiy;

import java.io.Serializable;
import java.util.List;

public class ProductInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int channel_id;
	public int category_id;
	public int parent_id;
	public int sort_id;
	public int num;
	/**
	 * Defaults to false; read through isChangeColor() and set through setChangeColor().
	 */
	private boolean isChangeColor;
	public int row_number;
	public String title;
	public String sub_title;
	public String goods_no;
	public String img_url;
	public String link_url;
	public String zhaiyao;
	public int status;
	public String start_time;
	public String end_time;
	public int point;
	public double market_price;
	public double sell_price;
	public int stock_quantity;
	public int current_quantity;
	public int purchase_quantity;
	public int batch_id;
	public int click;
	public double express_jzh_wl;
	public double express_jzh_kd;
	public double express_qt_wl;
	public double express_qt_kd;
	private String category_name;
	private int itemPosition;//记录商品在本类商品中的位置
	private int typePosition;//记录商品所属类别在类别中的位置
	/**
	 * Null until assigned; no constructor fills it.
	 */
	public List<ProductAlbums> albums;
	public String add_time;

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public boolean isChangeColor() {
		return isChangeColor;
	}

	public void setChangeColor(boolean isChangeColor) {
		this.isChangeColor = isChangeColor;
	}

	public int getItemPosition() {
		return itemPosition;
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	public int getTypePosition() {
		return typePosition;
	}

	public void setTypePosition(int typePosition) {
		this.typePosition = typePosition;
	}

	public ProductInfo() {
	}

	/**
	 * Only num, title and sell_price are set; tv_btnText becomes title, and every other field
	 * keeps its default.
	 */
	public ProductInfo(int num, String tv_btnText, double sell_price) {
		this.num = num;
		this.title = tv_btnText;
		this.sell_price = sell_price;
	}

}

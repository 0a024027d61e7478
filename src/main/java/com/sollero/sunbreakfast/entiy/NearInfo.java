/*
 * Serializable record of one location with its ids, address, contacts, coordinates as strings,
 * opening times and distance; every field is public and there are no methods.
 */
package com.sollero.sunbreakfast.entiy;

import java.io.Serializable;

public class NearInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public int section_id;
	public int manager_id;
	public String service_no;
	public String title;
	public String address;
	public int city_id;
	public int province_id;
	public int district_id;
	public String area;
	public String link_man;
	public String telphone;
	public String mobile;
	public String service_boss;
	public String service_area;
	public String service_manager;
	public String service_brands;
	public int is_lock;
	public String img_url;
	public String address_long;
	public String address_lat;
	/**
	 * Opening and closing times are held as separate hour and minute ints, not as one time value.
	 */
	public int start_hours;
	public int start_minute;
	public int end_hours;
	public int end_minute;
	public String add_time;
	public int distance;
}

/*
 * Serializable record of one payment method with public fields.
 */
package com.sollero.sunbreakfast.entiy;

import java.io.Serializable;

public class Payment implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public String title;
	public int type;
	public String img_url;
	public int sort_id;
	public int is_lock;
	public String remark;
	public String api_path;
	public int poundage_type;
	public int poundage_amount;
	
	/**
	 * Sets only id and title; every other field stays at its Java default (0 or null) until
	 * assigned directly.
	 */
	public Payment(int paymentId,String paymentName){
		this.id =paymentId;
		this.title = paymentName;
	}
}

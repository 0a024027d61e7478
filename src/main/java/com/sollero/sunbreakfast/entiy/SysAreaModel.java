/*
 * Serializable record of an area entry with id, parent_id, title and layer.
 */
package com.sollero.sunbreakfast.entiy;

import java.io.Serializable;

public class SysAreaModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public int parent_id;
	public String title;
	public int area_layer;
}

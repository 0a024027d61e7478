/*
 * Serializable data holder for one listed item with image, title, summary text, click count, time
 * and link; public fields only, no methods.
 */
package com.sollero.sunbreakfast.entiy;

import java.io.Serializable;

public class IndexInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String img_url;
	public String title;
	public String zhaiyao;
	public int click;
	public String add_time;
	public String link_url;
}

/*
 * Serializable record of one album image's thumb and original paths, plus article_id; no methods.
 */
package com.sollero.sunbreakfast.entiy;

import java.io.Serializable;

public class ProductAlbums implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int article_id;
	public String thumb_path;
	public String original_path;
}

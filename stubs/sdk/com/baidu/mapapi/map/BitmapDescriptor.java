// Stand-in for the Baidu map SDK (a map renderer), which no registry serves: the members the app calls.
package com.baidu.mapapi.map;

/** A marker image, named by its drawable resource. */
public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

// Stand-in for the Baidu map SDK (a map renderer), which no registry serves: the members the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The map's state: type, centre, zoom and overlays; nothing is rendered. */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public int mapType = MAP_TYPE_NORMAL;
	public LatLng center;
	public float zoom = 12f;
	public final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}
}

// Stand-in for the Baidu map SDK (a map renderer), which no registry serves: the members the app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain view in place of the rendered map; it holds the BaiduMap state. */
public class MapView extends View {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		// The real map resumes its rendering here; nothing is rendered.
	}

	public void onPause() {
		// Paired with onResume.
	}

	public void onDestroy() {
		map.overlays.clear();
	}
}

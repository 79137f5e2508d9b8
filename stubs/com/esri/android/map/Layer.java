/*
 * ArcGIS SDK 替身：图层，记住是否可见和所在的地图。
 */
package com.esri.android.map;

public class Layer {

	private boolean mVisible = true;
	MapView mMapView;

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}
}

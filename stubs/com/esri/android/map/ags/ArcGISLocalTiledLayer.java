/*
 * ArcGIS SDK 替身：按路径打开的本地切片包（tpk）。读取切片包的渲染器不在替身之内。
 */
package com.esri.android.map.ags;

import com.esri.android.map.TiledLayer;

public class ArcGISLocalTiledLayer extends TiledLayer {

	private String mPath;

	public ArcGISLocalTiledLayer(String path) {
		// Only the path is kept and no tile package is opened, unlike ArcGIS Runtime, which loads
		// the package at this path for drawing.
		mPath = path;
	}
}

/*
 * ArcGIS SDK 替身：在线切片地图服务图层。SDK 的渲染器按 getTile 取切片，
 * 替身的 getTile 从 url/tile/level/row/col 下载。
 */
package com.esri.android.map.ags;

import com.esri.android.map.TiledLayer;

import java.util.HashMap;

public class ArcGISTiledMapServiceLayer extends TiledLayer {

	private String mUrl;

	public ArcGISTiledMapServiceLayer(String url) {
		mUrl = url;
	}

	protected byte[] getTile(int level, int col, int row) throws Exception {
		return com.esri.core.internal.io.handler.a.a(mUrl + "/tile/" + level + "/" + row + "/" + col,
				new HashMap<String, String>());
	}
}

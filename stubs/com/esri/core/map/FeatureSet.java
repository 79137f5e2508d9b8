/*
 * ArcGIS SDK 替身：一次查询得到的要素。
 */
package com.esri.core.map;

public class FeatureSet {

	private final Graphic[] mGraphics;

	public FeatureSet(Graphic[] graphics) {
		mGraphics = graphics;
	}

	public Graphic[] getGraphics() {
		return mGraphics;
	}
}

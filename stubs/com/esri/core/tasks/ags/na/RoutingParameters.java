/*
 * ArcGIS SDK 替身：路径分析的参数，保存停靠点和输出参考。
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.SpatialReference;

public class RoutingParameters {

	private NAFeaturesAsFeature mStops;
	private SpatialReference mOutSpatialReference;

	public void setStops(NAFeaturesAsFeature stops) {
		mStops = stops;
	}

	NAFeaturesAsFeature getStops() {
		return mStops;
	}

	/**
	 * Stored but never applied by this stub's solve.
	 */
	public void setOutSpatialReference(SpatialReference outSpatialReference) {
		mOutSpatialReference = outSpatialReference;
	}
}

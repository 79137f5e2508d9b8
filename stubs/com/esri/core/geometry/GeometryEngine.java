/*
 * ArcGIS SDK 替身：SDK 的 GeometryEngine 有 project，esri-geometry-api 的同名类没有。
 * 本类排在那个 jar 前面，只有工程调用的两个方法。替身不做投影变换。
 */
package com.esri.core.geometry;

public class GeometryEngine {

	/**
	 * 两个参考的 WKID 相同时原样返回几何；否则抛出异常，因为替身不做投影。
	 */
	public static Geometry project(Geometry geometry, SpatialReference inputSR,
			SpatialReference outputSR) {
		if (inputSR.getID() != outputSR.getID()) {
			throw new UnsupportedOperationException("替身不支持投影：" + inputSR.getID() + " -> "
					+ outputSR.getID());
		}
		return geometry;
	}

	public static double distance(Geometry geometry1, Geometry geometry2,
			SpatialReference spatialReference) {
		return OperatorDistance.local().execute(geometry1, geometry2, null);
	}
}

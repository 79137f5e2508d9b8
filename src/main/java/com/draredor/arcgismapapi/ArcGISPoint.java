/*
 * Holds a map Point and its attribute map, keeping the references passed in. drawPoints gives each
 * graphic this point and these attributes.
 */
package com.draredor.arcgismapapi;

import com.esri.core.geometry.Point;

import java.util.Map;

/**
 * 带属性的兴趣点，供ArcGISGraphicManager.drawPoints打点使用
 */
public class ArcGISPoint {

	private Point mPoint;
	private Map<String, Object> mAttributes;

	/**
	 * @param point
	 *            点坐标
	 * @param attributes
	 *            点属性
	 */
	public ArcGISPoint(Point point, Map<String, Object> attributes) {
		mPoint = point;
		mAttributes = attributes;
	}

	public Point getPoint() {
		return mPoint;
	}

	public Map<String, Object> getAttributes() {
		return mAttributes;
	}
}

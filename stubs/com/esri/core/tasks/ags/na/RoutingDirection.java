/*
 * ArcGIS SDK 替身：路径的一段导航说明。
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Geometry;

public class RoutingDirection {

	private final String mText;
	private final double mLength;
	private final double mTime;
	private final double mEta;
	private final String mManeuver;
	private final Geometry mGeometry;

	RoutingDirection(String text, double length, double time, double eta, String maneuver,
			Geometry geometry) {
		mText = text;
		mLength = length;
		mTime = time;
		mEta = eta;
		mManeuver = maneuver;
		mGeometry = geometry;
	}

	public String getText() {
		return mText;
	}

	/** 长度，地图单位 */
	public double getLength() {
		return mLength;
	}

	/** 本段用时，分钟 */
	public double getTime() {
		return mTime;
	}

	/** 从出发到本段结束的累计用时，分钟 */
	public double getEta() {
		return mEta;
	}

	public String getManeuver() {
		return mManeuver;
	}

	public Geometry getGeometry() {
		return mGeometry;
	}
}

/*
 * ArcGIS SDK 替身：路径分析的停靠点。
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

public class StopGraphic extends Graphic {

	public StopGraphic(Point point) {
		super(point, null);
	}
}

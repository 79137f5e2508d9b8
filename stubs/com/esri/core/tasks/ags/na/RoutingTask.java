/*
 * ArcGIS Server 路径服务的替身：不发请求，按停靠点顺序用直线连成路径，每两个相邻停靠点之间
 * 一段导航，用时按 SPEED_MAP_UNITS_PER_MINUTE 由长度算出。url 不是有效地址时像请求一样失败。
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutingTask {

	/** 替身的行驶速度：每分钟 0.01 个地图单位 */
	public static final double SPEED_MAP_UNITS_PER_MINUTE = 0.01;

	private final String mUrl;

	/**
	 * The credentials are ignored in this stub; the SDK uses them for secured services.
	 */
	public RoutingTask(String url, Object credentials) {
		mUrl = url;
	}

	public RoutingResult solve(RoutingParameters parameters) throws Exception {
		new URL(mUrl);
		List<Graphic> stops = parameters.getStops().getFeatures();
		Polyline route = new Polyline();
		List<RoutingDirection> directions = new ArrayList<RoutingDirection>();
		double eta = 0;
		for (int i = 0; i + 1 < stops.size(); i++) {
			Point from = (Point) stops.get(i).getGeometry();
			Point to = (Point) stops.get(i + 1).getGeometry();
			if (i == 0) {
				route.startPath(from);
			}
			route.lineTo(to);
			Polyline leg = new Polyline();
			leg.startPath(from);
			leg.lineTo(to);
			double length = leg.calculateLength2D();
			double time = length / SPEED_MAP_UNITS_PER_MINUTE;
			eta += time;
			directions.add(new RoutingDirection("从停靠点" + (i + 1) + "到停靠点" + (i + 2), length,
					time, eta, i == 0 ? "出发" : "直行", leg));
		}
		return new RoutingResult(Collections.singletonList(new Route(new Graphic(route, null),
				directions)));
	}
}

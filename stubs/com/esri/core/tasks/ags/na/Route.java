/*
 * ArcGIS SDK 替身：求解得到的一条路径及其分段导航。
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.map.Graphic;

import java.util.List;

public class Route {

	private final Graphic mRoute;
	private final List<RoutingDirection> mRoutingDirections;

	Route(Graphic route, List<RoutingDirection> routingDirections) {
		mRoute = route;
		mRoutingDirections = routingDirections;
	}

	public Graphic getRoute() {
		return mRoute;
	}

	public List<RoutingDirection> getRoutingDirections() {
		return mRoutingDirections;
	}
}

/*
 * ArcGIS SDK 替身：路径分析的结果。
 */
package com.esri.core.tasks.ags.na;

import java.util.List;

public class RoutingResult {

	private final List<Route> mRoutes;

	RoutingResult(List<Route> routes) {
		mRoutes = routes;
	}

	public List<Route> getRoutes() {
		return mRoutes;
	}
}

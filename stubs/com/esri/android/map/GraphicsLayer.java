/*
 * ArcGIS SDK 替身：图形图层。图形 ID 为正且唯一；按屏幕点拾取时经所在的地图视图换算。
 */
package com.esri.android.map;

import com.esri.core.geometry.OperatorDistance;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphicsLayer extends Layer {

	private final Map<Integer, Graphic> mGraphics = new LinkedHashMap<Integer, Graphic>();
	private int mNextId = 1;

	public synchronized int addGraphic(Graphic graphic) {
		int id = mNextId++;
		mGraphics.put(id, graphic);
		return id;
	}

	public synchronized Graphic getGraphic(int id) {
		return mGraphics.get(id);
	}

	public synchronized int getNumberOfGraphics() {
		return mGraphics.size();
	}

	public synchronized void updateGraphic(int id, Symbol symbol) {
		Graphic g = mGraphics.get(id);
		if (g != null) {
			mGraphics.put(id, new Graphic(g.getGeometry(), symbol, g.getAttributes()));
		}
	}

	public synchronized void updateGraphic(int id, Map<String, Object> attributes) {
		Graphic g = mGraphics.get(id);
		if (g != null) {
			mGraphics.put(id, new Graphic(g.getGeometry(), g.getSymbol(), attributes));
		}
	}

	public synchronized void removeGraphic(int id) {
		mGraphics.remove(id);
	}

	public synchronized void removeAll() {
		mGraphics.clear();
	}

	/**
	 * 距屏幕点 (x, y) 不超过 tolerance 像素的图形 ID，按添加顺序。不在地图上时为空。
	 */
	public synchronized int[] getGraphicIDs(float x, float y, int tolerance) {
		List<Integer> ids = new ArrayList<Integer>();
		Point point = mMapView == null ? null : mMapView.toMapPoint(x, y);
		if (point != null) {
			double maxDistance = tolerance * mMapView.getResolution();
			for (Map.Entry<Integer, Graphic> e : mGraphics.entrySet()) {
				if (OperatorDistance.local().execute(e.getValue().getGeometry(), point, null) <= maxDistance) {
					ids.add(e.getKey());
				}
			}
		}
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i);
		}
		return result;
	}
}

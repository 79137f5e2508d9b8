/*
 * ArcGIS SDK 替身：要素服务图层。selectFeatures 在工作线程上用 java.net.URL 读取 url 处
 * 服务 JSON 格式的要素 {"features":[{"attributes":{...},"geometry":{"x":..,"y":..}}]}，
 * 把几何与查询几何相交的要素（带全部属性）交给回调；读不到 url 时调用 onError。
 */
package com.esri.android.map.ags;

import com.esri.android.map.Layer;
import com.esri.core.geometry.OperatorDisjoint;
import com.esri.core.geometry.Point;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.Symbol;
import com.esri.core.tasks.ags.query.Query;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ArcGISFeatureLayer extends Layer {

	public enum MODE {
		SNAPSHOT, ONDEMAND, SELECTION
	}

	public enum SELECTION_METHOD {
		NEW, ADD, SUBTRACT
	}

	private final String mUrl;
	private final MODE mMode;
	private final List<Graphic> mSelection = new ArrayList<Graphic>();
	private Symbol mSelectionSymbol;
	private SimpleRenderer mRenderer;

	public ArcGISFeatureLayer(String url, MODE mode) {
		mUrl = url;
		mMode = mode;
	}

	public void setSelectionSymbol(Symbol symbol) {
		mSelectionSymbol = symbol;
	}

	public void setRenderer(SimpleRenderer renderer) {
		mRenderer = renderer;
	}

	public synchronized void clearSelection() {
		mSelection.clear();
	}

	/**
	 * The selection method and the query's where clause, out fields and spatial relationship are
	 * ignored in this stub: matches always replace the selection, while the SDK adds them for ADD,
	 * removes them for SUBTRACT and filters by the where clause.
	 */
	public void selectFeatures(final Query query, SELECTION_METHOD method,
			final CallbackListener<FeatureSet> callback) {
		new Thread() {
			@Override
			public void run() {
				List<Graphic> found = new ArrayList<Graphic>();
				try {
					String text;
					try (InputStream in = new URL(mUrl).openStream()) {
						text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					}
					JSONArray features = new JSONObject(text).getJSONArray("features");
					for (int i = 0; i < features.length(); i++) {
						JSONObject feature = features.getJSONObject(i);
						JSONObject geometry = feature.getJSONObject("geometry");
						Point point = new Point(geometry.getDouble("x"), geometry.getDouble("y"));
						if (!OperatorDisjoint.local().execute(point, query.getGeometry(), null, null)) {
							found.add(new Graphic(point, null, toMap(feature.optJSONObject("attributes"))));
						}
					}
				} catch (Exception e) {
					callback.onError(e);
					return;
				}
				synchronized (ArcGISFeatureLayer.this) {
					mSelection.clear();
					mSelection.addAll(found);
				}
				callback.onCallback(new FeatureSet(found.toArray(new Graphic[0])));
			}
		}.start();
	}

	private static Map<String, Object> toMap(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (json != null) {
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.opt(key));
			}
		}
		return map;
	}
}

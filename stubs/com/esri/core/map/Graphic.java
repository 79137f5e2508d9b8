/*
 * ArcGIS SDK 替身：图形，一个带几何、符号和属性的值。属性是自己的一份拷贝。
 */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.HashMap;
import java.util.Map;

public class Graphic {

	private final Geometry mGeometry;
	private final Symbol mSymbol;
	private final Map<String, Object> mAttributes = new HashMap<String, Object>();

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null);
	}

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
		mGeometry = geometry;
		mSymbol = symbol;
		if (attributes != null) {
			mAttributes.putAll(attributes);
		}
	}

	public Geometry getGeometry() {
		return mGeometry;
	}

	public Symbol getSymbol() {
		return mSymbol;
	}

	public Map<String, Object> getAttributes() {
		return new HashMap<String, Object>(mAttributes);
	}

	public Object getAttributeValue(String key) {
		return mAttributes.get(key);
	}
}

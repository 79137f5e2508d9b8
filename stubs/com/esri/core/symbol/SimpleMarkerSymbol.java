/*
 * ArcGIS SDK 替身：点符号，保存颜色、大小和样式。
 */
package com.esri.core.symbol;

public class SimpleMarkerSymbol implements Symbol {

	public enum STYLE {
		CIRCLE, SQUARE, CROSS
	}

	private final int mColor;
	private final int mSize;
	private final STYLE mStyle;

	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		mColor = color;
		mSize = size;
		mStyle = style;
	}

	public int getColor() {
		return mColor;
	}

	public int getSize() {
		return mSize;
	}
}

/*
 * ArcGIS SDK 替身：线符号，保存颜色、线宽和透明度。
 */
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {

	private final int mColor;
	private final float mWidth;
	private int mAlpha = 255;

	public SimpleLineSymbol(int color, float width) {
		mColor = color;
		mWidth = width;
	}

	public void setAlpha(int alpha) {
		mAlpha = alpha;
	}

	public int getColor() {
		return mColor;
	}
}

/*
 * ArcGIS SDK 替身：面符号，保存填充色和轮廓线。
 */
package com.esri.core.symbol;

public class SimpleFillSymbol implements Symbol {

	private final int mColor;
	private SimpleLineSymbol mOutline;

	public SimpleFillSymbol(int color) {
		mColor = color;
	}

	public void setOutline(SimpleLineSymbol outline) {
		mOutline = outline;
	}
}

/*
 * ArcGIS SDK 替身：用一个符号绘制全部要素的渲染器。
 */
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

public class SimpleRenderer {

	private final Symbol mSymbol;

	public SimpleRenderer(Symbol symbol) {
		mSymbol = symbol;
	}
}

/*
 * ArcGIS SDK 替身：文字符号的字形。
 */
package com.esri.core.symbol;

public enum FontStyle {
	NORMAL, ITALIC
}

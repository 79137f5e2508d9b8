/*
 * ArcGIS SDK 替身：所有符号的类型。
 */
package com.esri.core.symbol;

public interface Symbol {
}

/*
 * ArcGIS SDK 替身：切片图层的基类。
 */
package com.esri.android.map;

public class TiledLayer extends Layer {
}

/*
 * ArcGIS SDK 替身：异步操作的回调。
 */
package com.esri.core.map;

public interface CallbackListener<V> {

	void onCallback(V result);

	void onError(Throwable e);
}

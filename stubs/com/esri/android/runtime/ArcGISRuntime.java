/*
 * ArcGIS SDK 替身：只记下客户端 ID，不解锁任何功能。
 */
package com.esri.android.runtime;

public class ArcGISRuntime {

	private static String sClientId;

	public static void setClientId(String clientId) {
		sClientId = clientId;
	}
}

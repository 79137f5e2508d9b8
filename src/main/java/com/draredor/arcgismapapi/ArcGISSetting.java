/*
 * Holds map settings: a static cache flag and path shared by every instance, online and local path
 * strings for four layer kinds, and a flag for local tpk files. The constructor settles the cache
 * flag from its arguments.
 */
package com.draredor.arcgismapapi;

import android.content.Context;
import android.widget.Toast;

/**
 * 地图基本设置
 */
public class ArcGISSetting {

	/**
	 * Static, so each new ArcGISSetting overwrites this value for all users.
	 */
	public static boolean cacheMap = false;
	public static String cachePath = null;
	// 图层位置在线服务地址
	public String MAP_SERVICE_PATH_SL = null;
	public String MAP_SERVICE_PATH_YX = null;
	public String MAP_SERVICE_PATH_M25D = null;
	public String MAP_SERVICE_PATH_M3D = null;

	// 本地离线图层路径
	public String MAP_LOCAL_PATH_SL = null;
	public String MAP_LOCAL_PATH_YX = null;
	public String MAP_LOCAL_PATH_M25D = null;
	public String MAP_LOCAL_PATH_M3D = null;

	// 是否使用本地tpk文件
	private boolean usetpk = false;

	/**
	 * 默认使用WEB地图传输
	 * 
	 * @param context
	 */
	public ArcGISSetting(Context context) {
		this(context, false, false, null);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param usetpk
	 *            [bool]是否使用本地tpk文件
	 * @param cache
	 *            [bool]是否使用webmap切片的缓存图
	 * @param cachepath
	 *            [string]【如果第二个参数为false，这个参数有效】webmap切片地图集的路径
	 */
	public ArcGISSetting(Context context, boolean usetpk, boolean cache, String cachepath) {
		this.usetpk = usetpk;
		cacheMap = cache;

		// Using tpk files turns caching off, so ArcGISSetting(ctx, true, true, "p") leaves
		// cacheMap false and cachePath untouched.
		if (usetpk && cache) {
			cacheMap = false;
		}
		if (cacheMap) {
			// An empty or null path keeps the previous cachePath.
			if (cachepath != null && !cachepath.equals("")) {
				ArcGISSetting.cachePath = cachepath;
			} else {
				// With no path given, caching is turned off.
				cacheMap = false;
				Toast.makeText(context, "使用缓存地图功能必须设置有效的缓存文件路径", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public boolean isUsetpk() {
		return usetpk;
	}
}

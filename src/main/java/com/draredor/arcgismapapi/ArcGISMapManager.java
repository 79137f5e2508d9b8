/*
 * Builds base map layers into a MapView and shows one of them at a time. init() reads the
 * ArcGISSetting and, based on isUsetpk(), adds hidden layers of one family only: local tiled
 * packages whose files exist, or online cached tile service layers whose URLs are non-empty.
 * switchMap() picks the layer for a MAPTYPE from that same family and makes it the one visible
 * layer, hiding the one tracked in mCurrLayer. init() must run before switchMap(). isUsetpk() must
 * give the same answer to both, since a null layer field is only reported, never shown.
 */
package com.draredor.arcgismapapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.esri.android.map.MapView;
import com.esri.android.map.TiledLayer;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.android.runtime.ArcGISRuntime;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;

import java.io.File;

/**
 * ArcGIS地图管理类
 * 
 */
public class ArcGISMapManager {

	/**
	 * Keys for the four base map slots; each maps to one local path, one service URL and one layer
	 * field per family.
	 */
	public enum MAPTYPE {
		SL, YX, M25D, M3D
	}

	private static final String TAG = "ArcGISMapManager";

	private Context mContext;
	private MapView mMapView;
	private ArcGISSetting mSetting;

	/**
	 * One local layer per MAPTYPE; a field stays null when its path was null, empty or not an
	 * existing file during init.
	 */
	private ArcGISLocalTiledLayer mLocalLayer_SL, mLocalLayer_M25D,
			mLocalLayer_M3D, mLocalLayer_YX;
	/**
	 * One online layer per MAPTYPE; null when its URL was null or empty, or when no network was
	 * available during init.
	 */
	private ArcGISCacheTiledServiceLayer mServiceLayer_SL, mServiceLayer_M25D,
			mServiceLayer_M3D, mServiceLayer_YX;
	/**
	 * The single visible layer, null until the first successful switch; both show methods share
	 * it.
	 */
	private TiledLayer mCurrLayer;

	/**
	 * When true, switchMap shows a Toast for a missing layer.
	 */
	private boolean toast = false;
	/**
	 * When true, switchMap logs the path or URL of a missing layer, and init hands the flag to
	 * each service layer it creates, so set it before init.
	 */
	private boolean debug = false;

	public ArcGISMapManager(Context context, MapView mapview,
			ArcGISSetting setting) {
		mContext = context;
		mMapView = mapview;
		mSetting = setting;
	}

	public void setToast(boolean b) {
		toast = b;
	}

	public void setDebug(boolean b) {
		debug = b;
	}

	/**
	 * 设置背景为白色
	 * 
	 * @param isWhite
	 */
	public void setMapWhite(boolean isWhite) {
		// 设置背景及网格线颜色
		if (isWhite)
			mMapView.setMapBackground(0xFFFFFF, 0xFFFFFF, 0, 0);
	}

	/**
	 * 设置地图初始范围框
	 */
	public void setInitExtent(double xmin, double ymin, double xmax, double ymax) {
		// Envelope takes min x, min y, max x, max y in the map's coordinates.
		Geometry env = new Envelope(xmin, ymin, xmax, ymax);
		mMapView.setExtent(env);
	}

	/**
	 * 初始化地图：添加所有图层
	 */
	public void init() {
		// The runtime client ID is set before any layer is created.
		ArcGISRuntime
				.setClientId("YOUR_CLIENT_ID");/* 应用程序ID */

		// Only one family is ever built: local layers or online layers, never both.
		if (mSetting.isUsetpk()) {
			// 本地地图
			if (isLocalLayerExist(mSetting.MAP_LOCAL_PATH_SL)) {
				// Layers are added hidden, so nothing shows until switchMap chooses one.
				mLocalLayer_SL = new ArcGISLocalTiledLayer(
						mSetting.MAP_LOCAL_PATH_SL);
				mLocalLayer_SL.setVisible(false);
				mMapView.addLayer(mLocalLayer_SL);
			}
			if (isLocalLayerExist(mSetting.MAP_LOCAL_PATH_YX)) {
				mLocalLayer_YX = new ArcGISLocalTiledLayer(
						mSetting.MAP_LOCAL_PATH_YX);
				mLocalLayer_YX.setVisible(false);
				mMapView.addLayer(mLocalLayer_YX);
			}
			if (isLocalLayerExist(mSetting.MAP_LOCAL_PATH_M25D)) {
				mLocalLayer_M25D = new ArcGISLocalTiledLayer(
						mSetting.MAP_LOCAL_PATH_M25D);
				mLocalLayer_M25D.setVisible(false);
				mMapView.addLayer(mLocalLayer_M25D);
			}
			if (isLocalLayerExist(mSetting.MAP_LOCAL_PATH_M3D)) {
				mLocalLayer_M3D = new ArcGISLocalTiledLayer(
						mSetting.MAP_LOCAL_PATH_M3D);
				mLocalLayer_M3D.setVisible(false);
				mMapView.addLayer(mLocalLayer_M3D);
			}
		} else {
			// 在线地图
			if (IsNetworkConnected(mContext)) {

				// With no active network none of the four service layers are created, and every
				// later switchMap reports an invalid service.
				if (mSetting.MAP_SERVICE_PATH_SL != null
						&& !mSetting.MAP_SERVICE_PATH_SL.equals("")) {
					mServiceLayer_SL = new ArcGISCacheTiledServiceLayer(
							mSetting.MAP_SERVICE_PATH_SL,mContext);
					// The flag is copied at creation, so setDebug after init does not reach this
					// layer.
					mServiceLayer_SL.setDebug(debug);
					mMapView.addLayer(mServiceLayer_SL);
					mServiceLayer_SL.setVisible(false);
				}

				if (mSetting.MAP_SERVICE_PATH_YX != null
						&& !mSetting.MAP_SERVICE_PATH_YX.equals("")) {
					mServiceLayer_YX = new ArcGISCacheTiledServiceLayer(
							mSetting.MAP_SERVICE_PATH_YX,mContext);
					mServiceLayer_YX.setDebug(debug);
					mMapView.addLayer(mServiceLayer_YX);
					mServiceLayer_YX.setVisible(false);
				}

				if (mSetting.MAP_SERVICE_PATH_M25D != null
						&& !mSetting.MAP_SERVICE_PATH_M25D.equals("")) {
					mServiceLayer_M25D = new ArcGISCacheTiledServiceLayer(
							mSetting.MAP_SERVICE_PATH_M25D,mContext);
					mServiceLayer_M25D.setDebug(debug);
					mMapView.addLayer(mServiceLayer_M25D);
					mServiceLayer_M25D.setVisible(false);
				}

				if (mSetting.MAP_SERVICE_PATH_M3D != null
						&& !mSetting.MAP_SERVICE_PATH_M3D.equals("")) {
					mServiceLayer_M3D = new ArcGISCacheTiledServiceLayer(
							mSetting.MAP_SERVICE_PATH_M3D,mContext);
					mServiceLayer_M3D.setDebug(debug);
					mMapView.addLayer(mServiceLayer_M3D);
					mServiceLayer_M3D.setVisible(false);
				}
			}
		}
	}

	/**
	 * 切换地图
	 * 
	 * @param mapType
	 */
	public void switchMap(MAPTYPE mapType) {
		// The setting is read again here, not the layers, so it must match the value used during
		// init.
		if (mSetting.isUsetpk()) {
			// 本地地图
			switch (mapType) {
			case SL:
				// A null layer means the file was absent at init; the screen and mCurrLayer stay
				// unchanged.
				if (mLocalLayer_SL != null)
					showLocalLayer(mLocalLayer_SL);
				else {
					if (toast)
						Toast("本地矢量地图离线包不存在");
					if (debug)
						Log.i(TAG, "本地矢量地图离线包不存在，位置：" + mSetting.MAP_LOCAL_PATH_SL);
				}
				break;
			case YX:
				if (mLocalLayer_YX != null)
					showLocalLayer(mLocalLayer_YX);
				else {
					if (toast)
						Toast("本地影像地图离线包不存在");
					if (debug)
						Log.i(TAG, "本地影像地图离线包不存在，位置：" + mSetting.MAP_LOCAL_PATH_YX);
				}
				break;
			case M25D:
				if (mLocalLayer_M25D != null)
					showLocalLayer(mLocalLayer_M25D);
				else {
					if (toast)
						Toast("本地2.5维地图离线包不存在");
					if (debug)
						Log.i(TAG, "本地2.5地图离线包不存在，位置：" + mSetting.MAP_LOCAL_PATH_M25D);
				}
				break;
			case M3D:
				if (mLocalLayer_M3D != null)
					showLocalLayer(mLocalLayer_M3D);
				else {
					if (toast)
						Toast("本地3维地图离线包不存在");
					if (debug)
						Log.i(TAG, "本地3维地图离线包不存在，位置：" + mSetting.MAP_LOCAL_PATH_M3D);
				}
				break;
			default:
				break;

			}

		} else {

			// 在线地图
			switch (mapType) {
			case SL:
				// A null layer means the URL was empty or the network was down during init.
				if (mServiceLayer_SL != null)
					showServiceLayer(mServiceLayer_SL);
				else {
					if (toast)
						Toast("在线矢量地图服务无效");
					if (debug)
						Log.i(TAG, "在线矢量地图服务无效,链接地址：" + mSetting.MAP_SERVICE_PATH_SL);
				}
				break;
			case YX:
				if (mServiceLayer_YX != null)
					showServiceLayer(mServiceLayer_YX);
				else {
					if (toast)
						Toast("在线影像地图服务无效");
					if (debug)
						Log.i(TAG, "在线影像地图服务无效,链接地址：" + mSetting.MAP_SERVICE_PATH_YX);
				}
				break;
			case M25D:
				if (mServiceLayer_M25D != null)
					showServiceLayer(mServiceLayer_M25D);
				else {
					if (toast)
						Toast("在线2.5维地图服务无效");
					if (debug)
						Log.i(TAG, "在线2.5维地图服务无效,链接地址：" + mSetting.MAP_SERVICE_PATH_M25D);
				}
				break;
			case M3D:
				if (mServiceLayer_M3D != null)
					showServiceLayer(mServiceLayer_M3D);
				else {
					if (toast)
						Toast("在线3维地图服务无效");
					if (debug)
						Log.i(TAG, "在线3维地图服务无效,链接地址：" + mSetting.MAP_SERVICE_PATH_M3D);
				}
				break;
			default:
				break;

			}
		}
	}

	/**
	 * True only for a non-null, non-empty path that exists on disk; the file is not opened or
	 * read.
	 */
	private boolean isLocalLayerExist(String path) {
		if (path != null && !"".equals(path)) {
			File file = new File(path);
			if (file.exists())
				return true;
		}
		return false;
	}

	// 显示一个本地图层 ,隐藏其它图层
	private void showLocalLayer(TiledLayer tiledLayer) {
		if (tiledLayer == null) {
			return;
		}
		// Hiding the previous layer first keeps at most one base layer visible; selecting the
		// current layer again hides it and then shows it.
		if (mCurrLayer != null) {
			mCurrLayer.setVisible(false);
		}
		mCurrLayer = tiledLayer;
		mCurrLayer.setVisible(true);
	}

	// 设置显示一个服务图层
	private void showServiceLayer(TiledLayer layer) {
		// Same steps as showLocalLayer on the shared mCurrLayer, so a layer shown by either method
		// is hidden by the next call to either.
		if (layer == null) {
			return;
		}
		if (mCurrLayer != null) {
			mCurrLayer.setVisible(false);
		}
		mCurrLayer = layer;
		mCurrLayer.setVisible(true);
	}

	/**
	 * False when the context is null or there is no active network; otherwise whether the active
	 * network is available.
	 */
	public boolean IsNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}

	public void Toast(String msg) {
		// Any exception while creating or showing the Toast is caught and ignored, so callers
		// never fail here.
		try {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}
}

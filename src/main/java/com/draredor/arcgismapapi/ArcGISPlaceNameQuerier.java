/*
 * Finds the place name nearest a screen tap by querying a feature service layer around the tapped
 * map point. setUrl() must run first: it creates the feature layer that find() queries and the
 * GraphicsLayer used for labels and result markers. find() builds a small envelope around the
 * point and starts an asynchronous selection. QueryCallbackListener keeps the feature closest to
 * the point and reports it to the caller's Handler as MESSAGE_WHAT_FIND, or MESSAGE_WHAT_NOT_FIND
 * when nothing matched or the query failed.
 */
package com.draredor.arcgismapapi;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.TextSymbol;
import com.esri.core.tasks.SpatialRelationship;
import com.esri.core.tasks.ags.query.Query;

/**
 * arcgis地名查询器
 * 
 */
public class ArcGISPlaceNameQuerier {

	private static final String TAG = "ArcGISPlaceNameQuerier";

	/**
	 * Attribute used for labels and as the string result; set with setAttributeKey.
	 */
	private String mKey = "StandardAd";

	private Activity mActivity;
	private MapView mMapView;

	private boolean getAllAttr = false;

	private boolean debug = false;

	private boolean showTextInExtent = false;
	private boolean showResultTextPoint = false;
	private GraphicsLayer mPlaceNameQuerierLayer;
	private ArcGISFeatureLayer mArcGISFeatureLayer;
	private ArcGISGraphicManager mArcGISGraphicManager;
	/**
	 * -1 means no icon is set; the result marker is then replaced by a Toast.
	 */
	private int mTextLocationImageRes = -1;

	/**
	 * A new instance is made for each find(), so mDistance and mCurrGraphic start empty per query
	 * and hold the nearest feature so far.
	 */
	private class QueryCallbackListener implements CallbackListener<FeatureSet> {
		private Point mPoint;
		private Double mDistance;
		private Graphic mCurrGraphic;
		private Handler mHandler;

		public QueryCallbackListener(Point point, Handler handler) {
			mPoint = point;
			mHandler = handler;
		}

		@Override
		public void onCallback(FeatureSet results) {
			// Removes the labels and markers of the previous query before new ones are added.
			clean();
			Graphic[] graphics = results.getGraphics();
			if (debug)
				Log.i(TAG, "周边兴趣点数:" + (graphics == null ? 0 : graphics.length));
			// A null graphics array sends no Handler message, only a Toast on the UI thread.
			if (graphics != null) {
				for (int i = 0; i < graphics.length; i++) {
					Graphic g = graphics[i];

					// 显示范围内兴趣点名称
					if (showTextInExtent) {
						// Every feature in the envelope gets a label, not only the nearest one.
						TextSymbol ts = new TextSymbol(12, g
								.getAttributeValue(mKey).toString(),
								Color.BLUE);
						ts.setFontFamily("DroidSansFallback.ttf");
						ts.setOffsetX(-0);
						ts.setOffsetY(-30);
						Graphic textGraphic = new Graphic(g.getGeometry(), ts);
						mPlaceNameQuerierLayer.addGraphic(textGraphic);
					}
					// 对范围内点进行距离筛选
					Double tempd = GeometryEngine.distance(mPoint,
							g.getGeometry(), mMapView.getSpatialReference());

					// Keeps the smallest distance: with distances 5, 2, 7 the second feature wins,
					// and on a tie the earlier one stays because the comparison is strict.
					if (mCurrGraphic == null) {
						mDistance = tempd;
						mCurrGraphic = g;
					} else {
						if (mDistance > tempd) {
							mDistance = tempd;
							mCurrGraphic = g;
						}
					}
				}

				if (mCurrGraphic != null) {
					// Obtained from the caller's handler so it is delivered there; obj is filled
					// below.
					Message msg = mHandler.obtainMessage(MESSAGE_WHAT_FIND);
					if (showResultTextPoint) {
						// 添加文字兴趣点用于显示地名结果
						if (mTextLocationImageRes != -1) {
							Geometry geom = mCurrGraphic.getGeometry();

							mArcGISGraphicManager.addGraphic(geom,
									mTextLocationImageRes,
									mPlaceNameQuerierLayer);
						} else {
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(mActivity, "未设置图标资源",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}

					// obj is the attribute map when getAllAttr is set, otherwise the mKey value as
					// a String, so the receiver must know which mode is on.
					if (getAllAttr) {
						msg.obj = mCurrGraphic.getAttributes();
					} else {
						String diming = mCurrGraphic.getAttributeValue(mKey)
								.toString();
						if (debug)
							Log.i(TAG, "地名查询结果： " + diming);
						msg.obj = diming;
					}
					mHandler.sendMessage(msg);
				} else {
					if (debug)
						Log.i(TAG, "没有查询到地名");
					// Reached when the result array is empty.
					mHandler.sendEmptyMessage(MESSAGE_WHAT_NOT_FIND);
				}
			} else {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mActivity, "请检查服务地址是否正确！",
								Toast.LENGTH_LONG).show();
					}
				});

			}

		}

		@Override
		public void onError(Throwable e) {
			// A failed query is reported the same way as an empty result.
			Log.e(TAG, "查询地名出错：回调异常");
			mHandler.sendEmptyMessage(MESSAGE_WHAT_NOT_FIND);
		}

	}

	/**
	 * Distances added to each side of the tapped point to form the query envelope, in units of the
	 * map's spatial reference.
	 */
	private double offsetxmin = 0.0001, offsetymin = 0.0001,
			offsetxmax = 0.0001, offsetymax = 0.0001; // 查询偏移经纬度

	/**
	 * The what codes sent to the Handler passed to find().
	 */
	public static final int MESSAGE_WHAT_FIND = 10000;
	public static final int MESSAGE_WHAT_NOT_FIND = 10001;

	// 初始化地名查询器
	public ArcGISPlaceNameQuerier(Activity activity, MapView mapView) {
		mActivity = activity;
		mMapView = mapView;
		mArcGISGraphicManager = new ArcGISGraphicManager(mActivity);
	}

	/**
	 * 设置是否打印调试日志
	 * 
	 * @param debug
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * 设置属性查询﹍Key
	 * 
	 * @param key
	 */
	public void setAttributeKey(String key) {
		mKey = key;
	}

	/**
	 * 是否获取所有属性
	 * 
	 * @param b
	 */
	public void setGetAllAttributes(boolean b) {
		getAllAttr = b;
	}

	public boolean isGetAllAttributes() {
		return getAllAttr;
	}

	// 设置 查询范围与触摸点 的偏移，用于扩大查询范围
	public void setQueryExtent(double xmin, double ymin, double xmax,
			double ymax) {
		offsetxmin = xmin;
		offsetymin = ymin;
		offsetxmax = xmax;
		offsetymax = ymax;
	}

	// 设置查询范围的offset
	public void setQueryExtent(double offsetall) {
		offsetxmin = offsetall;
		offsetymin = offsetall;
		offsetxmax = offsetall;
		offsetymax = offsetall;
	}

	/**
	 * 设置地名图层服务地址
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		// Each call adds a new feature layer and GraphicsLayer to the map; earlier ones stay in
		// the map but are no longer referenced here.
		mArcGISFeatureLayer = new ArcGISFeatureLayer(url, ArcGISFeatureLayer.MODE.SNAPSHOT);

		mMapView.addLayer(mArcGISFeatureLayer);

		mPlaceNameQuerierLayer = new GraphicsLayer();
		mMapView.addLayer(mPlaceNameQuerierLayer);

		SimpleFillSymbol selectionSymbol = new SimpleFillSymbol(
				Color.MAGENTA);
		selectionSymbol.setOutline(new SimpleLineSymbol(Color.YELLOW,
				2.0f));

		// The same magenta fill with a yellow outline is used for selected features and for normal
		// rendering.
		mArcGISFeatureLayer.setSelectionSymbol(selectionSymbol);
		SimpleRenderer renderer = new SimpleRenderer(selectionSymbol);
		mArcGISFeatureLayer.setRenderer(renderer);

	}

	/**
	 * 显示查询范围内兴趣点名称
	 * 
	 * @param b
	 */
	public void setShowTextInExtent(boolean b) {
		showTextInExtent = b;
	}

	/**
	 * 显示查询到结果文字兴趣点
	 * 
	 * @param b
	 */
	public void setShowResultTextPoint(boolean b) {
		showResultTextPoint = b;
	}

	/**
	 * 查询到结果后的文字兴趣点图标
	 * 
	 * @param image
	 */
	public void setTextPointImageRes(int image) {
		mTextLocationImageRes = image;
	}

	/**
	 * 查询指定坐标地名
	 * 
	 * @param x
	 * @param y
	 * @param handler
	 */
	public void find(float x, float y, Handler handler) {

		// Converts screen pixels to map coordinates, which the envelope and the distance check
		// both use.
		Point pt = mMapView.toMapPoint(new Point(x, y));

		mArcGISFeatureLayer.clearSelection();

		Query query = new Query();
		query.setOutFields(new String[] { "*" });

		query.setSpatialRelationship(SpatialRelationship.INTERSECTS);
		// With default offsets and a point at (120.5, 30.2), the envelope spans x 120.4999 to
		// 120.5001 and y 30.1999 to 30.2001.
		Envelope env = new Envelope(pt.getX() - offsetxmin, pt.getY()
				- offsetymin, pt.getX() + offsetxmax, pt.getY() + offsetymax);
		query.setGeometry(env);

		// Tells the service that the envelope is in the map's spatial reference.
		query.setInSpatialReference(mMapView.getSpatialReference());
		// This where clause matches every feature, so only the envelope filters them.
		query.setWhere("1=1");
		query.setReturnGeometry(true);
		// NEW replaces any previous selection; the result arrives later in QueryCallbackListener,
		// so find returns before any Handler message.
		mArcGISFeatureLayer.selectFeatures(query,
				ArcGISFeatureLayer.SELECTION_METHOD.NEW,
				new QueryCallbackListener(pt, handler));

		// Shown right away on the calling thread.
		Toast.makeText(mActivity, "开始查询附近地名", Toast.LENGTH_SHORT).show();

	}

	/**
	 * 清除查询到所有地名
	 */
	public void clean() {
		// Needs setUrl to have run, since that creates this layer.
		mPlaceNameQuerierLayer.removeAll();
	}

	/**
	 * 地名graphiclayer是否未空
	 * 
	 * @return
	 */
	public boolean isClean() {
		// Also true before setUrl, when there is no layer yet.
		if (mPlaceNameQuerierLayer != null
				&& mPlaceNameQuerierLayer.getNumberOfGraphics() > 0) {
			return false;
		} else {
			return true;
		}
	}
}

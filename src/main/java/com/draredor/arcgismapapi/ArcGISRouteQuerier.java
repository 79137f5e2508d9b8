/*
 * Collects route stops from map taps, solves a route through them on a worker thread with a
 * RoutingTask sent to mUrl, and draws the result back on the UI thread. mRouteLayer holds the stop
 * markers and the whole route line. mSegmentLayer holds one graphic per routing direction. Whether
 * mSegmentLayer is empty decides what a tap means: while it is empty a tap adds a stop, and once a
 * route is drawn a tap highlights a segment. Stops are stored projected from mMapSR to mNaSR, and
 * query needs mUrl set through setUrl.
 */
package com.draredor.arcgismapapi;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.tasks.ags.na.NAFeaturesAsFeature;
import com.esri.core.tasks.ags.na.Route;
import com.esri.core.tasks.ags.na.RoutingDirection;
import com.esri.core.tasks.ags.na.RoutingParameters;
import com.esri.core.tasks.ags.na.RoutingResult;
import com.esri.core.tasks.ags.na.RoutingTask;
import com.esri.core.tasks.ags.na.StopGraphic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最短路径查询类
 */
public class ArcGISRouteQuerier {

	private GraphicsLayer mRouteLayer;
	private GraphicsLayer mSegmentLayer;
	private Symbol mPointSymbol;
	private SimpleLineSymbol mHideSymbol;
	private SimpleLineSymbol mShowSymbol;
	private MapView mMapView;
	private Activity mActivity;
	private String mUrl = "";
	private List<Point> mStopPoints;
	/**
	 * Both references are created from the same code, so the projection in addPoint only matters
	 * if one of them is changed.
	 */
	private SpatialReference mMapSR = SpatialReference.create(4490);
	private SpatialReference mNaSR = SpatialReference.create(4490);
	/**
	 * -1 means no segment is highlighted; clean resets it to this value.
	 */
	private int mSelectRouteID = -1;
	/**
	 * Padding handed to setExtent when zooming to a highlighted segment.
	 */
	private int mExtent = 100;
	private boolean mSegmentSelectable = true;
	private int mPointSize = 10;
	public static final String KEY_TEXT = "TEXT";
	public static final String KEY_LENGTH = "LENGTH";
	public static final String KEY_TIME = "TIME";
	public static final String KEY_ETA = "ETA";
	public static final String KEY_MANEUVER = "MANEUVER";

	public ArcGISRouteQuerier(MapView mapview, Activity activity) {
		this.mMapView = mapview;
		this.mActivity = activity;
		this.mRouteLayer = new GraphicsLayer();
		this.mSegmentLayer = new GraphicsLayer();
		this.mMapView.addLayer(mRouteLayer);
		this.mMapView.addLayer(mSegmentLayer);
		this.mStopPoints = new ArrayList<Point>();
		this.mPointSymbol = new SimpleMarkerSymbol(Color.RED, mPointSize, SimpleMarkerSymbol.STYLE.CIRCLE);
		// Unselected segments get a thin, partly transparent white line; the selected one gets a
		// thick red line.
		this.mHideSymbol = new SimpleLineSymbol(Color.WHITE, 1);
		mHideSymbol.setAlpha(100);
		this.mShowSymbol = new SimpleLineSymbol(Color.RED, 4);
	}

	/**
	 * 处理单击事件
	 * 
	 * @param x
	 * @param y
	 */
	public int doClick(float x, float y) {
		int graphicid = -1;
		// 如果没有路径
		if (mSegmentLayer.getNumberOfGraphics() == 0) {
			graphicid = addPoint(x, y);
		} else {
			// When selection is off and a route exists, the tap is ignored and -1 is returned.
			if (mSegmentSelectable) {
				graphicid = selectSegment(x, y);
			}
		}
		return graphicid;
	}

	/**
	 * 添加点
	 * 
	 * @param x
	 * @param y
	 */
	public int addPoint(float x, float y) {
		int graphicid = -1;
		// 添加
		if (mSegmentLayer.getNumberOfGraphics() == 0) {
			Point mapPoint = mMapView.toMapPoint(x, y);
			graphicid = mRouteLayer.addGraphic(new Graphic(mapPoint, mPointSymbol));
			// The marker is drawn in map coordinates, but the stored stop is projected into the
			// routing reference.
			mStopPoints.add((Point) GeometryEngine.project(mapPoint, mMapSR, mNaSR));
		}
		// 清屏并添加
		else {
			clean();
			return addPoint(x, y);
		}
		return graphicid;
	}

	/**
	 * 高亮选择路段
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public int selectSegment(float x, float y) {
		int graphicid = -1;
		if (mSegmentSelectable) {
			// 扩大选择
			int[] ids = mSegmentLayer.getGraphicIDs(x, y, 20);
			if (ids.length > 0) {
				// The old selection goes back to the hide symbol before the new one is
				// highlighted, so at most one segment shows red.
				if (mSelectRouteID > 0) {
					mSegmentLayer.updateGraphic(mSelectRouteID, mHideSymbol);
				}
				mSelectRouteID = ids[0];
				graphicid = ids[0];
				mSegmentLayer.updateGraphic(mSelectRouteID, mShowSymbol);
				Graphic selectGraphic = mSegmentLayer.getGraphic(mSelectRouteID);
				mMapView.setExtent(selectGraphic.getGeometry(), mExtent);
			}
		}
		return graphicid;
	}

	/**
	 * 获取最短路径分段的属性
	 * 
	 * @param id
	 * @return
	 */
	public Map<String, Object> getSegmentAtrrbute(int id) {
		Graphic segment = this.getSegmentLayer().getGraphic(id);
		// An unknown id yields an empty map rather than null.
		if (segment == null) {
			return new HashMap<String, Object>();
		}
		return segment.getAttributes();
	}

	/**
	 * 设置停靠点的大小
	 * 
	 * @param size
	 */
	public void setPointSymbolSize(int size) {
		this.mPointSize = size;
		// Only markers added after this call use the new size; existing ones keep their old
		// symbol.
		this.mPointSymbol = new SimpleMarkerSymbol(Color.RED, mPointSize, SimpleMarkerSymbol.STYLE.CIRCLE);
	}

	/**
	 * 查找最短路径
	 */
	public boolean query() {
		// Needs at least two stops, for example one start and one end; otherwise it shows a toast
		// and nothing is sent.
		if (mStopPoints.size() < 2) {
			Toast.makeText(mActivity, "必须至少选择两个停靠点", Toast.LENGTH_LONG).show();
			return false;
		}

		// 开始查找最短路径
		Toast.makeText(mActivity, "开始查找最短路径", Toast.LENGTH_LONG).show();
		// The worker reads a copy, so stops added on the UI thread meanwhile do not disturb it.
		final List<Point> stopPoints = new ArrayList<Point>(mStopPoints);
		// The blocking solve runs off the UI thread, and every view or toast update is posted back
		// with runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				// 构造参数
				RoutingParameters parameters = new RoutingParameters();
				NAFeaturesAsFeature naFeatures = new NAFeaturesAsFeature();
				for (Point point : stopPoints) {
					StopGraphic sg = new StopGraphic(point);
					naFeatures.addFeature(sg);
				}
				parameters.setStops(naFeatures);
				// The output is requested in the map reference so the route geometry can be drawn
				// without projecting it.
				parameters.setOutSpatialReference(mMapSR);
				// 请求
				RoutingTask task = new RoutingTask(mUrl, null);
				try {
					RoutingResult result = task.solve(parameters);
					mActivity.runOnUiThread(new DrawRouteRunnable(result));
				} catch (final Exception e) {
					e.printStackTrace();
					// The toast is shown on the UI thread, so this worker thread ends here.
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
		// Always returns false, even when a query was started, because the result only arrives
		// later through DrawRouteRunnable.
		return false;
	}

	/**
	 * 在主线程中绘制最短路径
	 */
	private class DrawRouteRunnable implements Runnable {
		private RoutingResult result;

		public DrawRouteRunnable(RoutingResult result) {
			this.result = result;
		}

		/**
		 * Clears the stored stop list while leaving the markers drawn, then draws the first route
		 * in blue and zooms to it. It then adds one hidden-style segment per direction, keyed by
		 * the KEY_ constants, which switches doClick into segment selection.
		 */
		@Override
		public void run() {
			// 清除点
			clearPoint();
			// 添加最短路径
			Route route = result.getRoutes().get(0);
			Graphic routeGraphic = new Graphic(route.getRoute().getGeometry(), new SimpleLineSymbol(Color.BLUE, 3));
			mRouteLayer.addGraphic(routeGraphic);
			mMapView.setExtent(routeGraphic.getGeometry(), 100);

			List<RoutingDirection> directions = route.getRoutingDirections();
			Map<String, Object> atts = new HashMap<String, Object>();
			for (RoutingDirection direction : directions) {
				atts.put(KEY_TEXT, direction.getText());
				atts.put(KEY_LENGTH, direction.getLength());
				atts.put(KEY_TIME, direction.getTime());
				atts.put(KEY_ETA, direction.getEta());
				atts.put(KEY_MANEUVER, direction.getManeuver());
				Graphic partRouteGraphic = new Graphic(direction.getGeometry(), mHideSymbol, atts);
				mSegmentLayer.addGraphic(partRouteGraphic);
			}
		}
	}

	/**
	 * 清空图层
	 */
	public void clean() {
		// Removes both layers' graphics, the selection and the stops, so the next tap adds a stop
		// again.
		mSegmentLayer.removeAll();
		mRouteLayer.removeAll();
		mSelectRouteID = -1;
		mStopPoints.clear();
	}

	/**
	 * 判断是否干净
	 */
	public boolean isClean() {
		// Only the route layer is checked; it holds both markers and the route line.
		if (mRouteLayer != null && mRouteLayer.getNumberOfGraphics() > 0) {
			return false;
		}
		return true;
	}

	/**
	 * 清除停靠点
	 */
	public void clearPoint() {
		// Only the stored list is emptied; markers already on the map stay.
		if (mStopPoints.size() > 0) {
			mStopPoints.clear();
		}
	}

	public GraphicsLayer getRouteLayer() {
		return mRouteLayer;
	}

	public GraphicsLayer getSegmentLayer() {
		return mSegmentLayer;
	}

	public void setSegmentSelectable(boolean select) {
		this.mSegmentSelectable = select;
	}

	/**
	 * 设置查询URL
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * 设置单击选择路段时的缩放范围
	 * 
	 * @param extent
	 */
	public void setSegExtent(int extent) {
		this.mExtent = extent;
	}
}

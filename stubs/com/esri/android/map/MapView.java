/*
 * ArcGIS SDK 替身：地图视图。保存图层和当前显示范围，按视图大小在屏幕像素和地图单位之间换算。
 * 不绘制地图；替身的地图使用 CGCS2000（WKID 4490），与工程的路径查询所用参考一致。
 */
package com.esri.android.map;

import android.content.Context;
import android.view.View;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<Layer> mLayers = new ArrayList<Layer>();
	/**
	 * Fixed at WKID 4490 in this stub, whatever layers are added, while the SDK takes the map's
	 * spatial reference from its first layer.
	 */
	private final SpatialReference mSpatialReference = SpatialReference.create(4490);
	private Envelope mExtent;

	public MapView(Context context) {
		super(context);
	}

	public void addLayer(Layer layer) {
		layer.mMapView = this;
		mLayers.add(layer);
	}

	public Layer[] getLayers() {
		return mLayers.toArray(new Layer[0]);
	}

	public SpatialReference getSpatialReference() {
		return mSpatialReference;
	}

	/**
	 * Only the background colour is used, forced opaque; the SDK also draws a grid from the other
	 * three arguments, which this stub ignores.
	 */
	public void setMapBackground(int bkColor, int gridColor, float gridSize, float gridLineSize) {
		setBackgroundColor(0xFF000000 | bkColor);
	}

	public void setExtent(Geometry geometry) {
		setExtent(geometry, 0);
	}

	/**
	 * 让几何的外包矩形四周各留 padding 像素装进视图。一个点只移动中心，比例不变。
	 */
	public void setExtent(Geometry geometry, int padding) {
		Envelope env = new Envelope();
		geometry.queryEnvelope(env);
		if (env.isEmpty()) {
			return;
		}
		if (env.getWidth() == 0 && env.getHeight() == 0) {
			if (mExtent != null) {
				mExtent = new Envelope(env.getCenter(), mExtent.getWidth(), mExtent.getHeight());
			}
			return;
		}
		int width = getWidth() - 2 * padding;
		int height = getHeight() - 2 * padding;
		if (padding > 0 && width > 0 && height > 0) {
			double res = Math.max(env.getWidth() / width, env.getHeight() / height);
			env = new Envelope(env.getCenter(), res * getWidth(), res * getHeight());
		}
		mExtent = env;
	}

	public Envelope getExtent() {
		return mExtent;
	}

	/** 每像素的地图单位；未设范围或视图未布局时为 0。 */
	double getResolution() {
		if (mExtent == null || getWidth() == 0 || getHeight() == 0) {
			return 0;
		}
		return Math.max(mExtent.getWidth() / getWidth(), mExtent.getHeight() / getHeight());
	}

	/** 屏幕像素转地图坐标；未设范围或视图未布局时为 null。 */
	public Point toMapPoint(float x, float y) {
		double res = getResolution();
		if (res == 0) {
			return null;
		}
		return new Point(mExtent.getCenterX() + (x - getWidth() / 2.0) * res,
				mExtent.getCenterY() - (y - getHeight() / 2.0) * res);
	}

	public Point toMapPoint(Point screenPoint) {
		return toMapPoint((float) screenPoint.getX(), (float) screenPoint.getY());
	}
}

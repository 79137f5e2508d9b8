package com.draredor.arcgismapapi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.FontStyle;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ArcGIS图形管理封装类 <br>
 * 主要功能：封装ArcGIS的图形绘制相关功能，使用该封装类，可以快速的对项目的ArcGIS地图进行标注等处理
 */
public class ArcGISGraphicManager {
	private static final String TAG = "ArcGISGraphicManager";
	private Context mContext;
	/**
	 * These offsets are shared state. drawPoints sets them, and every later addGraphic uses them
	 * until the next drawPoints call.
	 */
	private int symbolOffsetX = 0;
	private int symbolOffsetY = 0;

	public ArcGISGraphicManager(Context context) {
		mContext = context;
	}

	/**
	 * 兴趣点打点入口方法
	 * 
	 * @param list
	 *            点数组
	 * @param symbolres
	 *            符号资源文件ID
	 * @param graphicLayer
	 *            图形图层
	 * @param x
	 *            符号X轴偏移量
	 * @param y
	 *            符号Y轴偏移量
	 * @return 图形ID集合
	 */
	public List<Integer> drawPoints(List<ArcGISPoint> list, int symbolres,
			GraphicsLayer graphicLayer, int x, int y) {
		List<Integer> graphicIds = new ArrayList<Integer>();
		// A null list or layer gives an empty list, not null.
		if (list == null || graphicLayer == null) {
			return graphicIds;
		}
		symbolOffsetX = x;
		symbolOffsetY = y;
		int gid = -1;
		for (ArcGISPoint p : list) {
			gid = this.addGraphic(p.getPoint(), symbolres, graphicLayer);
			// Points whose add returns -1 are logged and left out, so the returned list can be
			// shorter than the input.
			if (gid == -1)
				Log.e(TAG, "兴趣点添加失败, 经度:" + p.getPoint().getX() + "	纬度:"
						+ p.getPoint().getY());
			else {
				graphicIds.add(gid);
				// Sets the point's attributes after the add, replacing the empty map passed in
				// addGraphic.
				this.updateGraphicAttributes(gid, graphicLayer, p.getAttributes());
			}
		}
		return graphicIds;
	}
	
	/**
	 * 兴趣点打点入口方法，符号不偏移
	 * 
	 * @param list
	 *            点数组
	 * @param symbolres
	 *            符号资源文件ID
	 * @param graphicLayer
	 *            图形图层
	 * @return 图形ID集合
	 */
	public List<Integer> drawPoints(List<ArcGISPoint> list, int symbolres,
			GraphicsLayer graphicLayer) {
		return this.drawPoints(list, symbolres,graphicLayer, 0, 0);
	}
	
	
	/**
	 * 添加图形
	 * 
	 * @param geometry
	 *            绘制图形
	 * @param imageRes
	 *            符号图标资源文件ID
	 * @param graphicLayer
	 *            图形图层
	 * @return 最新添加的图形ID
	 */
	public int addGraphic(Geometry geometry, int imageRes,
			GraphicsLayer graphicLayer) {
		// Returns -1 when the layer is null. The symbol offset comes from the last drawPoints call
		// and is 0 before any.
		int gid = -1;
		if (graphicLayer != null) {
			Drawable drawable = mContext.getResources().getDrawable(imageRes);
			PictureMarkerSymbol symbol = new PictureMarkerSymbol(drawable);
			symbol.setOffsetX(symbolOffsetX);
			symbol.setOffsetY(symbolOffsetY);
			Map<String, Object> attributes = new HashMap<String, Object>();
			Graphic graphic = new Graphic(geometry, symbol, attributes);
			gid = graphicLayer.addGraphic(graphic);
		}
		return gid;
	}

	/**
	 * 更新图标符号
	 * 
	 * @param graphicId
	 *            图形ID
	 * @param imageRes
	 *            符号图标资源文件ID
	 * @param graphicLayer
	 *            图形图层
	 */
	public void updateGraphicSymbol(int graphicId, int imageRes,
			GraphicsLayer graphicLayer) {
		if (graphicLayer != null) {
			Drawable drawable = mContext.getResources().getDrawable(imageRes);
			// The new symbol gets no offset, so an offset set when the graphic was added does not
			// carry over.
			PictureMarkerSymbol symbol = new PictureMarkerSymbol(drawable);
			graphicLayer.updateGraphic(graphicId, symbol);
		}
	}

	/**
	 * 更新图形属性
	 * 
	 * @param gid
	 *            图形ID
	 * @param graphicsLayer
	 *            图形图层
	 * @param map
	 *            参数属性
	 */
	public void updateGraphicAttributes(int gid, GraphicsLayer graphicsLayer,
			Map<String, Object> map) {
		graphicsLayer.updateGraphic(gid, map);
	}

	/**
	 * 添加文字标注
	 * 
	 * @param point
	 *            文字标注的坐标
	 * @param text
	 *            要显示的文字
	 * @param textcolorRes
	 *            文字颜色ID
	 * @param textsize
	 *            文字字号
	 * @param map
	 *            地图视图
	 * @param textLayer
	 *            文字图层
	 * @param x
	 *            文字X轴偏移量
	 * @param y
	 *            文字Y轴偏移量
	 * @return 图形ID
	 */
	public int addTextGraphic(Point point, String text, int textcolorRes,
			int textsize, MapView map, GraphicsLayer textLayer,int x,int y) {
		// textcolorRes is a colour resource ID looked up through resources. The four-argument
		// overload passes Color.BLACK directly instead.
		int textGid = -1;
		if (textLayer != null) {
			TextSymbol textSymbol = new TextSymbol(textsize, text, mContext
					.getResources().getColor(textcolorRes));
			textSymbol.setOffsetX(x);
			textSymbol.setOffsetY(y);
			textSymbol.setFontStyle(FontStyle.NORMAL);
			// The font family is given by file name.
			textSymbol.setFontFamily("DroidSansFallback.ttf");
			textGid = textLayer.addGraphic(new Graphic(point, textSymbol,null));
		}
		return textGid;
	}
	/**
	 * 添加文字标注
	 * 
	 * @param point
	 *            文字标注的坐标
	 * @param text
	 *            要显示的文字
	 * @param textcolorRes
	 *            文字颜色ID
	 * @param textsize
	 *            文字字号
	 * @param map
	 *            地图视图
	 * @param textLayer
	 *            文字图层
	 * @return 图形ID
	 */
	public int addTextGraphic(Point point, String text, int textcolorRes,
			int textsize, MapView map, GraphicsLayer textLayer) {
		// Same as the full overload with zero X and Y offsets.
		return this.addTextGraphic(point, text, textcolorRes, textsize, map, textLayer, 0, 0);
	}
	/**
	 * 添加黑色15号的文字标注
	 * 
	 * @param point
	 *            文字标注的坐标
	 * @param text
	 *            要显示的文字
	 * @param map
	 *            地图视图
	 * @param textLayer
	 *            文字图层
	 * @return 图形ID
	 */
	public int addTextGraphic(Point point, String text, MapView map,
			GraphicsLayer textLayer) {
		int textGid = -1;
		if (textLayer != null) {
			// 颜色值直接使用，不作为资源ID解析
			TextSymbol textSymbol = new TextSymbol(15, text, Color.BLACK);
			textSymbol.setFontStyle(FontStyle.NORMAL);
			textSymbol.setFontFamily("DroidSansFallback.ttf");
			textGid = textLayer.addGraphic(new Graphic(point, textSymbol,null));
		}
		return textGid;
	}

	/**
	 * The symbol is used exactly as given, and symbolOffsetX and symbolOffsetY are not applied.
	 */
	public int addLineGraphic(Geometry geometry, Symbol symbol,
			GraphicsLayer graphicLayer) {
		int gid = -1;
		if (graphicLayer != null) {
			Map<String, Object> attributes = new HashMap<String, Object>();
			Graphic graphic = new Graphic(geometry, symbol, attributes);
			gid = graphicLayer.addGraphic(graphic);
		}
		return gid;
	}

	/**
	 * 删除指定屏幕坐标处的图形
	 * 
	 * @param x
	 *            屏幕X坐标
	 * @param y
	 *            屏幕Y坐标
	 * @param map
	 *            地图视图
	 * @param graphicLayer
	 *            图形图层
	 */
	public void removeGraphic(float x, float y, MapView map,
			GraphicsLayer graphicLayer) {
		if (graphicLayer != null) {
			// Only the first graphic found at the screen point is removed.
			int graphicId = getGraphicId(map, x, y, graphicLayer);
			graphicLayer.removeGraphic(graphicId);
		}
	}
	
	/**
	 * 删除指定ID的图形
	 * 
	 * @param graphicId
	 *            图形ID
	 * @param graphicLayer
	 *            图形图层
	 */
	public void removeGraphic(int graphicId, GraphicsLayer graphicLayer){
		if(graphicLayer != null){
			// An id that matches no graphic is ignored.
			Graphic g = graphicLayer.getGraphic(graphicId);
			if(g != null){
				graphicLayer.removeGraphic(graphicId);
			}
		}
	}
	

	/**
	 * 获取图形ID
	 * 
	 * @param map
	 *            地图视图
	 * @param x
	 *            屏幕X坐标
	 * @param y
	 *            屏幕Y坐标
	 * @param graphicLayer
	 *            图形图层
	 * @return 该位置的第一个图形ID，没有时为-1
	 */
	public int getGraphicId(MapView map, float x, float y,
			GraphicsLayer graphicLayer) {
		int graphicId = -1;
		// Uses a tolerance of 10 screen pixels around x and y. When several graphics are hit, only
		// the first id is returned.
		int[] graphicIDs = graphicLayer.getGraphicIDs(x, y, 10);
		if (graphicIDs.length > 0) {
			graphicId = graphicIDs[0];
		}
		return graphicId;
	}
}

/*
 * Runs once from top to bottom, each step feeding the next. The SL path points the manager at the
 * local server, and that layer serves tiles. The same 400-pixel view showing 120–121 by 30–31, at
 * 0.0025 map units per pixel, maps taps for the place and route queries.
 */
package com.draredor.arcgismapapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ArcGISServer;

/**
 * 示例：宿主应用的角色。在 Robolectric 上建一个带地图视图的 Activity，在替身服务上放一个切片地图服务、
 * 两张切片和几个地名，然后加载底图、取切片、打点、查地名、查最短路径，打印每一步的结果。
 * 运行：mvn -q test -Dtest=ArcGISExample
 */
@RunWith(RobolectricTestRunner.class)
public class ArcGISExample {

	@Test
	public void run() throws Exception {
		// 替身服务上的数据
		File folder = Files.createTempDirectory("arcgis-server").toFile();
		TestHost.write(folder, "sl/index.json", "{\"tileInfo\":{\"rows\":256,\"cols\":256,\"dpi\":96,"
				+ "\"origin\":{\"x\":-400,\"y\":400},\"spatialReference\":{\"wkid\":4490},"
				+ "\"lods\":[{\"level\":0,\"resolution\":0.0125,\"scale\":5000000},"
				+ "{\"level\":1,\"resolution\":0.00625,\"scale\":2500000}]},"
				+ "\"initialExtent\":{\"xmin\":120,\"ymin\":30,\"xmax\":121,\"ymax\":31},"
				+ "\"fullExtent\":{\"xmin\":118,\"ymin\":28,\"xmax\":123,\"ymax\":33}}");
		// Tile files sit at level/third/second of the getTile arguments, so 1/7/5 answers
		// getTile(1, 5, 7).
		TestHost.write(folder, "sl/tile/1/7/5", "切片 1/7/5");
		TestHost.write(folder, "sl/tile/1/7/6", "切片 1/7/6");
		TestHost.write(folder, "places.json", "{\"features\":["
				+ "{\"attributes\":{\"StandardAd\":\"西湖\"},\"geometry\":{\"x\":120.5,\"y\":30.5}},"
				+ "{\"attributes\":{\"StandardAd\":\"孤山\"},\"geometry\":{\"x\":120.51,\"y\":30.51}},"
				+ "{\"attributes\":{\"StandardAd\":\"灵隐寺\"},\"geometry\":{\"x\":120.9,\"y\":30.9}}]}");
		ArcGISServer server = new ArcGISServer(folder);

		// 宿主：Activity、400x400 的地图视图、网络已连接
		Activity activity = TestHost.activity();
		MapView mapView = TestHost.mapView(activity);
		TestHost.setNetwork(activity, true);

		// 底图
		ArcGISSetting setting = new ArcGISSetting(activity, false, true,
				new File(folder, "cache").getPath());
		// Tile packages are off and caching is on, and only the SL service path is set before
		// init.
		setting.MAP_SERVICE_PATH_SL = server.getUrl() + "/sl";
		ArcGISMapManager manager = new ArcGISMapManager(activity, mapView, setting);
		manager.setToast(true);
		// init adds the online layers hidden, as the manager test shows; switchMap below makes the
		// SL layer visible.
		manager.init();
		manager.setInitExtent(120, 30, 121, 31);
		manager.switchMap(ArcGISMapManager.MAPTYPE.SL);
		// The cast relies on the SL layer being the first layer of the view.
		final ArcGISCacheTiledServiceLayer layer = (ArcGISCacheTiledServiceLayer) mapView.getLayers()[0];
		System.out.println("底图图层数: " + mapView.getLayers().length + ", 矢量图显示: " + layer.isVisible());

		// 服务参数（后台读取）
		final ArcGISCacheTiledServiceLayer.MapParameterJson json = layer.getMapParameterJson();
		// The parameters are filled on a background thread, so this polls until the scale array is
		// set, for at most 5 seconds.
		TestHost.waitFor(() -> json.getScale() != null);
		System.out.println("服务参数: 切片 " + json.getRows() + "x" + json.getCols() + ", dpi " + json.getDpi()
				+ ", wkid " + json.getWkid() + ", 原点 " + json.getOrigin() + ", 级别数 " + json.getRes().length);

		// SDK 渲染器取切片：第一次从服务下载，第二次从 SQLite 缓存读
		System.out.println("切片 1/5/7: " + new String(layer.getTile(1, 5, 7), StandardCharsets.UTF_8));
		// With the server down, the second read must come from the tile cache.
		server.stop();
		System.out.println("服务停止后切片 1/5/7: " + new String(layer.getTile(1, 5, 7), StandardCharsets.UTF_8));
		// Every later URL is read from this new instance, not from the stopped one.
		server = new ArcGISServer(folder);

		// 打点
		GraphicsLayer pointLayer = new GraphicsLayer();
		mapView.addLayer(pointLayer);
		List<ArcGISPoint> points = new ArrayList<ArcGISPoint>();
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("name", "断桥");
		points.add(new ArcGISPoint(new Point(120.3, 30.3), attributes));
		points.add(new ArcGISPoint(new Point(120.7, 30.7), new HashMap<String, Object>()));
		List<Integer> ids = new ArcGISGraphicManager(activity).drawPoints(points,
				android.R.drawable.star_on, pointLayer);
		for (int id : ids) {
			Graphic g = pointLayer.getGraphic(id);
			System.out.println("打点 " + id + ": " + g.getGeometry() + " " + g.getAttributes());
		}

		// 地名查询：屏幕中心 (200, 200) 即 (120.5, 30.5)
		final List<Message> messages = new ArrayList<Message>();
		// Messages are dispatched on the main looper only when waitFor idles it. Message.obtain
		// copies each one because the looper recycles the original after handleMessage.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
		ArcGISPlaceNameQuerier querier = new ArcGISPlaceNameQuerier(activity, mapView);
		querier.setUrl(server.getUrl() + "/places.json");
		querier.setQueryExtent(0.05);
		// The answer arrives on the handler, so waitFor below polls until a message is there.
		querier.find(200, 200, handler);
		TestHost.waitFor(() -> !messages.isEmpty());
		// Only MESSAGE_WHAT_FIND carries the name in obj; any other what is printed as not found.
		System.out.println("地名查询: " + (messages.get(0).what == ArcGISPlaceNameQuerier.MESSAGE_WHAT_FIND
				? messages.get(0).obj : "没有找到"));

		// 最短路径：两次点击两个停靠点
		final ArcGISRouteQuerier route = new ArcGISRouteQuerier(mapView, activity);
		route.setUrl(server.getUrl() + "/na");
		// Each tap adds a stop: (40, 360) is (120.1, 30.1) and (360, 40) is (120.9, 30.9).
		route.doClick(40, 360);
		route.doClick(360, 40);
		route.query();
		// The solve runs in the background, and drawn segment graphics mark it as done.
		TestHost.waitFor(() -> route.getSegmentLayer().getNumberOfGraphics() > 0);
		// Segments are numbered from 1 and unknown numbers give an empty map, so scanning 1 to 10
		// prints only real segments.
		for (int i = 1; i <= 10; i++) {
			Map<String, Object> segment = route.getSegmentAtrrbute(i);
			if (!segment.isEmpty()) {
				System.out.println("路段 " + i + ": " + segment);
			}
		}
		server.stop();
	}
}

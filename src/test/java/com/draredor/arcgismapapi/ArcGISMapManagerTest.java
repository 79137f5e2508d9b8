/*
 * Checks which base map layers ArcGISMapManager.init adds from an ArcGISSetting, using online
 * services on a local server or tile packages in a temporary folder. It also checks that switchMap
 * shows one layer at a time. A switch to a map that has no layer only toasts and leaves the
 * visible layer as it was; the toasts are read through ShadowToast.
 */
package com.draredor.arcgismapapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.core.geometry.Envelope;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ArcGISServer;

@RunWith(RobolectricTestRunner.class)
public class ArcGISMapManagerTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private Activity mActivity;
	private MapView mMapView;
	private ArcGISServer mServer;

	@Before
	public void setUp() throws Exception {
		mActivity = TestHost.activity();
		mMapView = TestHost.mapView(mActivity);
		mServer = new ArcGISServer(mFolder.getRoot());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void onlineLayersAreAddedHiddenAndSwitched() {
		TestHost.setNetwork(mActivity, true);
		ArcGISSetting setting = new ArcGISSetting(mActivity);
		setting.MAP_SERVICE_PATH_SL = mServer.getUrl() + "/sl";
		// An empty path counts as no service, so only SL and M3D become layers, in that order.
		setting.MAP_SERVICE_PATH_M25D = "";
		setting.MAP_SERVICE_PATH_M3D = mServer.getUrl() + "/m3d";
		ArcGISMapManager manager = new ArcGISMapManager(mActivity, mMapView, setting);
		manager.setToast(true);
		manager.init();

		Layer[] layers = mMapView.getLayers();
		assertEquals(2, layers.length);
		for (Layer layer : layers) {
			assertTrue(layer instanceof ArcGISCacheTiledServiceLayer);
			// Every layer starts hidden until switchMap picks one.
			assertFalse(layer.isVisible());
		}
		manager.switchMap(ArcGISMapManager.MAPTYPE.SL);
		assertTrue(layers[0].isVisible());
		manager.switchMap(ArcGISMapManager.MAPTYPE.M3D);
		assertFalse(layers[0].isVisible());
		assertTrue(layers[1].isVisible());

		manager.switchMap(ArcGISMapManager.MAPTYPE.M25D);
		assertEquals("在线2.5维地图服务无效", ShadowToast.getTextOfLatestToast());
		// YX was never set, so this switch toasts too.
		manager.switchMap(ArcGISMapManager.MAPTYPE.YX);
		assertEquals("在线影像地图服务无效", ShadowToast.getTextOfLatestToast());
		// The failed switches leave the M3D layer shown.
		assertTrue(layers[1].isVisible());
	}

	@Test
	public void noNetworkAddsNoLayers() {
		// With no active network, init adds nothing, even with a service path set.
		TestHost.setNetwork(mActivity, false);
		ArcGISSetting setting = new ArcGISSetting(mActivity);
		setting.MAP_SERVICE_PATH_SL = mServer.getUrl() + "/sl";
		new ArcGISMapManager(mActivity, mMapView, setting).init();
		assertEquals(0, mMapView.getLayers().length);
	}

	@Test
	public void localTilePackagesThatExistBecomeLayers() throws Exception {
		// The first flag set to true selects local tile packages.
		ArcGISSetting setting = new ArcGISSetting(mActivity, true, false, null);
		// newFile creates empty files for SL and M3D; the YX path names no file and so gets no
		// layer.
		setting.MAP_LOCAL_PATH_SL = mFolder.newFile("sl.tpk").getPath();
		setting.MAP_LOCAL_PATH_YX = mFolder.getRoot() + "/yx.tpk";
		setting.MAP_LOCAL_PATH_M3D = mFolder.newFile("m3d.tpk").getPath();
		ArcGISMapManager manager = new ArcGISMapManager(mActivity, mMapView, setting);
		manager.setToast(true);
		manager.init();

		Layer[] layers = mMapView.getLayers();
		assertEquals(2, layers.length);
		assertTrue(layers[0] instanceof ArcGISLocalTiledLayer);
		assertFalse(layers[0].isVisible() || layers[1].isVisible());
		manager.switchMap(ArcGISMapManager.MAPTYPE.M3D);
		assertTrue(layers[1].isVisible());
		manager.switchMap(ArcGISMapManager.MAPTYPE.YX);
		assertEquals("本地影像地图离线包不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(layers[1].isVisible());
	}

	@Test
	public void settingsKeepTpkAndCacheApart() {
		// Tile packages and caching together leave the static cacheMap off.
		new ArcGISSetting(mActivity, true, true, "/sdcard/tiles");
		assertFalse(ArcGISSetting.cacheMap);

		new ArcGISSetting(mActivity, false, true, "/sdcard/tiles");
		assertEquals("/sdcard/tiles", ArcGISSetting.cachePath);
		// An empty cache path shows a toast and turns caching off.
		new ArcGISSetting(mActivity, false, true, "");
		assertEquals("使用缓存地图功能必须设置有效的缓存文件路径", ShadowToast.getTextOfLatestToast());
		assertFalse(ArcGISSetting.cacheMap);
	}

	@Test
	public void mapViewTakesExtentAndWhiteBackground() {
		ArcGISMapManager manager = new ArcGISMapManager(mActivity, mMapView, new ArcGISSetting(mActivity));
		manager.setInitExtent(120, 30, 121, 31);
		// The square extent fits the 400x400 view, so it is read back unchanged.
		assertEquals(new Envelope(120, 30, 121, 31), mMapView.getExtent());
		manager.setMapWhite(true);
		assertEquals(Color.WHITE, ((ColorDrawable) mMapView.getBackground()).getColor());
	}
}

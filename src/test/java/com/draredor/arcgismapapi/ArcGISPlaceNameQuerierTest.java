/*
 * Runs ArcGISPlaceNameQuerier.find against a places file on a local server, with the view set to
 * 120–121 by 30–31 so one pixel is 0.0025 map units. find answers through a Handler on the main
 * looper, and the find helper collects that message. Labels and the result icon are read back from
 * the querier's graphics layer.
 */
package com.draredor.arcgismapapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.ArcGISServer;

@RunWith(RobolectricTestRunner.class)
public class ArcGISPlaceNameQuerierTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private ArcGISServer mServer;
	private MapView mMapView;
	private ArcGISPlaceNameQuerier mQuerier;
	/**
	 * This list is filled only on the main looper, which waitFor idles; obtain copies each message
	 * before the looper recycles it.
	 */
	private final List<Message> mMessages = new ArrayList<Message>();
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mMessages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		TestHost.write(mFolder.getRoot(), "places.json", "{\"features\":["
				+ "{\"attributes\":{\"StandardAd\":\"西湖\",\"Code\":1},\"geometry\":{\"x\":120.5,\"y\":30.5}},"
				+ "{\"attributes\":{\"StandardAd\":\"孤山\",\"Code\":2},\"geometry\":{\"x\":120.51,\"y\":30.51}},"
				+ "{\"attributes\":{\"StandardAd\":\"灵隐寺\",\"Code\":3},\"geometry\":{\"x\":120.9,\"y\":30.9}}]}");
		mServer = new ArcGISServer(mFolder.getRoot());
		Activity activity = TestHost.activity();
		mMapView = TestHost.mapView(activity);
		// 每像素 0.0025：屏幕 (200, 200) 即 (120.5, 30.5)
		new ArcGISMapManager(activity, mMapView, new ArcGISSetting(activity)).setInitExtent(120, 30, 121, 31);
		mQuerier = new ArcGISPlaceNameQuerier(activity, mMapView);
		mQuerier.setUrl(mServer.getUrl() + "/places.json");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private Message find(float x, float y) throws InterruptedException {
		// The list is cleared first so that the wait below sees only this query's reply.
		mMessages.clear();
		mQuerier.find(x, y, mHandler);
		TestHost.waitFor(() -> !mMessages.isEmpty());
		return mMessages.get(0);
	}

	@Test
	public void findSendsTheNearestPlace() throws Exception {
		mQuerier.setQueryExtent(0.05);
		Message msg = find(200, 200);
		assertEquals(ArcGISPlaceNameQuerier.MESSAGE_WHAT_FIND, msg.what);
		assertEquals("西湖", msg.obj);

		mQuerier.setAttributeKey("Code");
		mQuerier.setGetAllAttributes(true);
		// (204, 196) is (120.51, 30.51), exactly at 孤山 and 0.014 from 西湖, so 孤山 wins. With all
		// attributes on, obj is its whole attribute map.
		msg = find(204, 196);
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("StandardAd", "孤山");
		attributes.put("Code", 2);
		assertEquals(attributes, msg.obj);
	}

	@Test
	public void boxWithNoPlaceSendsNotFind() throws Exception {
		mQuerier.setQueryExtent(0.001, 0.001, 0.001, 0.001);
		// (100, 100) is (120.25, 30.75), and a 0.001 box there holds no place.
		assertEquals(ArcGISPlaceNameQuerier.MESSAGE_WHAT_NOT_FIND, find(100, 100).what);
	}

	@Test
	public void labelsAndResultIconGoOnTheQuerierLayer() throws Exception {
		// The querier's graphics layer is expected at index 1 of the view's layers.
		GraphicsLayer layer = (GraphicsLayer) mMapView.getLayers()[1];
		mQuerier.setQueryExtent(0.05);
		mQuerier.setShowTextInExtent(true);
		mQuerier.setShowResultTextPoint(true);
		mQuerier.setTextPointImageRes(android.R.drawable.star_on);
		find(200, 200);

		Set<String> labels = new HashSet<String>();
		int icons = 0;
		// IDs start at 1 in this layer, so 1 to 10 covers what one find draws.
		for (int id = 1; id <= 10; id++) {
			Symbol symbol = layer.getGraphic(id) == null ? null : layer.getGraphic(id).getSymbol();
			if (symbol instanceof TextSymbol) {
				labels.add(((TextSymbol) symbol).getText());
			} else if (symbol instanceof PictureMarkerSymbol) {
				icons++;
			}
		}
		// Only the two places inside the 0.05 box get labels; 灵隐寺 at (120.9, 30.9) lies outside
		// it.
		assertEquals(new HashSet<String>(Arrays.asList("西湖", "孤山")), labels);
		assertEquals(1, icons);
		assertFalse(mQuerier.isClean());
		mQuerier.clean();
		assertTrue(mQuerier.isClean());

		mQuerier.setTextPointImageRes(-1);
		find(200, 200);
		assertEquals("未设置图标资源", ShadowToast.getTextOfLatestToast());
		// Without an icon resource, only the two labels are drawn after the toast.
		assertEquals(2, layer.getNumberOfGraphics());
	}
}

/*
 * Drives ArcGISRouteQuerier through taps on a 400x400 view showing 120–121 by 30–31, at 0.0025 map
 * units per pixel. Taps add stops to the route layer, and query solves in the background. The
 * solved route fills the segment layer, whose segments are then tapped, highlighted and zoomed to.
 */
package com.draredor.arcgismapapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ArcGISRouteQuerierTest {

	private Activity mActivity;
	private MapView mMapView;
	private ArcGISRouteQuerier mQuerier;

	@Before
	public void setUp() {
		mActivity = TestHost.activity();
		mMapView = TestHost.mapView(mActivity);
		mMapView.setExtent(new Envelope(120, 30, 121, 31));
		mQuerier = new ArcGISRouteQuerier(mMapView, mActivity);
		mQuerier.setUrl("http://localhost/arcgis/rest/services/route/NAServer/Route");
	}

	/** 地图坐标在当前范围下的屏幕坐标 */
	private float[] screen(double x, double y) {
		Envelope extent = mMapView.getExtent();
		// This inverts the view mapping using the current extent, so it stays correct after a zoom
		// changes that extent.
		double res = extent.getWidth() / mMapView.getWidth();
		return new float[] { (float) ((x - extent.getXMin()) / res), (float) ((extent.getYMax() - y) / res) };
	}

	/** 三个停靠点 (120.1, 30.1)、(120.5, 30.5)、(120.9, 30.5)，求解并等结果画出 */
	private void solve() throws InterruptedException {
		mQuerier.doClick(40, 360);
		mQuerier.doClick(200, 200);
		mQuerier.doClick(360, 200);
		// query is expected to return false here, and the solve finishes later.
		assertFalse(mQuerier.query());
		TestHost.waitFor(() -> mQuerier.getSegmentLayer().getNumberOfGraphics() > 0);
	}

	@Test
	public void stopsAreSolvedIntoRouteAndSegments() throws Exception {
		mQuerier.doClick(40, 360);
		mQuerier.doClick(200, 200);
		GraphicsLayer route = mQuerier.getRouteLayer();
		assertEquals(2, route.getNumberOfGraphics());
		// The first stop marker is red.
		assertEquals(Color.RED, ((SimpleMarkerSymbol) route.getGraphic(1).getSymbol()).getColor());
		mQuerier.doClick(360, 200);
		assertFalse(mQuerier.query());
		TestHost.waitFor(() -> mQuerier.getSegmentLayer().getNumberOfGraphics() > 0);

		// Solving adds one graphic beside the three stops.
		assertEquals(4, route.getNumberOfGraphics());
		assertEquals(2, mQuerier.getSegmentLayer().getNumberOfGraphics());
		Map<String, Object> first = mQuerier.getSegmentAtrrbute(1);
		Map<String, Object> second = mQuerier.getSegmentAtrrbute(2);
		// From (120.1, 30.1) to (120.5, 30.5) is 0.4 in both x and y, so the length is 0.4√2 ≈
		// 0.566; the second leg is 0.4 in x only.
		assertEquals(0.4 * Math.sqrt(2), (Double) first.get(ArcGISRouteQuerier.KEY_LENGTH), 1e-9);
		assertEquals(0.4, (Double) second.get(ArcGISRouteQuerier.KEY_LENGTH), 1e-9);
		assertEquals("从停靠点2到停靠点3", second.get(ArcGISRouteQuerier.KEY_TEXT));
		assertEquals("直行", second.get(ArcGISRouteQuerier.KEY_MANEUVER));
		double time = (Double) first.get(ArcGISRouteQuerier.KEY_TIME) + (Double) second.get(ArcGISRouteQuerier.KEY_TIME);
		// The ETA of the last segment is the running total of the segment times.
		assertEquals(time, (Double) second.get(ArcGISRouteQuerier.KEY_ETA), 1e-9);
	}

	@Test
	public void tooFewStopsOrNoUrlToasts() throws Exception {
		mQuerier.doClick(40, 360);
		// One stop is too few, so query returns false and shows a toast.
		assertFalse(mQuerier.query());
		assertEquals("必须至少选择两个停靠点", ShadowToast.getTextOfLatestToast());

		ArcGISRouteQuerier querier = new ArcGISRouteQuerier(mMapView, mActivity);
		querier.doClick(40, 360);
		querier.doClick(200, 200);
		// This querier has no URL, so the empty URL fails with java.net.URL's "no protocol: "
		// message, which is shown as a toast.
		querier.query();
		TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("no protocol"));
		assertEquals("no protocol: ", ShadowToast.getTextOfLatestToast());
		// 求解失败后工作线程结束，不停在消息循环里
		BooleanSupplier workerEnded = () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(ArcGISRouteQuerier.class.getName() + "$"));
		// Waits until no thread is running code of a nested class of ArcGISRouteQuerier,
		// recognised by the $ after its name.
		TestHost.waitFor(workerEnded);
		assertTrue(workerEnded.getAsBoolean());
	}

	@Test
	public void tappedSegmentIsHighlightedAndZoomedTo() throws Exception {
		solve();
		// Tapping a segment zooms to it, with a 50 pixel margin on each side.
		mQuerier.setSegExtent(50);
		// The midpoint of segment 1 is (120.3, 30.3), which is screen (120, 280) at the starting
		// extent.
		float[] p = screen(120.3, 30.3);
		int first = mQuerier.doClick(p[0], p[1]);
		assertEquals(mQuerier.getSegmentAtrrbute(1), mQuerier.getSegmentAtrrbute(first));
		assertEquals(Color.RED, ((SimpleLineSymbol) mQuerier.getSegmentLayer().getGraphic(first).getSymbol()).getColor());
		// 0.4 的路段装进 400 - 2 * 50 像素
		assertEquals(0.4 * 400 / 300, mMapView.getExtent().getWidth(), 1e-9);

		// Recomputed from the zoomed extent, this is the midpoint of segment 2.
		p = screen(120.7, 30.5);
		int second = mQuerier.doClick(p[0], p[1]);
		assertEquals(2, second);
		// Selecting another segment returns the first one to white.
		assertEquals(Color.WHITE, ((SimpleLineSymbol) mQuerier.getSegmentLayer().getGraphic(first).getSymbol()).getColor());
		assertEquals(Color.RED, ((SimpleLineSymbol) mQuerier.getSegmentLayer().getGraphic(second).getSymbol()).getColor());
		assertTrue(mQuerier.getSegmentAtrrbute(99).isEmpty());

		mQuerier.setSegmentSelectable(false);
		// With selection off, a tap picks no segment and returns -1.
		assertEquals(-1, mQuerier.doClick(p[0], p[1]));
	}

	@Test
	public void newStopsAfterRouteAndClean() throws Exception {
		solve();
		mQuerier.setPointSymbolSize(20);
		// A new stop after a solve clears the segments and the old stops, leaving only this
		// marker.
		int id = mQuerier.addPoint(200, 200);
		assertEquals(0, mQuerier.getSegmentLayer().getNumberOfGraphics());
		assertEquals(1, mQuerier.getRouteLayer().getNumberOfGraphics());
		// setPointSymbolSize applies to markers added after the call.
		assertEquals(20, ((SimpleMarkerSymbol) mQuerier.getRouteLayer().getGraphic(id).getSymbol()).getSize());

		mQuerier.clean();
		assertTrue(mQuerier.isClean());
		assertEquals(0, mQuerier.getRouteLayer().getNumberOfGraphics());
	}
}

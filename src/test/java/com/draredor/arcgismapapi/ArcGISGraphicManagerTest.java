/*
 * Checks ArcGISGraphicManager on one GraphicsLayer in a 400x400 view whose extent makes one map
 * unit one pixel, so screen and map coordinates in the asserts compare directly. Drawing,
 * replacing symbols and attributes, picking within a pixel tolerance and removal are each read
 * back from the layer through the returned graphic IDs.
 */
package com.draredor.arcgismapapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.TextSymbol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ArcGISGraphicManagerTest {

	private Activity mActivity;
	private MapView mMapView;
	private GraphicsLayer mLayer;
	private ArcGISGraphicManager mManager;

	@Before
	public void setUp() {
		mActivity = TestHost.activity();
		mMapView = TestHost.mapView(mActivity);
		// 一个地图单位一个像素：屏幕 (x, y) 即地图 (x, 400 - y)
		mMapView.setExtent(new Envelope(0, 0, 400, 400));
		mLayer = new GraphicsLayer();
		mMapView.addLayer(mLayer);
		mManager = new ArcGISGraphicManager(mActivity);
	}

	@Test
	public void drawPointsGivesEachGraphicItsPointAttributesAndOffsets() {
		Map<String, Object> attributes = Collections.<String, Object>singletonMap("name", "断桥");
		List<ArcGISPoint> points = Arrays.asList(new ArcGISPoint(new Point(100, 300), attributes),
				new ArcGISPoint(new Point(200, 200), Collections.<String, Object>emptyMap()));
		// The trailing 5 and -8 are the marker's x and y offsets, which are asserted on every
		// graphic below.
		List<Integer> ids = mManager.drawPoints(points, android.R.drawable.star_on, mLayer, 5, -8);

		assertEquals(2, ids.size());
		for (int i = 0; i < 2; i++) {
			Graphic g = mLayer.getGraphic(ids.get(i));
			assertEquals(points.get(i).getPoint(), g.getGeometry());
			assertEquals(points.get(i).getAttributes(), g.getAttributes());
			assertEquals(5f, ((PictureMarkerSymbol) g.getSymbol()).getOffsetX(), 0);
			assertEquals(-8f, ((PictureMarkerSymbol) g.getSymbol()).getOffsetY(), 0);
		}
		// A null point list or a null layer gives an empty ID list rather than an exception.
		assertTrue(mManager.drawPoints(null, android.R.drawable.star_on, mLayer).isEmpty());
		assertTrue(mManager.drawPoints(points, android.R.drawable.star_on, null).isEmpty());

		int id = mManager.addGraphic(new Point(1, 1), android.R.drawable.star_on, mLayer);
		// The overload without offsets is expected to give an offset y of -8.
		assertEquals(-8f, ((PictureMarkerSymbol) mLayer.getGraphic(id).getSymbol()).getOffsetY(), 0);
	}

	@Test
	public void textLabelsTakeColourResourceOrBlackSize15() {
		// The colour argument is a resource ID resolved through the context; 20 is the text size
		// and 3, 4 are the offsets.
		int id = mManager.addTextGraphic(new Point(1, 1), "西湖", android.R.color.holo_red_dark, 20, mMapView,
				mLayer, 3, 4);
		TextSymbol symbol = (TextSymbol) mLayer.getGraphic(id).getSymbol();
		assertEquals("西湖", symbol.getText());
		assertEquals(20, symbol.getSize());
		assertEquals(mActivity.getColor(android.R.color.holo_red_dark), symbol.getColor());
		assertEquals(3f, symbol.getOffsetX(), 0);
		assertEquals(4f, symbol.getOffsetY(), 0);

		symbol = (TextSymbol) mLayer.getGraphic(mManager.addTextGraphic(new Point(1, 1), "孤山", mMapView, mLayer))
				.getSymbol();
		// Without a colour and a size, the label is size 15 and black.
		assertEquals(15, symbol.getSize());
		assertEquals(Color.BLACK, symbol.getColor());
	}

	@Test
	public void symbolAndAttributesAreReplacedAndLineSymbolKept() {
		int id = mManager.addGraphic(new Point(1, 1), android.R.drawable.star_on, mLayer);
		Graphic before = mLayer.getGraphic(id);
		mManager.updateGraphicSymbol(id, android.R.drawable.star_off, mLayer);
		// A different symbol object shows that the graphic was rebuilt with the new icon.
		assertNotSame(before.getSymbol(), mLayer.getGraphic(id).getSymbol());
		Map<String, Object> attributes = Collections.<String, Object>singletonMap("name", "西湖");
		mManager.updateGraphicAttributes(id, mLayer, attributes);
		assertEquals(attributes, mLayer.getGraphic(id).getAttributes());

		Polyline line = new Polyline();
		line.startPath(0, 0);
		line.lineTo(10, 10);
		SimpleLineSymbol symbol = new SimpleLineSymbol(Color.BLUE, 3);
		// A line graphic keeps the exact symbol instance passed in.
		assertSame(symbol, mLayer.getGraphic(mManager.addLineGraphic(line, symbol, mLayer)).getSymbol());
	}

	@Test
	public void graphicsArePickedWithin10PixelsAndRemoved() {
		// Map (100, 300) is screen (100, 100), and map (300, 100) is screen (300, 300).
		int first = mManager.addGraphic(new Point(100, 300), android.R.drawable.star_on, mLayer);
		int second = mManager.addGraphic(new Point(300, 100), android.R.drawable.star_on, mLayer);
		assertEquals(first, mManager.getGraphicId(mMapView, 100, 100, mLayer));
		// (110, 100) is exactly 10 pixels from the first graphic and still picks it.
		assertEquals(first, mManager.getGraphicId(mMapView, 110, 100, mLayer));
		// (200, 200) is about 141 pixels from both graphics, so no ID is found.
		assertEquals(-1, mManager.getGraphicId(mMapView, 200, 200, mLayer));

		// An unknown ID leaves the layer unchanged.
		mManager.removeGraphic(999, mLayer);
		assertEquals(2, mLayer.getNumberOfGraphics());
		// This point is about 2.8 pixels from the first graphic, so the screen-point overload
		// removes it.
		mManager.removeGraphic(102f, 98f, mMapView, mLayer);
		assertNull(mLayer.getGraphic(first));
		mManager.removeGraphic(second, mLayer);
		assertEquals(0, mLayer.getNumberOfGraphics());
	}
}

/*
 * Tests the tiled service layer against a local ArcGISServer that serves files from a temporary
 * folder. Tiles come over HTTP and, with caching on, are also kept in SQLite. The service
 * description is parsed on a background thread, and offline tiles are files under the cache path.
 * Caching is switched by constructing ArcGISSetting, whose cache fields are static.
 */
package com.draredor.arcgismapapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import standin.ArcGISServer;

@RunWith(RobolectricTestRunner.class)
public class ArcGISCacheTiledServiceLayerTest {

	/**
	 * Rows and cols differ and the origin y is 399.9, so a swapped or rounded field fails the
	 * parse test.
	 */
	private static final String DESCRIPTION = "{\"tileInfo\":{\"rows\":256,\"cols\":512,\"dpi\":96,"
			+ "\"origin\":{\"x\":-400,\"y\":399.9},\"spatialReference\":{\"wkid\":4490},"
			+ "\"lods\":[{\"level\":0,\"resolution\":0.5,\"scale\":2000},{\"level\":1,\"resolution\":0.25,\"scale\":1000}]},"
			+ "\"initialExtent\":{\"xmin\":120,\"ymin\":30,\"xmax\":121,\"ymax\":31},"
			+ "\"fullExtent\":{\"xmin\":118,\"ymin\":28,\"xmax\":123,\"ymax\":33}}";

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private Context mContext;
	private ArcGISServer mServer;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		TestHost.write(mFolder.getRoot(), "sl/index.json", DESCRIPTION);
		// The file is stored as level/7/5, so getTile(3, 5, 7) must request this path with its
		// third argument before its second.
		TestHost.write(mFolder.getRoot(), "sl/tile/3/7/5", "tile 3/5/7");
		TestHost.write(mFolder.getRoot(), "bare/index.json", "{\"initialExtent\":{\"xmin\":0,\"ymin\":0,\"xmax\":1,\"ymax\":1}}");
		mServer = new ArcGISServer(mFolder.getRoot());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void tileIsFetchedRowBeforeColumnThenReadFromSqlite() throws Exception {
		// The instance is dropped because the constructor sets the static cache flag and path that
		// the layer uses.
		new ArcGISSetting(mContext, false, true, mFolder.getRoot().getPath());
		ArcGISCacheTiledServiceLayer layer = new ArcGISCacheTiledServiceLayer(mServer.getUrl() + "/sl", mContext);
		byte[] tile = "tile 3/5/7".getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(tile, layer.getTile(3, 5, 7));
		// With the server gone, this second read can only come from the SQLite row that the first
		// read wrote.
		mServer.stop();
		assertArrayEquals(tile, layer.getTile(3, 5, 7));
	}

	@Test
	public void tileIsNotStoredWithCacheOffAndMissingTileThrows() throws Exception {
		new ArcGISSetting(mContext);
		ArcGISCacheTiledServiceLayer layer = new ArcGISCacheTiledServiceLayer(mServer.getUrl() + "/sl", mContext);
		// The one-argument setting is relied on to leave caching off, so this fetch must not reach
		// the database.
		layer.getTile(3, 5, 7);
		assertNull(new ArcGISCacheMapDbHelper(mContext).select(3, 5, 7));
		// This asks for tile/3/5/7, which is absent, so the layer must throw IOException.
		assertThrows(IOException.class, () -> layer.getTile(3, 7, 5));
	}

	@Test
	public void serviceDescriptionIsParsed() throws Exception {
		ArcGISCacheTiledServiceLayer layer = new ArcGISCacheTiledServiceLayer(mServer.getUrl() + "/sl", mContext);
		ArcGISCacheTiledServiceLayer.MapParameterJson json = fetch(layer);
		assertEquals(256, json.getRows());
		assertEquals(512, json.getCols());
		assertEquals(96, json.getDpi());
		assertEquals(4490, json.getWkid());
		assertEquals(new Point(-400, 399.9), json.getOrigin());
		assertEquals(new Envelope(120, 30, 121, 31), json.getInitEnvelope());
		assertEquals(new Envelope(118, 28, 123, 33), json.getFullEnvelope());
		assertArrayEquals(new double[] { 0.5, 0.25 }, json.getRes(), 0);
		assertArrayEquals(new double[] { 2000, 1000 }, json.getScale(), 0);

		// Without tileInfo the parse keeps its defaults: zero rows, and a null envelope and null
		// resolutions.
		json = fetch(new ArcGISCacheTiledServiceLayer(mServer.getUrl() + "/bare", mContext));
		assertEquals(0, json.getRows());
		assertNull(json.getInitEnvelope());
		assertNull(json.getRes());
	}

	@Test
	public void offlineTileFilesAreKeptAndRead() throws Exception {
		ArcGISSetting.cachePath = mFolder.getRoot().getPath();
		ArcGISCacheTiledServiceLayer layer = new ArcGISCacheTiledServiceLayer(mServer.getUrl() + "/sl", mContext);
		byte[] tile = { 1, 2, 3 };
		layer.AddOfflineCacheFile(3, 5, 7, tile);
		// A second write for the same tile leaves the first bytes in place, as both reads below
		// check.
		layer.AddOfflineCacheFile(3, 5, 7, new byte[] { 9 });
		// Files lie under cachePath as level/second/third.dat, so (3, 5, 7) is 3/5/7.dat.
		assertArrayEquals(tile, layer.CopySdcardbytes(new File(mFolder.getRoot(), "3/5/7.dat")));
		assertArrayEquals(tile, layer.getOfflineCacheFile(3, 5, 7));
		assertNull(layer.getOfflineCacheFile(3, 7, 5));
	}

	@Test
	public void tileDatabaseInsertSelectUpdateDelete() {
		ArcGISCacheMapDbHelper db = new ArcGISCacheMapDbHelper(mContext);
		db.insert(3, 5, 7, new byte[] { 1 });
		assertArrayEquals(new byte[] { 1 }, db.select(3, 5, 7));
		// The arguments form an ordered key, so (3, 7, 5) is a different row, and it is missing.
		assertNull(db.select(3, 7, 5));
		db.update(3, 5, 7, new byte[] { 2 });
		assertArrayEquals(new byte[] { 2 }, db.select(3, 5, 7));
		db.delete(3, 5, 7);
		assertNull(db.select(3, 5, 7));
	}

	/** 读取服务参数并等后台线程结束 */
	private static ArcGISCacheTiledServiceLayer.MapParameterJson fetch(ArcGISCacheTiledServiceLayer layer)
			throws InterruptedException {
		// getMapParameterJson returns at once and fills the object on a thread it starts. Each
		// thread that is new since this snapshot is joined for up to 5 seconds, so the fields are
		// set before the asserts.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ArcGISCacheTiledServiceLayer.MapParameterJson json = layer.getMapParameterJson();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(5000);
			}
		}
		return json;
	}
}

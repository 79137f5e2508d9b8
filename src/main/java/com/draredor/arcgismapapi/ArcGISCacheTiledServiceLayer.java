/*
 * Serves tiles for an ArcGIS tiled service, taking them from the local SQLite cache first and
 * fetching and storing them only on a miss. The constructor opens the cache helper and starts
 * reading the service's tiling parameters, which MapParameterJson fills in on a background thread,
 * so its getters can return zero or null until that thread finishes, or for good if it fails.
 * Separate helpers read and write tiles as files in a level/column/row.dat tree under cachePath;
 * getTile does not call them.
 */
package com.draredor.arcgismapapi;

import android.content.Context;
import android.util.Log;

import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ArcGIS发布的切片地图服务封装类 <br>
 * 主要功能：地图动态加载时，自动实现缓存功能，加快下次打开程序批量加载地图速度
 */
public class ArcGISCacheTiledServiceLayer extends ArcGISTiledMapServiceLayer {
	public static final String TAG = "ArcGISCacheTiledServiceLayer";
	/**
	 * Copied once when the layer is built, so later changes to ArcGISSetting.cachePath do not move
	 * this layer's files.
	 */
	private String cachePath = ArcGISSetting.cachePath;
	private String url;
	private ArcGISCacheMapDbHelper dbHelper;
	private boolean debug = false;
	private MapParameterJson json;

	public ArcGISCacheTiledServiceLayer(String url, Context context) {
		super(url);
		this.url = url;
		dbHelper = new ArcGISCacheMapDbHelper(context);
		getMapParameterJson();
	}

	/**
	 * 获取服务地图参数Json对象
	 */
	public MapParameterJson getMapParameterJson() {
		// Each call builds a new object and sends a new request, replacing json; the query string
		// asks the service for its description as formatted JSON.
		json = new MapParameterJson(url + "?f=pjson");
		return json;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
		dbHelper.setDebug(debug);
	}

	// 重写getTile方法，实现本地缓存
	@Override
	protected byte[] getTile(int level, int col, int row) throws Exception {
		byte[] bytes = dbHelper.select(level, col, row);
		if (bytes == null) {
			// The service path puts row before column, unlike the cache key: level 3, column 5,
			// row 7 requests url/tile/3/7/5 but is stored under (3, 5, 7).
			String strUrl = url + "/tile" + "/" + level + "/" + row + "/" + col;// 自己拼接服务地址
			HashMap<String, String> headers = new HashMap<String, String>();
			bytes = com.esri.core.internal.io.handler.a.a(strUrl, headers);

			// With ArcGISSetting.cacheMap off, nothing is stored, so every miss leads to a new
			// fetch.
			if (ArcGISSetting.cacheMap) {
				dbHelper.insert(level, col, row, bytes);
			}
		}

		return bytes;
	}

	/**
	 * 该方法是为了实现离线模式下的必要缓存功能
	 */
	protected byte[] AddOfflineCacheFile(int level, int col, int row,
			byte[] bytes) {
		// Creates cachePath, then cachePath/level, then cachePath/level/col, so level 3, column 5,
		// row 7 is written to cachePath/3/5/7.dat.
		File file = new File(cachePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(cachePath + "/" + level);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(cachePath + "/" + level + "/" + col);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(cachePath + "/" + level + "/" + col + "/" + row
				+ ".dat");
		// An existing file is kept as it is, so a newer tile for the same key is never written;
		// the input bytes are returned unchanged either way.
		if (!file.exists()) {
			try (FileOutputStream fout = new FileOutputStream (file)) {
			fout.write(bytes);
			}catch (Exception e) {
				e.printStackTrace();
				// A partly written file would later be read as the tile, so it is removed.
				file.delete();
			}
		}

		return bytes;
	}

	/**
	 * 读取本地离线缓存文件中的瓦片，文件不存在时返回null
	 */
	protected byte[] getOfflineCacheFile(int level, int col, int row) {
		byte[] bytes = null;
		File file = new File(cachePath + "/" + level + "/" + col + "/" + row
				+ ".dat");
		// Null comes back when the file is absent or reading it throws IOException.
		if (file.exists()) {
			try {
				bytes = CopySdcardbytes(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bytes;
	}

	/**
	 * 读取SD卡内的缓存图片
	 */
	public byte[] CopySdcardbytes(File file) throws IOException {
		// 创建文件输入流
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		byte[] temp = new byte[1024];
		int size = 0;
		// Copies chunks of up to 1024 bytes until read returns -1; a 2500-byte file can arrive as
		// 1024, 1024 and 452 bytes.
		while ((size = in.read(temp)) != -1) {
			out.write(temp, 0, size);
		}
		in.close();
		return out.toByteArray();
	}

	/** 服务器地图参数对象 */
	public class MapParameterJson {
		/**
		 * Volatile because the request thread writes these fields while other threads may call the
		 * getters.
		 */
		private volatile int rows;// 切片高度
		private volatile int cols;// 切片宽度
		private volatile int dpi;
		private volatile int wkid;// 空间参考wkid
		private volatile Point origin;// 原点
		private volatile Envelope InitEnvelope;// 初始显示范围
		private volatile Envelope FullEnvelope;// 最大显示范围
		private volatile double res[];// 分辨率
		private volatile double scale[];// 比例尺
		private String strURL;

		public MapParameterJson(String strURL) {
			this.strURL = strURL;
			explainJson();
		}

		public int getRows() {
			return rows;
		}

		public int getCols() {
			return cols;
		}

		public int getDpi() {
			return dpi;
		}

		public Point getOrigin() {
			return origin;
		}

		public int getWkid() {
			return wkid;
		}

		public double[] getRes() {
			return res;
		}

		public double[] getScale() {
			return scale;
		}

		public Envelope getInitEnvelope() {
			return InitEnvelope;
		}

		public Envelope getFullEnvelope() {
			return FullEnvelope;
		}

		public void explainJson() {
			// No caller is told when parsing ends, so each getter must be read as possibly not yet
			// set.
			new Thread() {
				@Override
				public void run() {
					try {
						HttpPost request = new HttpPost(strURL);
						HttpResponse httpResponse = new DefaultHttpClient()
								.execute(request);
						String retStr = EntityUtils.toString(httpResponse
								.getEntity());
						// The response text is parsed three times, once per top-level object; a
						// missing tileInfo, initialExtent or fullExtent throws before any field is
						// assigned.
						JSONObject jsonObject_tileInfo = new JSONObject(retStr)
								.getJSONObject("tileInfo");
						JSONObject jsonObject_initialExtent = new JSONObject(
								retStr).getJSONObject("initialExtent");
						JSONObject jsonObject_fullExtent = new JSONObject(retStr)
								.getJSONObject("fullExtent");

						JSONArray jsonArray_lods = jsonObject_tileInfo
								.getJSONArray("lods");
						JSONObject jsonObject_spatialReference = jsonObject_tileInfo
								.getJSONObject("spatialReference");
						// Fields are assigned in this order, so an exception partway, such as a
						// missing origin key, leaves the earlier ones set and the rest at zero or
						// null.
						rows = jsonObject_tileInfo.getInt("rows");
						cols = jsonObject_tileInfo.getInt("cols");
						dpi = jsonObject_tileInfo.getInt("dpi");
						wkid = jsonObject_spatialReference.getInt("wkid");
						
						 // debug is the enclosing layer's flag, read when each line logs, so
						 // setDebug called after construction can still turn these lines on.
						 if (debug)Log.e(TAG, strURL);
						
						if (debug)
							Log.i(TAG, "瓦片高度:" + rows + "   " + "瓦片宽度:" + cols
									+ "   " + "瓦片分辨率:" + dpi + "   " + "地图坐标ID:"
									+ wkid);

						double x = jsonObject_tileInfo.getJSONObject("origin")
								.getDouble("x");
						double y = jsonObject_tileInfo.getJSONObject("origin")
								.getDouble("y");
						origin = new Point(x, y);
						if (debug)
							Log.i(TAG, "地图原点-X:" + x + "   " + "Y:" + y);

						double xmin = jsonObject_initialExtent.getDouble("xmin");
						double ymin = jsonObject_initialExtent.getDouble("ymin");
						double xmax = jsonObject_initialExtent.getDouble("xmax");
						double ymax = jsonObject_initialExtent.getDouble("ymax");
						InitEnvelope = new Envelope(xmin, ymin, xmax, ymax);
						if (debug)
							Log.i(TAG, "初始范围-xmin:" + xmin + "   " + "ymin:"
									+ ymin + "   " + "xmax:" + xmax + "   "
									+ "ymax:" + ymax);

						xmin = jsonObject_fullExtent.getDouble("xmin");
						ymin = jsonObject_fullExtent.getDouble("ymin");
						xmax = jsonObject_fullExtent.getDouble("xmax");
						ymax = jsonObject_fullExtent.getDouble("ymax");
						FullEnvelope = new Envelope(xmin, ymin, xmax, ymax);
						if (debug)
							Log.i(TAG, "最大范围-xmin:" + xmin + "   " + "ymin:"
									+ ymin + "   " + "xmax:" + xmax + "   "
									+ "ymax:" + ymax);

						int lodCount = jsonArray_lods.length();
						// lods entry i gives res[i] and scale[i]; an empty lods array leaves both
						// arrays with length zero.
						res = new double[lodCount];
						scale = new double[lodCount];
						for (int i = 0; i < jsonArray_lods.length(); i++) {
							JSONObject jsonObject_lod = (JSONObject) jsonArray_lods
									.opt(i);
							res[i] = jsonObject_lod.getDouble("resolution");
							scale[i] = jsonObject_lod.getDouble("scale");
							if (debug)
								Log.i(TAG, "地图-" + i + "   " + "分辨率:" + res[i]
										+ "   " + "比例尺:" + scale[i]);
						}
					} catch (Exception e) {
						// Any network or JSON failure is only printed; the fields keep whatever
						// was set before it.
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
}

/*
 * ArcGIS Server 的替身：127.0.0.1 上空闲端口的小 HTTP 服务（JDK 的 com.sun.net.httpserver），
 * 提供一个文件夹。请求路径对应文件夹里的文件，查询串不计；路径是目录时提供其中的 index.json。
 * 于是切片地图服务 <服务> 的说明（<服务>?f=pjson，GET 或 POST）放在 <服务>/index.json，
 * 切片放在 <服务>/tile/<级别>/<行>/<列>，要素服务的要素放在它的路径上。文件夹里没有的返回 404。
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ArcGISServer {

	private final File mFolder;
	private final HttpServer mServer;

	public ArcGISServer(File folder) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::serve);
		mServer.start();
	}

	/** 服务的根地址，如 http://127.0.0.1:端口 */
	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		// The query string is never read, so f=pjson and any other f value get the same file,
		// while ArcGIS Server formats its reply by f.
		File file = new File(mFolder, exchange.getRequestURI().getPath());
		if (file.isDirectory()) {
			file = new File(file, "index.json");
		}
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type",
				file.getName().endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

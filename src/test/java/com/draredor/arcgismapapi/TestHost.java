/*
 * Host-side helpers shared by the tests. Every screen-to-map conversion in the tests assumes the
 * view's fixed 400x400 size.
 */
package com.draredor.arcgismapapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import com.esri.android.map.MapView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * 宿主应用的那部分：Activity、布局好的 400x400 地图视图、网络状态、等后台线程。
 */
final class TestHost {

	static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static MapView mapView(Activity activity) {
		MapView mapView = new MapView(activity);
		activity.setContentView(mapView, new FrameLayout.LayoutParams(400, 400));
		// Idling the main looper runs layout, so the view has its 400 pixel width before any
		// conversion.
		shadowOf(Looper.getMainLooper()).idle();
		return mapView;
	}

	static void setNetwork(Context context, boolean up) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Up reports a connected Wi-Fi network; down sets the active network to null.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** 等后台线程完成，其间让主线程处理消息 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 200 times at 25 ms each, 5 seconds in all, and returns quietly on timeout,
		// so callers assert after it. Each round idles the main looper so posted messages and
		// toasts run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void write(File folder, String path, String text) throws Exception {
		File file = new File(folder, path);
		// Parent folders are created so nested paths such as sl/tile/3/7/5 can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}

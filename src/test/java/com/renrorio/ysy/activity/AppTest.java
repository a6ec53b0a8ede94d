/*
 * Shared base for the Robolectric activity tests. When the class loads, it starts YsyServer on
 * port 8765. It lets a test wait until both the app's thread pool and the main looper have gone
 * quiet. It also switches the shadowed connectivity between a connected Wi‑Fi network and none.
 * Subclasses call settle() after every action that may send a request, before they assert
 * anything.
 */
package com.renrorio.ysy.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.renrorio.ysy.utils.ThreadPoolManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.YsyServer;

/**
 * 测试共用：启动后台替身，等待后台线程与主线程消息完成，切换网络
 */
public abstract class AppTest {
	static HttpServer server;

	static {
		try {
			server = YsyServer.start(8765);
		} catch (IOException e) {
			// 已经在运行
		}
	}

	static void settle() throws Exception {
		Field field = ThreadPoolManager.class.getDeclaredField("service");
		field.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(ThreadPoolManager.getInstance());
		// Polls up to 500 rounds of 20 ms each. It returns only after three rounds in a row in
		// which the pool has no running or queued task and the main looper is idle. One quiet
		// reading is not enough: getActiveCount is only approximate, and a finished request can
		// still post to the main thread, which may then submit more work.
		for (int i = 0, quiet = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			if (quiet == 3) {
				return;
			}
			Thread.sleep(20);
		}
		fail("后台请求未完成");
	}

	static void setNetwork(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
	}
}

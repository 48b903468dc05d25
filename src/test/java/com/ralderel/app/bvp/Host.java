package com.ralderel.app.bvp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part under Robolectric: the backend stand-in in a process of its own, the launcher
 * started, and the main looper kept going while frames are drawn, which Robolectric does not do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	/** What the backend stand-in prints after its address: one line per request. */
	static final List<String> backendLog = Collections.synchronizedList(new ArrayList<String>());

	static {
		try {
			startBackend();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void startBackend() throws IOException {
		Process backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/backend/Backend.java", "0", "stubs/backend/data").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(backend.getInputStream()));
		String first = out.readLine();
		System.setProperty("api.url", first.substring(first.indexOf("http")));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					backendLog.add(line);
				}
			} catch (IOException e) {
				// the backend has ended
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	@Before
	public void forgetContentOfEarlierTests() {
		com.ralderel.activity.main.MainActivity.data = null;
		backendLog.clear();
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Keeps the main looper going and draws a frame every 16 ms, for the given time. */
	static void run(MainActivity activity, long millis) {
		runUntil(activity, millis, () -> false);
	}

	/** As run, until done or for 10 s at the most; then says whether done. */
	static boolean runUntil(MainActivity activity, BooleanSupplier done) {
		return runUntil(activity, 10000, done);
	}

	private static boolean runUntil(MainActivity activity, long millis, BooleanSupplier done) {
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = null;
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (screen == null && decor.getWidth() > 0) {
				screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			}
			if (screen != null) {
				decor.draw(new Canvas(screen));
			}
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return done.getAsBoolean();
	}
}

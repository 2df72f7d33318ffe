/*
 * Base for the app's Robolectric tests. It starts a local gateway server on port 8080 once per
 * class, resets the app's static state before each test, and registers playable media info for
 * every song URL. Helpers drive the launch chain from the splash screens to MainActivity, send
 * receiver broadcasts, pump the main looper while background threads finish, and take pending
 * started activities. Subclasses rely on mainController being set by startFrom. HeldGateway lets a
 * test hold one gateway request until it chooses to release it.
 */
package com.zenlelia.venus.instrumentalmelodies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;

/** Runs the app as it starts, against the gateway stand-in on Constants.strServerUrl. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Base URL that the song list's track URLs share. Each test registers media info under it so
	 * ShadowMediaPlayer can prepare those tracks.
	 */
	static final String SONGS = "http://127.0.0.1:8080/songs/";
	/**
	 * File names without the .wav extension, in the order the song list shows them. Tests build
	 * both the server URLs and the stored file names from these.
	 */
	static final String[] SONG_FILES = { "morning_raga", "temple_bells", "monsoon_strings", "night_flute",
			"santoor_breeze" };
	final Context context = RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> mainController;

	@BeforeClass
	public static void startGateway() throws Exception {
		// A BindException means a server already holds port 8080, so the class reuses it. The
		// server is not stopped anywhere in these tests.
		try {
			GatewayServer.start(8080);
		} catch (BindException alreadyRunning) {
		}
	}

	@Before
	public void resetApp() {
		// Static fields outlive each test in the same JVM, so they are reset to a just-launched
		// state. That means no activity context, the app marked exited and no player. The gateway
		// and wallpaper URLs are rebuilt from strServerUrl because some tests repoint them.
		MainActivity.cContext = null;
		MainActivity.appExited = true;
		MainActivity.cAppContext = context;
		GenericOnTouchListner.mediaPlayer = null;
		Constants.strGatewayUrl = Constants.strServerUrl + "Gateway/GatewayServlet?RS=BRVenus&RId=";
		Constants.strBaseUrl1 = Constants.strServerUrl + "wallpaper/";
		Constants.arrDownloadQueue.clear();
		// Cleared so an error alert can appear again in each test.
		Constants.ERR_MSG_SHOWN = false;
		for (String song : SONG_FILES) {
			// MediaInfo(1000, 0) gives each track a duration of 1000 ms and no preparation delay,
			// so prepare completes at once.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONGS + song + ".wav"),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	void goOffline() {
		// A null active network makes Utilities.isNetworkAvailable return false for the rest of
		// the test.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The launcher's chain: SplashActivity, MainSplash (waited for), then the MainActivity it opens. */
	MainActivity startApp() throws Exception {
		return startFrom(new Intent(context, SplashActivity.class));
	}

	MainActivity startFrom(Intent intent) throws Exception {
		// A launch from SplashActivity is followed one hop to the intent it starts. Any other
		// intent is handed straight to MainSplash.
		if (intent.getComponent().getClassName().endsWith("SplashActivity")) {
			Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
			intent = shadowOf(splash).getNextStartedActivity();
		}
		MainSplash mainSplash = Robolectric.buildActivity(MainSplash.class, intent).setup().get();
		// Kept so tests can drive MainActivity through pause, stop and destroy.
		mainController = Robolectric.buildActivity(MainActivity.class, awaitStarted(mainSplash)).setup();
		return mainController.get();
	}

	/** Broadcasts an app action to AudioPlayerBroadcastReceiver and runs the main looper. */
	void broadcast(Intent intent) {
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void broadcast(String strAction) {
		broadcast(CommonMethods.receiverIntent(context, strAction));
	}

	/** Runs the main looper while background threads work, until done (five seconds at most). */
	void runUntil(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of a 10 ms sleep, about five seconds. A timeout ends the loop
		// quietly, so callers assert the outcome themselves.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper until the activity starts another one. */
	Intent awaitStarted(Activity activity) throws InterruptedException {
		// Idles before checking so the activity's posted work can run. It gives up after 1000
		// rounds, about ten seconds of sleep plus idle time.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) return started;
			Thread.sleep(10);
		}
		throw new AssertionError("nothing started");
	}

	/** Takes one request and answers it from the gateway stand-in once released; done when the client hangs up. */
	static class HeldGateway extends Thread {
		/**
		 * Port 0 picks a free port. A backlog of 1 on the loopback address serves a single local
		 * client.
		 */
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		/**
		 * released gates the reply. done signals that the connection has ended, normally or
		 * through an exception.
		 */
		final CountDownLatch released = new CountDownLatch(1), done = new CountDownLatch(1);

		HeldGateway() throws IOException {
			// The socket is bound during field initialization, before this start, so a client can
			// connect as soon as the constructor returns.
			start();
		}

		String url() {
			return "http://127.0.0.1:" + server.getLocalPort();
		}

		@Override
		public void run() {
			try (server; Socket client = server.accept()) {
				InputStream in = client.getInputStream();
				// Only the request line is read. Its second token is the path with its query; for
				// example, "GET /wallpaper/x HTTP/1.1" yields "/wallpaper/x".
				String path = new BufferedReader(new InputStreamReader(in)).readLine().split(" ")[1];
				released.await();
				// The same path is fetched from the server on 8080, so the held reply equals what
				// that server would send.
				byte[] body = new URL("http://127.0.0.1:8080" + path).openStream().readAllBytes();
				client.getOutputStream().write(("HTTP/1.0 200 OK\r\nConnection: close\r\nContent-Length: " + body.length
						+ "\r\n\r\n").getBytes());
				client.getOutputStream().write(body);
				// Draining until -1 waits for the client to close its side, so done counts down
				// only after the app has finished with the connection.
				while (in.read() != -1) {
				}
			} catch (Exception e) {
			}
			// Runs after try-with-resources has closed both sockets, whether the exchange
			// succeeded or threw.
			done.countDown();
		}
	}
}

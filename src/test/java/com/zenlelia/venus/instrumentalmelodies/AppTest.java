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

import java.net.BindException;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;

/** Runs the app as it starts, against the gateway stand-in on Constants.strServerUrl. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String SONGS = "http://127.0.0.1:8080/songs/";
	final Context context = RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> mainController;

	@BeforeClass
	public static void startGateway() throws Exception {
		try {
			GatewayServer.start(8080);
		} catch (BindException alreadyRunning) {
		}
	}

	@Before
	public void resetApp() {
		MainActivity.cContext = null;
		MainActivity.appExited = true;
		MainActivity.cAppContext = context;
		GenericOnTouchListner.mediaPlayer = null;
		Constants.strGatewayUrl = Constants.strServerUrl + "Gateway/GatewayServlet?RS=BRVenus&RId=";
		Constants.arrDownloadQueue.clear();
		Constants.ERR_MSG_SHOWN = false;
		for (String song : new String[] { "morning_raga", "temple_bells", "monsoon_strings", "night_flute",
				"santoor_breeze" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONGS + song + ".wav"),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	void goOffline() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The launcher's chain: SplashActivity, MainSplash (waited for), then the MainActivity it opens. */
	MainActivity startApp() throws Exception {
		return startFrom(new Intent(context, SplashActivity.class));
	}

	MainActivity startFrom(Intent intent) throws Exception {
		if (intent.getComponent().getClassName().endsWith("SplashActivity")) {
			Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
			intent = shadowOf(splash).getNextStartedActivity();
		}
		MainSplash mainSplash = Robolectric.buildActivity(MainSplash.class, intent).setup().get();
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
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) return started;
			Thread.sleep(10);
		}
		throw new AssertionError("nothing started");
	}
}

/*
 * Tests gateway work the app does off the main thread. This covers a lounge broadcast that looks
 * up a track by its grid id, and the RELOAD broadcast that refetches program lists that failed at
 * start and then cancels its alarm. It also covers the alerts for server errors and timeouts.
 * failingGateway serves errors from a local HttpServer. reloadAgainst marks one list dirty and
 * broadcasts RELOAD against a chosen gateway URL.
 */
package com.zenlelia.venus.instrumentalmelodies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.Arrays;

public class GatewayJobsTest extends AppTest {

	@Test
	public void loungeBroadcastPlaysTheTrackItsGridNames() throws Exception {
		startApp();
		// HeldGateway holds the lookup request until released, then forwards it to the server on
		// 8080.
		HeldGateway gateway = new HeldGateway();
		Constants.strGatewayUrl = gateway.url() + "/Gateway/GatewayServlet?RS=BRVenus&RId=";
		broadcast(new Intent("com.zenlelia.venus.instrumentalmelodies.ACTION_LOUNGE_PLAY_SONG").putExtra("grid", "g104"));
		// The gateway answers only after onReceive has returned: the fetch must not hold the main thread.
		gateway.released.countDown();
		// Playback can only start after the held reply arrives, so the looper is pumped until the
		// player reports playing.
		runUntil(() -> GenericOnTouchListner.isPlaying());
		assertEquals(SONGS + "night_flute.wav", Constants.strCurrentSong_URL);
	}

	@Test
	public void reloadFillsTheListsThatFailedAndThenCancelsItsAlarm() throws Exception {
		startApp();
		// The first start fills the cache from the working gateway. Its URL is saved so it can be
		// restored before the reload.
		String strGateway = Constants.strGatewayUrl;
		// The second start fails every list fetch, which leaves both program lists recorded in
		// arrDirtyProgramList.
		Constants.strGatewayUrl = "http://127.0.0.1:9/";
		startApp();
		assertEquals(Arrays.asList("0,album,11", "1,playlist,12"), Constants.arrDirtyProgramList);

		Constants.strGatewayUrl = strGateway;
		broadcast("RELOAD");
		// RELOAD refetches each dirty list and removes it once filled: list 0 gets 3 songs and
		// list 1 gets 2.
		runUntil(() -> Constants.arrDirtyProgramList.isEmpty());
		assertEquals(3, Constants.astrProgramListSong.get(0).length);
		assertEquals(2, Constants.astrProgramListSong.get(1).length);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// One alarm is still scheduled after the successful reload. The next RELOAD, with nothing
		// dirty, cancels it.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		broadcast("RELOAD");
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}

	/** A gateway that answers HTTP 500 at /error and nothing for a second at /slow. */
	String failingGateway() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				// Only /slow waits a second before answering 500, long enough to pass the
				// shortened timeout.
				if (exchange.getRequestURI().getPath().equals("/slow")) Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// A response length of -1 sends the 500 with no body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	void reloadAgainst(String strGateway) throws Exception {
		Constants.strGatewayUrl = strGateway;
		// One dirty entry gives RELOAD a list to fetch.
		Constants.arrDirtyProgramList.add("0,album,11");
		broadcast("RELOAD");
		// Returns once any alert has been shown, or after about five seconds.
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void aServerErrorShowsItsAlertOnce() throws Exception {
		startApp();
		String strGateway = failingGateway();
		reloadAgainst(strGateway + "/error?RId=");
		assertEquals("Server error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		reloadAgainst(strGateway + "/error?RId=");
		// The sleep and idle give the second reload's error time to surface. The shown-dialog
		// count must still be 1.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aTimeoutShowsTheTimeoutAlert() throws Exception {
		startApp();
		// 200 ms is shorter than the one-second delay at /slow. The finally restores 15000 for
		// later tests even if the wait throws.
		Constants.iTimeout = 200;
		try {
			reloadAgainst(failingGateway() + "/slow?RId=");
		} finally {
			Constants.iTimeout = 15000;
		}
		assertEquals("Connection timeout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}

/*
 * Tests the song download service. The Download All button queues a service start, and
 * DownloadServices8 runs it until it stops itself. Along the way it stores every track in the
 * app's folder on external storage, registers each file with the media scanner, and posts one
 * notification per song. A second test shows that START_DOWNLOAD_SERVICE with an empty download
 * queue stops the service without posting anything.
 */
package com.zenlelia.venus.instrumentalmelodies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.zenlelia.venus.instrumentalmelodies.services.DownloadServices8;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class DownloadTest extends AppTest {
	final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	DownloadServices8 runService(Intent intent) {
		// The service is built from the captured intent and given one startCommand, with flags 0
		// and start id 1, as the system would deliver it.
		return Robolectric.buildService(DownloadServices8.class, intent).create().startCommand(0, 1).get();
	}

	@Test
	public void downloadAllStoresEverySongAndItsNotificationPlaysIt() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.btnDownloadAll).performClick();
		Intent intent = shadowOf(main).getNextStartedService();
		assertEquals("downloadNext", intent.getStringExtra("downloadNextSong"));
		DownloadServices8 service = runService(intent);
		// The service stops itself after the last file, so isStoppedBySelf marks the whole queue
		// as done.
		runUntil(() -> shadowOf(service).isStoppedBySelf());

		List<Notification> posted = notifications.getAllNotifications();
		// Five notifications, one for each entry in SONG_FILES.
		assertEquals(5, posted.size());
		File dir = new File(Environment.getExternalStorageDirectory(), Constants.appName);
		for (String song : SONG_FILES) {
			File stored = new File(dir, song + ".wav");
			// Each stored file must match, byte for byte, the file the local gateway serves from
			// stubs/gateway/files/songs.
			assertArrayEquals(Files.readAllBytes(new File("stubs/gateway/files/songs/" + song + ".wav").toPath()),
					Files.readAllBytes(stored.toPath()));
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(stored.getPath()));
		}
		assertEquals("Temple Bells", posted.get(1).extras.getString(Notification.EXTRA_TITLE));
		// Sending the second notification's content intent must start Temple Bells, and it plays
		// from its server URL.
		posted.get(1).contentIntent.send();
		runUntil(() -> "Temple Bells".equals(Constants.strCurrentSong_Name));
		assertEquals(SONGS + "temple_bells.wav", Constants.strCurrentSong_URL);
		assertTrue(GenericOnTouchListner.mediaPlayer.isPlaying());
	}

	@Test
	public void startDownloadServiceWithAnEmptyQueueDownloadsNothing() throws Exception {
		broadcast("START_DOWNLOAD_SERVICE");
		// Pumps the looper until the broadcast has led to a started service being queued.
		runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		DownloadServices8 service = runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		runUntil(() -> shadowOf(service).isStoppedBySelf());
		// Asserted again because runUntil returns quietly on timeout.
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(0, notifications.getAllNotifications().size());
	}
}

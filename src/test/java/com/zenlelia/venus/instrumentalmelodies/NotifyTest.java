/*
 * Tests notifications from NotifyService. A boot broadcast starts the service, which posts three
 * notifications with ids 100 to 102. Their content intents open an album, play a song, or download
 * the app upgrade through DownloadManager. Taps are tested with the app closed, where each one
 * passes through the splash chain. The upgrade action is also tested with the app running.
 */
package com.zenlelia.venus.instrumentalmelodies;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenlelia.venus.instrumentalmelodies.services.NotifyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotifyTest extends AppTest {
	final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	final ShadowDownloadManager downloads = shadowOf(
			(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));

	/** A boot broadcast starts NotifyService, which posts the gateway's notifications. */
	Intent[] bootAndTaps() throws Exception {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Robolectric records a started service without running it, so the boot receiver's service
		// start is taken and run by hand.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
		// Pumps the looper until all three notifications are posted.
		runUntil(() -> notifications.size() == 3);
		Intent[] taps = new Intent[3];
		for (int i = 0; i < 3; i++) {
			// getSavedIntent reads the intent a PendingIntent wraps without sending it.
			taps[i] = shadowOf(notifications.getNotification(100 + i).contentIntent).getSavedIntent();
		}
		return taps;
	}

	void tap(int i) throws Exception {
		// Sending the PendingIntent delivers it as a tap would, and the idle lets the resulting
		// broadcast or activity start run.
		notifications.getNotification(100 + i).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootPostsOneNotificationPerGatewayRecord() throws Exception {
		Intent[] taps = bootAndTaps();
		assertEquals("New album: Morning Ragas",
				notifications.getNotification(100).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("11", taps[0].getStringExtra("noti_item_id"));
		assertEquals("com.zenlelia.venus.instrumentalmelodies.ACTION_PLAY_NOTIFICATION", taps[1].getAction());
		// The song details extra is a whole song row, read with the same column indices as the
		// program song lists.
		assertEquals("Night Flute", taps[1].getStringArrayExtra("noti_songDetails")[Constants.SONG_TITILE]);
		assertEquals("com.zenlelia.venus.instrumentalmelodies.ACTION_UPGRADE", taps[2].getAction());
	}

	@Test
	public void tapsWithTheAppClosedOpenTheirScreens() throws Exception {
		bootAndTaps();
		tap(0);
		Intent album = nextStartedActivity();
		// With the app closed, the album tap restarts the launch chain at SplashActivity and
		// carries the item id along.
		assertEquals(SplashActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("11", album.getStringExtra("noti_item_id"));

		tap(1);
		// startFrom follows this intent through MainSplash to MainActivity, which then plays the
		// song the notification named.
		startFrom(nextStartedActivity());
		assertEquals("Night Flute", Constants.strCurrentSong_Name);
		// Destroying MainActivity returns the app to its closed state before the upgrade tap.
		mainController.pause().stop().destroy();

		tap(2);
		startFrom(nextStartedActivity());
		// The upgrade asks DownloadManager for exactly one download, the APK at strBaseUrl plus
		// apkName.
		assertEquals(1, downloads.getRequestCount());
		assertEquals(Constants.strBaseUrl + Constants.apkName, shadowOf(downloads.getRequest(0)).getUri().toString());
		// The completion broadcast for download id 0 is delivered so the app's completion handling
		// runs.
		broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
	}

	@Test
	public void upgradeWithTheAppRunningDownloadsTheApk() throws Exception {
		startApp();
		// With MainActivity running, the ACTION_UPGRADE receiver action queues the same APK
		// request.
		broadcast("ACTION_UPGRADE");
		assertEquals(Constants.strBaseUrl + Constants.apkName, shadowOf(downloads.getRequest(0)).getUri().toString());
	}
}

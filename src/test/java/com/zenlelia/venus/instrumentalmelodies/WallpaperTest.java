/*
 * Tests WallpaperActivity, reached from MainActivity's Wallpapers button. It lists two wallpapers
 * in a RecyclerView whose download buttons carry each wallpaper's JSON as their tag. A download
 * shows WallpaperAdapter.progressDialog while the full image is saved in the app's folder and
 * registered with the media scanner. Other tests cancel a download that HeldGateway is holding,
 * and go offline, where thumbnails still show but downloads are refused with a toast.
 */
package com.zenlelia.venus.instrumentalmelodies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class WallpaperTest extends AppTest {

	WallpaperActivity openWallpapers() throws Exception {
		startApp().findViewById(R.id.btnWallpapers).performClick();
		return Robolectric.buildActivity(WallpaperActivity.class,
				shadowOf(mainController.get()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void wallpapersListAndDownloadTheFullImage() throws Exception {
		WallpaperActivity wallpapers = openWallpapers();
		assertEquals(Constants.appName, ((TextView) wallpapers.findViewById(R.id.title)).getText().toString());
		RecyclerView list = (RecyclerView) wallpapers.findViewById(R.id.recyclerList);
		assertEquals(2, list.getAdapter().getItemCount());
		// With no item animator, row 0 is rebound on the next idle and getChildAt(0) returns the
		// rebound view.
		list.setItemAnimator(null);
		list.getAdapter().notifyItemChanged(0);
		shadowOf(Looper.getMainLooper()).idle();
		// imageuri2 in each tag ends with the full image's file name.
		assertTrue(downloadTag(list, 0).endsWith("lotus.jpg"));
		assertTrue(downloadTag(list, 1).endsWith("river.jpg"));

		list.getChildAt(0).findViewById(R.id.download_wallpaper).performClick();
		byte[] served = Files.readAllBytes(new File("stubs/gateway/files/wallpaper/InstrumentalMelodies/lotus.jpg").toPath());
		File dir = new File(Environment.getExternalStorageDirectory(), Constants.appName);
		File stored = null;
		// Loops while the progress dialog shows, at most 500 rounds. Each round advances the
		// looper clock 100 ms so timed work can run.
		for (int i = 0; i < 500 && WallpaperAdapter.progressDialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		// The stored name only has to end with lotus.jpg, so any prefix the app adds is accepted.
		for (File file : dir.listFiles()) {
			if (file.getName().endsWith("lotus.jpg")) stored = file;
		}
		assertArrayEquals(served, Files.readAllBytes(stored.toPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(stored.getPath()));
		ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.wallpaper_image);
		// After the download, the thumbnail no longer shows ic_launcher.
		assertFalse(R.drawable.ic_launcher == shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
	}

	String downloadTag(RecyclerView list, int iPosition) throws Exception {
		return ((JSONObject) list.getChildAt(iPosition).findViewById(R.id.download_wallpaper).getTag()).getString("imageuri2");
	}

	@Test
	public void aCancelledDownloadLeavesNoImage() throws Exception {
		WallpaperActivity wallpapers = openWallpapers();
		HeldGateway gateway = new HeldGateway();
		// Downloads now go through HeldGateway, which holds the image request until released.
		Constants.strBaseUrl1 = gateway.url() + "/wallpaper/";
		((RecyclerView) wallpapers.findViewById(R.id.recyclerList)).getChildAt(0)
				.findViewById(R.id.download_wallpaper).performClick();
		// Cancel is pressed while the request is held, before any bytes have arrived.
		WallpaperAdapter.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		gateway.released.countDown();
		// done comes after the app's side of the connection has closed, so the check below runs
		// once the download has ended.
		gateway.done.await();
		for (String name : new File(Environment.getExternalStorageDirectory(), Constants.appName).list()) {
			assertFalse(name.endsWith("lotus.jpg"));
		}
	}

	@Test
	public void offlineShowsThumbnailsAndRefusesTheDownload() throws Exception {
		startApp();
		goOffline();
		// The earlier online start left data cached, so the activity can still list wallpapers
		// with the network off.
		WallpaperActivity wallpapers = Robolectric.setupActivity(WallpaperActivity.class);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network is not available. Showing thumbnail."));
		((RecyclerView) wallpapers.findViewById(R.id.recyclerList)).getChildAt(1)
				.findViewById(R.id.download_wallpaper).performClick();
		// Offline, the download button only shows this toast.
		assertEquals("Network is not available. Cannot Download.", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Tests VideoActivity, reached from MainActivity's Videos button. It lists three video rows and
 * shows the first video at start. A tapped row replaces the shown video, sets the current song
 * fields and highlights its row. Further tests cover an offline tap, a direct launch from cached
 * AllData, the action bar and Back in each orientation, and a retry after a recoverable player
 * initialization failure. youtube_view is read as a TextView whose text names the shown video.
 */
package com.zenlelia.venus.instrumentalmelodies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class VideoTest extends AppTest {

	ActivityController<VideoActivity> openVideos() throws Exception {
		startApp().findViewById(R.id.btnVideos).performClick();
		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
				shadowOf(mainController.get()).getNextStartedActivity()).setup();
		// Idles so work posted during setup runs before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	String shownVideo(VideoActivity video) {
		return ((TextView) video.findViewById(R.id.youtube_view)).getText().toString();
	}

	@Test
	public void videosListAndPlayTheTappedOne() throws Exception {
		VideoActivity video = openVideos().get();
		assertTrue(mainController.get().isFinishing());
		ListView list = (ListView) video.findViewById(R.id.videoList);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Video vid201dawn", shownVideo(video));
		assertEquals(Constants.appName,
				((TextView) video.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString());

		// Two taps, so the highlight must move: row 2 gets set_white_border and row 0 is left with
		// no background.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(2);
		assertEquals("Video vid203eve", shownVideo(video));
		assertEquals("vid203eve", Constants.strCurrentSongYoutube_URL);
		assertEquals("Veena Evening", Constants.strCurrentSong_Name);
		assertEquals(R.drawable.set_white_border, shadowOf(list.getChildAt(2).findViewById(R.id.mainLayout)
				.getBackground()).getCreatedFromResId());
		assertEquals(null, list.getChildAt(0).findViewById(R.id.mainLayout).getBackground());
	}

	@Test
	public void offlineTapOpensTheNetworkAlert() throws Exception {
		VideoActivity video = openVideos().get();
		goOffline();
		// Offline, tapping row 1 opens the network alert and the first video stays shown.
		shadowOf((ListView) video.findViewById(R.id.videoList)).performItemClick(1);
		assertEquals("No network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Video vid201dawn", shownVideo(video));
	}

	@Test
	public void aFreshProcessReadsTheCachedAllData() throws Exception {
		startApp();
		// With AllData cached, nulling VideoData makes a direct launch build its list from the
		// preferences.
		Constants.VideoData = null;
		VideoActivity video = Robolectric.setupActivity(VideoActivity.class);
		assertEquals(3, ((ListView) video.findViewById(R.id.videoList)).getAdapter().getCount());
	}

	@Test
	public void landscapeHidesTheActionBarAndSwallowsBack() throws Exception {
		ActivityController<VideoActivity> controller = openVideos();
		VideoActivity video = controller.get();
		// In landscape the action bar hides and Back does not finish. Back in portrait, the bar
		// returns and Back finishes while starting SplashActivity.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertFalse(video.getActionBar().isShowing());
		video.onBackPressed();
		assertFalse(video.isFinishing());

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.getActionBar().isShowing());
		video.onBackPressed();
		assertTrue(video.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRecoverableInitializationFailureShowsItsDialogAndRetries() throws Exception {
		VideoActivity video = openVideos().get();
		// A recoverable failure shows its dialog, and onActivityResult with request code 1 then
		// retries initialization.
		video.onInitializationFailure(null, YouTubeInitializationResult.SERVICE_MISSING);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		((TextView) video.findViewById(R.id.youtube_view)).setText("");
		video.onActivityResult(1, 0, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Video vid201dawn", shownVideo(video));
	}
}

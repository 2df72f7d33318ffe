/*
 * Tests playback through the shared GenericOnTouchListner.mediaPlayer. Tapping a row plays it and
 * posts the song notification with id 1000000. The drawer buttons pause, resume and step through
 * the list, wrapping around at both ends. AudioPlayerBroadcastReceiver actions control the player
 * both while MainActivity runs and after it is destroyed, where they start activities instead. The
 * current track is read from Constants.strCurrentSong_Name.
 */
package com.zenlelia.venus.instrumentalmelodies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class PlayerTest extends AppTest {
	MainActivity main;

	MainActivity startAndPlay(int iSong) throws Exception {
		main = startApp();
		// performItemClick goes through the list's click listener, which starts the track at that
		// position.
		shadowOf((ListView) main.findViewById(R.id.songList)).performItemClick(iSong);
		return main;
	}

	void touch(int iButton) {
		// The buttons are driven by touch events, so one ACTION_UP event is dispatched in place of
		// a click.
		main.findViewById(iButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	Notification songNotification() {
		// Returns null once the notification has been cancelled, which the receiver tests rely on.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1000000);
	}

	boolean playing() {
		return GenericOnTouchListner.mediaPlayer.isPlaying();
	}

	int playButtonImage() {
		// getCreatedFromResId gives the drawable resource the button shows, which tells ic_play
		// from ic_pause.
		return shadowOf(((ImageButton) main.findViewById(R.id.playButton)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tappingASongPlaysItAndPostsTheSongInfoNotification() throws Exception {
		startAndPlay(1);

		assertTrue(playing());
		assertEquals(SONGS + "temple_bells.wav", Constants.strCurrentSong_URL);
		assertEquals("Temple Bells", ((TextView) main.findViewById(R.id.txtPlayerTitle)).getText().toString());
		assertEquals(R.drawable.ic_pause, playButtonImage());
		Notification notification = songNotification();
		// Four actions. The receiver test uses index 0 to step back, 2 to step forward and 1 to
		// toggle, with index 1 titled Play while paused.
		assertEquals(4, notification.actions.length);
		assertEquals("Temple Bells", notification.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void drawerButtonsPauseResumeAndMoveThroughTheList() throws Exception {
		startAndPlay(1);

		touch(R.id.playButton);
		assertFalse(playing());
		assertEquals(R.drawable.ic_play, playButtonImage());
		touch(R.id.playButton);
		assertTrue(playing());
		// Steps from Temple Bells (1) to Monsoon Strings (2). Two Previous touches then go back to
		// Morning Raga (0).
		touch(R.id.btnNext);
		assertEquals("Monsoon Strings", Constants.strCurrentSong_Name);
		touch(R.id.btnPrevious);
		touch(R.id.btnPrevious);
		assertEquals("Morning Raga", Constants.strCurrentSong_Name);
		// Previous from the first track wraps to the last, Santoor Breeze (4). Completion of the
		// last track then wraps to the first.
		touch(R.id.btnPrevious);
		assertEquals("Santoor Breeze", Constants.strCurrentSong_Name);
		shadowOf(GenericOnTouchListner.mediaPlayer).invokeCompletionListener();
		assertEquals("Morning Raga", Constants.strCurrentSong_Name);

		touch(R.id.btnNext);
		// Play All restarts at the first track even while Temple Bells is current, and opens the
		// player drawer.
		main.findViewById(R.id.album_btnPlayAll).performClick();
		assertEquals("Morning Raga", Constants.strCurrentSong_Name);
		assertTrue(playing());
		assertTrue(MainActivity.mainPlayerDrawer.isOpened());
	}

	@Test
	public void receiverControlsActOnThePlayerWhileTheAppRuns() throws Exception {
		main = startApp();
		// A PAUSE sent before any track is chosen must be handled even though no player exists
		// yet.
		broadcast("PAUSE");
		shadowOf((ListView) main.findViewById(R.id.songList)).performItemClick(0);
		Notification.Action[] actions = songNotification().actions;

		// actions[2] steps forward to Temple Bells, and NEXT then moves on to Monsoon Strings. The
		// broadcast's idle delivers both. actions[0] then steps back to Temple Bells.
		actions[2].actionIntent.send();
		broadcast("NEXT");
		assertEquals("Monsoon Strings", Constants.strCurrentSong_Name);
		actions[0].actionIntent.send();
		shadowOf(main.getMainLooper()).idle();
		assertEquals("Temple Bells", Constants.strCurrentSong_Name);
		// PAUSE toggles: the first one pauses and relabels action 1 as Play, the second one
		// resumes.
		broadcast("PAUSE");
		assertFalse(playing());
		assertEquals("Play", songNotification().actions[1].title.toString());
		broadcast("PAUSE");
		assertTrue(playing());
		// An outgoing-call broadcast addressed to the receiver pauses playback.
		broadcast(CommonMethods.receiverIntent(context, "X").setAction("android.intent.action.NEW_OUTGOING_CALL"));
		assertFalse(playing());
		// Playback is resumed first, so CLOSENOTI is shown to stop a playing track and remove the
		// notification.
		broadcast("PAUSE");
		broadcast("CLOSENOTI");
		assertFalse(playing());
		assertNull(songNotification());

		// A play action carrying song 0 of program list 1 plays it in the running app and opens
		// the drawer.
		broadcast(CommonMethods.receiverIntent(context, "ACTION_PLAY_NOTIFICATION").putExtra("noti_songDetails",
				Constants.astrProgramListSong.get(1)[0]));
		assertEquals("Night Flute", Constants.strCurrentSong_Name);
		assertTrue(MainActivity.mainPlayerDrawer.isOpened());
		MainActivity.mainPlayerDrawer.close();
		// The song notification's content intent starts MainActivity again and reopens the closed
		// drawer.
		songNotification().contentIntent.send();
		shadowOf(main.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(MainActivity.mainPlayerDrawer.isOpened());
	}

	@Test
	public void withTheAppClosedTheReceiverClearsTheNotificationAndStartsTheSongItNames() throws Exception {
		startAndPlay(0);
		// Destroying MainActivity sets appExited, so the broadcasts below reach a closed app.
		mainController.pause().stop().destroy();
		assertTrue(MainActivity.appExited);

		broadcast("CLEARNOTI");
		assertNull(songNotification());

		// With the app closed, the play action starts an activity instead of playing. startFrom
		// follows it to MainActivity, which plays song 2 of list 0.
		broadcast(CommonMethods.receiverIntent(context, "ACTION_PLAY_NOTIFICATION").putExtra("noti_songDetails",
				Constants.astrProgramListSong.get(0)[2]));
		startFrom(nextStartedActivity());
		assertEquals("Monsoon Strings", Constants.strCurrentSong_Name);
		assertTrue(playing());
		assertTrue(MainActivity.mainPlayerDrawer.isOpened());
	}
}

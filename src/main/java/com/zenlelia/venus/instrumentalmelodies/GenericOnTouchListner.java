/*
 * Owns the app's one MediaPlayer and the current playlist, and handles the drawer's play, next and
 * previous buttons. playSong sets the playlist, the index and the current song in Constants, plays
 * the song and then refreshes the notification and the drawer. Next and previous move through the
 * same playlist and wrap around at its ends. When a song finishes, the player's completion
 * listener advances to the next one, so a playlist plays through on its own.
 */
package com.zenlelia.venus.instrumentalmelodies;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

/**
 * The player drawer's buttons and the one player of the app: the playlist, its current song.
 */
public class GenericOnTouchListner implements View.OnTouchListener {
	public static MediaPlayer mediaPlayer;
	public static View view;
	public static String[][] astrPlayList;
	public static int iCurrentIndex;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the release runs the action, so one press acts once and not also on the down event.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			view = v;
			if (v.getId() == R.id.playButton) {
				playButtonClick(v);
			} else if (v.getId() == R.id.btnNext) {
				playNextSong(1);
			} else if (v.getId() == R.id.btnPrevious) {
				playPreviousSong(v);
			}
		}
		// Returning true consumes every event, so the buttons get no normal click handling.
		return true;
	}

	/** Plays astrSongs[iIndex] and makes astrSongs the playlist. */
	public static void playSong(String[][] astrSongs, int iIndex) {
		astrPlayList = astrSongs;
		iCurrentIndex = iIndex;
		String[] song = astrSongs[iIndex];
		Constants.strCurrentSong_URL = song[Constants.SONG_URL];
		Constants.strCurrentSong_Name = song[Constants.SONG_TITILE];
		try {
			// The player is created once and reused, and its completion listener is added only
			// that one time.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						playNextSong(1);
					}
				});
			}
			// reset() returns the player to its idle state, which setDataSource requires even when
			// a song is already playing.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(song[Constants.SONG_URL]);
			// prepare() is synchronous, so the calling thread waits until the stream is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonMethods.createSongInfoNotification();
	}

	/** Pauses a playing song, else resumes it; the drawer's button shows what a press does next. */
	public static void playButtonClick(View v) {
		if (mediaPlayer == null) return;
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
		MainActivity.showCurrentSong();
	}

	public static boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public static void playNextSong(int iStep) {
		if (astrPlayList == null) return;
		// The index wraps around: with 5 songs at index 4, a step of 1 gives (4 + 1) % 5 = 0.
		playSong(astrPlayList, (iCurrentIndex + iStep) % astrPlayList.length);
	}

	public static void playPreviousSong(View v) {
		// Stepping forward by length − 1 goes back one place: with 5 songs at index 0, (0 + 4) % 5
		// = 4, the last song.
		playNextSong(astrPlayList == null ? 0 : astrPlayList.length - 1);
	}
}

/*
 * The main screen: it hosts HomeFragment and the player drawer and publishes its context and views
 * in static fields. Those fields let the player, the notifications and the receivers update the
 * drawer whether or not this screen exists. showCurrentSong and PlaySong check that state, so they
 * can be called with the screen gone. While the screen lives it shows the gateway error alerts,
 * and it starts the song that a notification passed in.
 */
package com.zenlelia.venus.instrumentalmelodies;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.zenlelia.venus.instrumentalmelodies.util.AudioPlayerBroadcastReceiver;
import com.zenlelia.venus.instrumentalmelodies.util.NotificationHelper;
import com.zenlelia.venus.instrumentalmelodies.util.UnCaughtException;

/**
 * The songs (HomeFragment) and the player drawer.
 */
public class MainActivity extends Activity {
	// cContext is null and appExited true once this screen is gone.
	public static Context cContext;
	/**
	 * The application context stays valid after this screen is gone; notifications and cancelAlarm
	 * use it.
	 */
	public static Context cAppContext;
	public static boolean appExited = true;
	public static NotificationHelper mNotificationHelper;
	public static SlidingDrawer mainPlayerDrawer;
	public static YouTubePlayerView youTubeView;
	public static ImageButton playButton;
	static TextView txtPlayerTitle;
	private AudioPlayerBroadcastReceiver errorReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The previous handler is taken over by UnCaughtException, so each screen's handler chains
		// to the one before.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		setContentView(R.layout.activity_main);
		cContext = this;
		cAppContext = getApplicationContext();
		// These assignments must come before the views are read and before showCurrentSong below,
		// which returns at once while cContext is null.
		appExited = false;
		mNotificationHelper = new NotificationHelper(this);
		mainPlayerDrawer = (SlidingDrawer) findViewById(R.id.mainPlayerDrawer);
		youTubeView = (YouTubePlayerView) findViewById(R.id.youTubeView);
		playButton = (ImageButton) findViewById(R.id.playButton);
		txtPlayerTitle = (TextView) findViewById(R.id.txtPlayerTitle);
		// One listener serves all three buttons and tells them apart by view id.
		GenericOnTouchListner listener = new GenericOnTouchListner();
		playButton.setOnTouchListener(listener);
		findViewById(R.id.btnNext).setOnTouchListener(listener);
		findViewById(R.id.btnPrevious).setOnTouchListener(listener);
		openOnClick(R.id.btnVideos, VideoActivity.class);
		openOnClick(R.id.btnWallpapers, WallpaperActivity.class);
		// On recreation the fragment manager restores HomeFragment itself; adding one again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new HomeFragment()).commit();
		}

		// Gateway errors are shown on this screen while it lives. A class of its own, since some hosts
		// (Robolectric) hand explicit broadcasts to every registered receiver of the named class.
		errorReceiver = new AudioPlayerBroadcastReceiver() {
		};
		IntentFilter filter = new IntentFilter(Constants.ERR_NETWORK);
		filter.addAction(Constants.ERR_TIMEOUT);
		filter.addAction(Constants.ERR_SERVER);
		// The receiver stays registered until onDestroy unregisters it.
		registerReceiver(errorReceiver, filter);

		// The song row arrives from a notification through SplashActivity and MainSplash, which
		// pass all their extras on.
		String[] song = getIntent().getStringArrayExtra("noti_songDetails");
		if (song != null) {
			PlaySong(song);
			mainPlayerDrawer.open();
		}
		// Runs on every start, so a song that is already playing is shown in the drawer.
		showCurrentSong();
	}

	private void openOnClick(int iButton, final Class<?> screen) {
		findViewById(iButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, screen));
				// The screen finishes when another screen opens, which clears cContext in
				// onDestroy.
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(errorReceiver);
		// A newer instance may already have set cContext in its onCreate before this one's
		// onDestroy runs; only the current instance clears the fields.
		if (cContext == this) {
			cContext = null;
			appExited = true;
		}
		super.onDestroy();
	}

	/** Plays one song row, with or without this screen. */
	public static void PlaySong(String[] song) {
		if (song != null) {
			// The song becomes a one-song playlist, so next and previous replay it: (0 + 1) % 1 =
			// 0.
			GenericOnTouchListner.playSong(new String[][] { song }, 0);
		}
	}

	/** The drawer shows the current song and whether it plays. */
	static void showCurrentSong() {
		// A null cContext means the views in the static fields belong to a destroyed screen, so
		// they are not touched.
		if (cContext == null) return;
		txtPlayerTitle.setText(Constants.strCurrentSong_Name);
		playButton.setImageResource(GenericOnTouchListner.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
	}

	public static void firePuaseButtonTouch() {
		if (GenericOnTouchListner.isPlaying()) {
			GenericOnTouchListner.playButtonClick(playButton);
		}
	}

	public static void firePlayButtonTouch(String strUrl) {
		if (!GenericOnTouchListner.isPlaying()) {
			GenericOnTouchListner.playButtonClick(playButton);
		}
	}

	/** Cancels MainSplash's repeating RELOAD alarm. */
	public static void cancelAlarm() {
		if (cAppContext == null) return;
		AlarmManager manager = (AlarmManager) cAppContext.getSystemService(Context.ALARM_SERVICE);
		// Cancelling works because this PendingIntent equals MainSplash's: it has the same
		// receiver class, the same RELOAD action and request code 0.
		manager.cancel(reloadIntent(cAppContext));
	}

	static PendingIntent reloadIntent(Context context) {
		return CommonMethods.broadcast(context, 0, CommonMethods.receiverIntent(context, "RELOAD"));
	}
}

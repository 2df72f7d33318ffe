/*
 * Plays YouTube videos listed in the shared Constants.VideoData table in a YouTubePlayerView, with
 * a list of the same rows below it and a custom action bar. onCreate starts player initialization,
 * which finishes later, and fills the list; when data is present, CallAdapter sets strVideoId to
 * the first row, and onInitializationSuccess cues that video once the player is ready. Tapping a
 * row loads and plays that row's video. The fullScreen flag is written by the player's fullscreen
 * callback and by orientation changes, and it decides whether back leaves the activity. If
 * VideoData is empty, the list is rebuilt from JSON cached in shared preferences.
 */
package com.zenlelia.venus.instrumentalmelodies;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zenlelia.venus.instrumentalmelodies.util.UnCaughtException;
import com.zenlelia.venus.instrumentalmelodies.util.Utilities;
import com.zenlelia.venus.instrumentalmelodies.util.VideoListAdapter;

import org.json.JSONObject;

public class VideoActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {
	/**
	 * Request code for the error dialog shown after a recoverable initialization failure;
	 * onActivityResult retries initialization when a result arrives with this code.
	 */
	private static final int RECOVERY_REQUEST = 1;
	private YouTubePlayerView youTubeView;

	private MyPlayerStateChangeListener playerStateChangeListener;
	private MyPlaybackEventListener playbackEventListener;

	/**
	 * Null until onInitializationSuccess, so a tap before the player is ready only restyles the
	 * row.
	 */
	private YouTubePlayer player;
	public String strVideoId;
	public String strSongTitle;
	/**
	 * True while the player reports fullscreen or the screen is in landscape; while true,
	 * onBackPressed does nothing.
	 */
	public boolean fullScreen = false;
	/**
	 * Assigned in onCreate before CallAdapter runs, because CallAdapter passes it to
	 * VideoListAdapter.
	 */
	public static Context cContext;
	ProgressBar progressBar;
	public ListView lv_SongList;
	public ActionBar mActionBar;
	public static ImageView customOptionImage = null;
	public static ImageView CustomGiftImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, or Android
		// throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// Replaces the handler for uncaught exceptions on every thread of the process, not only
		// this activity's.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		setContentView(R.layout.video_activity_layout);

		showActionBar();

		youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		// The result arrives later through onInitializationSuccess or onInitializationFailure on
		// this activity.
		youTubeView.initialize(Constants.YT_KEY, this);

		playerStateChangeListener = new MyPlayerStateChangeListener();
		playbackEventListener = new MyPlaybackEventListener();
		cContext = this;
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		lv_SongList = (ListView) findViewById(R.id.videoList);

		Constants.bVideoButton = true;
		Constants.bSongButton = false;
		// Needs lv_SongList and cContext, so it must stay after both are assigned.
		CallAdapter();

		lv_SongList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				CallVideoSong(view, position);
			}
		});

	}

	/**
	 * Without network, only the alert is shown. Otherwise the tapped position indexes VideoData
	 * directly, which works because the adapter was built from the same array. The id and title
	 * are published to Constants, the player (if ready) loads and starts the video, and the tapped
	 * row view gets a white border with white bold text.
	 */
	private void CallVideoSong(View view, int position) {
		if (!Utilities.isNetworkAvailable(VideoActivity.this)) {
			CommonMethods.openNetworkAlert(VideoActivity.this);
		} else {
			if (Constants.VideoData != null && Constants.VideoData.length > 0) {
				strVideoId = Constants.VideoData[position][Constants.YOUTTUBE_URI];
				Constants.strCurrentSongYoutube_URL = strVideoId;
				strSongTitle = Constants.VideoData[position][Constants.SONG_TITILE];
				Constants.strCurrentSong_Name = strSongTitle;

				HomeFragment.setViewTransparent(lv_SongList);
				// Player errors are only printed, so the row is still highlighted.
				try {
					if (player != null) {
						player.loadVideo(strVideoId);
						player.play();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// The view is the row that was tapped, so the highlight applies to that row only.
				LinearLayout ll_btn_textConatai = (LinearLayout) view.findViewById(R.id.mainLayout);
				TextView Primary_SongTitle = (TextView) view
						.findViewById(R.id.txtPrimary_SongTitle);
				TextView Secondary_SongArtist = (TextView) view
						.findViewById(R.id.txtSecondary_SongArtist);

				Primary_SongTitle.setTextColor(Color.parseColor("#FFFFFF"));
				ll_btn_textConatai.setBackgroundResource(R.drawable.set_white_border);
				Secondary_SongArtist.setTextColor(Color.parseColor("#FFFFFF"));
				Secondary_SongArtist.setTypeface(Secondary_SongArtist.getTypeface(), Typeface.BOLD);
			}
		}
	}

	/**
	 * With rows present, binds the adapter and picks row 0 as the video to cue. With null or empty
	 * data, reloads the "AllData" preference through MainSplash.getDataFromJson and binds only if
	 * VideoData then has rows; any failure while parsing is printed and leaves the list empty.
	 */
	private void CallAdapter() {
		if (Constants.VideoData != null && Constants.VideoData.length > 0) {
			strVideoId = Constants.VideoData[0][Constants.YOUTTUBE_URI];
			Constants.strCurrentSongYoutube_URL = strVideoId;
			VideoListAdapter videoAdapter = new VideoListAdapter(cContext, Constants.VideoData,
					"video", 1);
			lv_SongList.setAdapter(videoAdapter);

		} else {
			try {
				MainSplash ms = new MainSplash();
				SharedPreferences pref = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
				// The default "0" means nothing is cached, and JSON is parsed only when another
				// value was stored.
				String data = pref.getString("AllData", "0");
				if (data != null && !data.equalsIgnoreCase("0"))
					ms.dataObject = new JSONObject(data);

				if (ms.dataObject != null) {
					ms.bLoadingSuccess = ms.getDataFromJson(ms.dataObject);
				}

				if (Constants.VideoData != null && Constants.VideoData.length > 0) {
					VideoListAdapter videoAdapter = new VideoListAdapter(cContext,
							Constants.VideoData, "video", 1);
					lv_SongList.setAdapter(videoAdapter);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the standard title with the action_bar_title layout. The home icon acts as back,
	 * the gift icon is removed and the options icon is hidden.
	 */
	private void showActionBar() {		
		mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = LayoutInflater.from(this);

		View mCustomView = mInflater.inflate(R.layout.action_bar_title, null);
		TextView customTitleText = (TextView) mCustomView.findViewById(R.id.title);
		ImageView customHomeImage = (ImageView) mCustomView.findViewById(R.id.homeicon);
		customOptionImage = (ImageView) mCustomView.findViewById(R.id.options_btn);
		CustomGiftImg = (ImageView) mCustomView.findViewById(R.id.gift_image);

		CustomGiftImg.setVisibility(View.GONE);
		// INVISIBLE keeps the icon's space in the layout, unlike GONE on the line above.
		customOptionImage.setVisibility(View.INVISIBLE);

		customHomeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		customTitleText.setText(Constants.appName);

		customOptionImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                
				PopupMenu popup = new PopupMenu(VideoActivity.this, customOptionImage);
				popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The menu actions act on the HomeFragment placed in content_frame.
						HomeFragment mdf = (HomeFragment) getFragmentManager().findFragmentById(R.id.content_frame);
						switch (item.getItemId()) {
						case R.id.menu_download_all:
							mdf.downloadSong();
							break;
						case R.id.menu_album_play_all:
							mdf.PlayAll(mdf.album_btnPlayAll);
							break;

						default:

							break;
						}

						// Every item, matched or not, is reported as handled.
						return true;
					}
				});

				popup.show();
			}
		});

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.show();
	}

	/**
	 * Keeps the player and attaches both listeners. For a fresh player (not restored), it adds the
	 * fullscreen listener and cues strVideoId, which loads the video without starting playback.
	 */
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		this.player = player;
		player.setPlayerStateChangeListener(playerStateChangeListener);
		player.setPlaybackEventListener(playbackEventListener);

		if (!wasRestored) {
			player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {

				@Override
				public void onFullscreen(boolean _isFullScreen) {
					fullScreen = _isFullScreen;
				}
			});
			player.cueVideo(strVideoId);
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		// Recoverable errors show the YouTube library's fix-up dialog; any others end in a long
		// toast.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
		} else {
			String errorMessage = String.format(
					"There was an error initializing the YouTubePlayer (%1$s)",
					errorReason.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code for this request retries initialization.
		if (requestCode == RECOVERY_REQUEST) {
			getYouTubePlayerProvider().initialize(Constants.YT_KEY, this);
		}
	}

	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return youTubeView;
	}

	/**
	 * While fullScreen is true, back is swallowed. Otherwise the activity finishes normally, then
	 * SplashActivity is started.
	 */
	@Override
	public void onBackPressed() {
		if (!fullScreen) {
			super.onBackPressed();
			Intent it = new Intent(this, SplashActivity.class);
			startActivity(it);
			this.finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape hides the action bar and counts as fullscreen; portrait restores both. Any
		// other orientation leaves them unchanged.
		int _currentOrientation = getResources().getConfiguration().orientation;
		if (_currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			mActionBar.hide();
			fullScreen = true;
		} else if (_currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mActionBar.show();
			fullScreen = false;
		}
	}

	/**
	 * Every callback is empty, so registering this listener does not change playback.
	 */
	private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {

		@Override
		public void onPlaying() {
		}

		@Override
		public void onPaused() {
		}

		@Override
		public void onStopped() {
		}

		@Override
		public void onBuffering(boolean b) {
		}

		@Override
		public void onSeekTo(int i) {
		}
	}

	/**
	 * Every callback is empty; player state changes and errors are ignored.
	 */
	private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {

		@Override
		public void onLoading() {
		}

		@Override
		public void onLoaded(String s) {
		}

		@Override
		public void onAdStarted() {

		}

		@Override
		public void onVideoStarted() {

		}

		@Override
		public void onVideoEnded() {

		}

		@Override
		public void onError(YouTubePlayer.ErrorReason errorReason) {

		}
	}
}

// Stand-in for the YouTube Android Player API, which no registry serves. It plays nothing: it
// reports a player on the main thread and shows the cued or loaded video id as text.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {
	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		final YouTubePlayer player = new YouTubePlayer() {
			public void cueVideo(String videoId) {
				setText("Video " + videoId);
			}

			public void loadVideo(String videoId) {
				setText("Video " + videoId);
			}

			public void play() {
			}

			// Listeners are dropped, so no events ever fire, unlike the library.
			public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			}

			public void setPlaybackEventListener(PlaybackEventListener listener) {
			}

			public void setOnFullscreenListener(OnFullscreenListener listener) {
			}
		};
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Always succeeds, whatever the key, unlike the library.
				listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
			}
		});
	}
}

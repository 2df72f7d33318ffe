/*
 * Shows the app's error alerts, looks up loaded song rows, starts the apk download and builds the
 * song-info notification with its player controls. Every notification button and tap is an
 * explicit broadcast to AudioPlayerBroadcastReceiver, made with receiverIntent and wrapped by
 * broadcast. The alerts share Constants.ERR_MSG_SHOWN, and the song notification reads the player
 * state from GenericOnTouchListner and the current song from Constants, so playSong must set those
 * first.
 */
package com.zenlelia.venus.instrumentalmelodies;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.zenlelia.venus.instrumentalmelodies.util.AudioPlayerBroadcastReceiver;

public class CommonMethods {

	public static void openNetworkAlert(Context context) {
		openAlert(context, "No network", "Network is not available. Please check your connection.");
	}

	public static void openConnetionTimeoutAlert(Context context) {
		openAlert(context, "Connection timeout", "The server is taking too long to answer. Please try again later.");
	}

	public static void openInternalServerAlert(Context context) {
		openAlert(context, "Server error", "The server could not answer. Please try again later.");
	}

	public static void openOfflineAlert(Context context) {
		openAlert(context, "Offline", "The service is not reachable now. Please try again later.");
	}

	// Constants.ERR_MSG_SHOWN is true while the alert shows.
	private static void openAlert(Context context, String strTitle, String strMessage) {
		// The flag is set before show(), so it is already true while the builder and dialog are
		// still being created.
		Constants.ERR_MSG_SHOWN = true;
		new AlertDialog.Builder(context).setTitle(strTitle).setMessage(strMessage)
				.setPositiveButton("OK", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Any dismissal clears the flag, whether by the OK button, back or a tap
						// outside.
						Constants.ERR_MSG_SHOWN = false;
					}
				}).show();
	}

	/** Registers a downloaded file with the media store; the media scanner reads its details from the file. */
	public static void saveMediaEntry(String strPath, String strTitle, String strDescription, String strArtist,
			long lTime, Context context) {
		// Only the path is handed to the scanner; the mime type and the completion callback are
		// left null.
		MediaScannerConnection.scanFile(context, new String[] { strPath }, null, null);
	}

	/** The loaded song row whose SONG_URL is strUrl, or null. */
	public static String[] getSongDetails(String strUrl, Context context) {
		// Programs are searched in load order and the first matching row wins, so a URL listed
		// under two programs returns the earlier program's row.
		for (String[][] songs : Constants.astrProgramListSong) {
			for (String[] song : songs) {
				if (song[Constants.SONG_URL].equals(strUrl)) return song;
			}
		}
		return null;
	}

	/** Downloads the new apk into the public downloads; DownloadReceiver sees it finish. */
	public static long UpdateApp(String strUrl, Context context) {
		// DownloadManager runs the transfer itself; this method only enqueues it and returns the
		// id that the system later reports when the download finishes.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(strUrl));
		request.setTitle(Constants.appName);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Constants.apkName);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// The returned id is the only handle for matching the finished download.
		return manager.enqueue(request);
	}

	/** Posts notification 1000000 with the current song and its player controls. */
	public static void createSongInfoNotification() {
		// The drawer is refreshed first; it returns at once when MainActivity is gone, so the
		// notification is still posted without it.
		MainActivity.showCurrentSong();
		Context context = MainActivity.cAppContext;
		// cAppContext is set by MainSplash and MainActivity, so the notification is skipped only
		// before either has run.
		if (context == null) return;
		// The tap intent carries the URL so the receiver can act on the song that was current when
		// the notification was built.
		Intent tap = receiverIntent(context, "ACTION_PLAY_SONGINFONOTI")
				.putExtra("from", "songInfoNotification").putExtra("song_url", Constants.strCurrentSong_URL);
		// The play state is read once, so the middle button's icon, its label and whether the
		// notification is ongoing all agree.
		boolean bPlaying = GenericOnTouchListner.isPlaying();
		// Request codes 0 to 4 keep the five PendingIntents apart, and one dismissible only while
		// paused because setOngoing follows bPlaying.
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(Constants.strCurrentSong_Name).setContentText(Constants.appName)
				.setContentIntent(broadcast(context, 0, tap))
				.addAction(android.R.drawable.ic_media_previous, "Previous", broadcast(context, 1, receiverIntent(context, "PREVIOUS")))
				.addAction(bPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
						bPlaying ? "Pause" : "Play", broadcast(context, 2, receiverIntent(context, "PAUSE")))
				.addAction(android.R.drawable.ic_media_next, "Next", broadcast(context, 3, receiverIntent(context, "NEXT")))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close",
						broadcast(context, 4, receiverIntent(context, "CLOSENOTI")))
				.setOngoing(bPlaying).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1000000, notification);
		// The flag records that id 1000000 is posted; NotificationHelper.clearNotification removes
		// that same id.
		Constants.bIsSongNoti = true;
	}

	/**
	 * The action is the package name plus the short name, so "NEXT" becomes
	 * "com.zenlelia.venus.instrumentalmelodies.NEXT".
	 */
	public static Intent receiverIntent(Context context, String strAction) {
		return new Intent(context, AudioPlayerBroadcastReceiver.class)
				.setAction("com.zenlelia.venus.instrumentalmelodies." + strAction);
	}

	/**
	 * With FLAG_UPDATE_CURRENT an existing matching PendingIntent keeps its identity but takes the
	 * new intent's extras, so reposting refreshes the song URL.
	 */
	public static PendingIntent broadcast(Context context, int iRequestCode, Intent intent) {
		return PendingIntent.getBroadcast(context, iRequestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}

/*
 * A started service that downloads the songs in Constants.arrDownloadQueue one by one on a
 * background thread. Each file goes into a folder named after the app on external storage and is
 * registered with the media scanner. Each success gets a notification whose tap plays the song
 * through AudioPlayerBroadcastReceiver. Every start with the download extra runs its own loop, and
 * all loops take songs from the shared queue under its lock, so each song is taken only once.
 */
package com.zenlelia.venus.instrumentalmelodies.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.zenlelia.venus.instrumentalmelodies.CommonMethods;
import com.zenlelia.venus.instrumentalmelodies.Constants;
import com.zenlelia.venus.instrumentalmelodies.R;
import com.zenlelia.venus.instrumentalmelodies.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the queued songs (Constants.arrDownloadQueue) one after another into the app's folder.
 */
public class DownloadServices8 extends Service {
	/**
	 * The ids start at 2000 and go up with each download; the field is static, so ids keep
	 * counting across service instances.
	 */
	private static int iNotificationId = 2000;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "downloadNext".equals(intent.getStringExtra("downloadNextSong"))) {
			new Thread(new Runnable() {
				public void run() {
					String[] song;
					// The loop runs until the queue is empty, including songs appended while it is
					// running.
					while ((song = nextSong()) != null) {
						downloadSong(song);
					}
					// stopSelf is called when the queue is empty, even if another start's thread
					// is still running.
					stopSelf();
				}
			}).start();
		}
		// The service is not restarted after the process is killed, and songs still in the queue
		// are not downloaded.
		return START_NOT_STICKY;
	}

	private static String[] nextSong() {
		synchronized (Constants.arrDownloadQueue) {
			// The song is removed from the front, so songs download in the order they were queued.
			return Constants.arrDownloadQueue.isEmpty() ? null : Constants.arrDownloadQueue.remove(0);
		}
	}

	private void downloadSong(String[] song) {
		String strUrl = song[Constants.SONG_URL];
		File dir = new File(Environment.getExternalStorageDirectory(), Constants.appName);
		dir.mkdirs();
		File file = new File(dir, strUrl.substring(strUrl.lastIndexOf('/') + 1));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			Utilities.copy(in, out);
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed transfer deletes the partial file and posts nothing; the loop then moves on
			// to the next song.
			file.delete();
			return;
		}
		CommonMethods.saveMediaEntry(file.getPath(), song[Constants.SONG_TITILE], Constants.appName,
				song[Constants.SONG_ARTIST], System.currentTimeMillis(), this);

		// A tap plays the song (AudioPlayerBroadcastReceiver, ACTION_PLAY).
		int iId = iNotificationId++;
		Intent tap = CommonMethods.receiverIntent(this, "ACTION_PLAY").putExtra("from", "downloadNotification")
				.putExtra("song_url", strUrl).putExtra("song_title", song[Constants.SONG_TITILE]);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(song[Constants.SONG_TITILE]).setContentText("Downloaded")
				.setContentIntent(CommonMethods.broadcast(this, iId, tap)).setAutoCancel(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(iId, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * A started service that fetches the gateway's notification records on a background thread and
 * posts one notification for each record of a known type. Album, song and upgrade records each get
 * an explicit broadcast to AudioPlayerBroadcastReceiver with the extras that action needs. Records
 * of any other type are skipped. The service stops itself after one pass.
 */
package com.zenlelia.venus.instrumentalmelodies.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenlelia.venus.instrumentalmelodies.CommonMethods;
import com.zenlelia.venus.instrumentalmelodies.Constants;
import com.zenlelia.venus.instrumentalmelodies.R;
import com.zenlelia.venus.instrumentalmelodies.reemparser.ReemParser;

import java.util.ArrayList;

/**
 * Posts the gateway's notifications (album, song, upgrade); a tap goes to AudioPlayerBroadcastReceiver.
 */
public class NotifyService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The thread keeps the network call off the main thread.
		new Thread(new Runnable() {
			public void run() {
				postNotifications();
				stopSelf();
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void postNotifications() {
		ReemParser parser = new ReemParser();
		// The silent fetch means a failure here shows no alert and posts nothing.
		ArrayList<String[][]> arrRecords = parser.getPlainRecord(Constants.strGatewayUrl + "GETNOTIFICATION", this);
		if (arrRecords == null) return;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		for (int i = 0; i < arrRecords.size(); i++) {
			String[][] record = arrRecords.get(i);
			String strType = parser.getValueofRecord(record, "Type");
			String strTitle = parser.getValueofRecord(record, "Title");
			Intent tap;
			// Types match ignoring case.
			if ("album".equalsIgnoreCase(strType)) {
				tap = CommonMethods.receiverIntent(this, "ACTION_OPEN_ALBUM")
						.putExtra("noti_item_id", parser.getValueofRecord(record, "ItemId"));
			} else if ("song".equalsIgnoreCase(strType)) {
				ArrayList<String[][]> arrSong = new ArrayList<String[][]>();
				arrSong.add(record);
				tap = CommonMethods.receiverIntent(this, "ACTION_PLAY_NOTIFICATION")
						.putExtra("noti_songDetails", parser.saveSongs(arrSong, strType, this)[0])
						.putExtra("noti_songTitle", strTitle);
			} else if ("upgrade".equalsIgnoreCase(strType)) {
				tap = CommonMethods.receiverIntent(this, "ACTION_UPGRADE");
			} else {
				// A skipped record still uses up its index, so ids stay tied to the record's
				// position.
				continue;
			}
			Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(strTitle).setContentText(Constants.appName)
					.setContentIntent(CommonMethods.broadcast(this, 100 + i, tap)).setAutoCancel(true).build();
			manager.notify(100 + i, notification);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

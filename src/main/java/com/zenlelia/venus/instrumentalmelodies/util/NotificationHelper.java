/*
 * Removes the song-info notification that CommonMethods.createSongInfoNotification posts.
 */
package com.zenlelia.venus.instrumentalmelodies.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
	private final Context context;

	public NotificationHelper(Context context) {
		this.context = context;
	}

	// Removes the song-info notification (id 1000000).
	public void clearNotification() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1000000);
	}
}

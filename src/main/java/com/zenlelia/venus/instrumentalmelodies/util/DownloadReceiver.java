/*
 * Handles a DownloadManager broadcast by querying the download whose id it carries and reading
 * that row's status column, then closing the cursor.
 */
package com.zenlelia.venus.instrumentalmelodies.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id extra yields -1, which the query filter then uses as the id.
		long receivedID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
				-1);
		DownloadManager mgr = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(receivedID);
		Cursor cur = mgr.query(query);
		int col = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
		if (cur.moveToFirst() && cur.getInt(col) == DownloadManager.STATUS_SUCCESSFUL) {
		}
		cur.close();
	}
}

/*
 * Two static helpers. One asks the ConnectivityManager whether an active network exists and is
 * connected. The other pumps every byte from an input stream into an output stream.
 */
package com.zenlelia.venus.instrumentalmelodies.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utilities {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as unavailable, so callers get false rather than an
		// exception.
		return info != null && info.isConnected();
	}

	/** Copies in to its end into out. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int iRead;
		// read returns -1 only at end of stream, and a short read writes just iRead bytes. Neither
		// stream is closed here.
		while ((iRead = in.read(buffer)) != -1) {
			out.write(buffer, 0, iRead);
		}
	}
}

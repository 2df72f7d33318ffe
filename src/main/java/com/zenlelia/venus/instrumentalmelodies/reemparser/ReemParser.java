/*
 * Fetches text from the gateway over HTTP and turns JSON arrays into records of {name, value}
 * pairs. Song records become song rows in Constants' index order. getRecord reports failures as
 * broadcasts and getPlainRecord stays silent; both return null on any failure, so callers can tell
 * a failure from an empty answer.
 */
package com.zenlelia.venus.instrumentalmelodies.reemparser;

import android.content.Context;
import android.content.Intent;

import com.zenlelia.venus.instrumentalmelodies.Constants;
import com.zenlelia.venus.instrumentalmelodies.util.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads the gateway's answers. A record is one JSON object as {name, value} pairs.
 */
public class ReemParser {

	/**
	 * The answer's text, or null. With bReport a failure is broadcast as ERR_NETWORK (offline),
	 * ERR_TIMEOUT or ERR_SERVER.
	 */
	public String getResponse(String strUrl, Context context, boolean bReport) {
		// ERR_SERVER is the default, so a non-200 status and any exception other than a timeout
		// are reported as server errors.
		String strError = Constants.ERR_SERVER;
		if (!Utilities.isNetworkAvailable(context)) {
			strError = Constants.ERR_NETWORK;
		} else {
			try {
				// Network calls here block; callers run them off the main thread, or with
				// MainSplash's lax thread policy.
				HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
				conn.setConnectTimeout(Constants.iTimeout);
				conn.setReadTimeout(Constants.iTimeout);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					Utilities.copy(in, out);
					in.close();
					// The body is decoded as UTF-8 whatever charset the server declares.
					return out.toString("UTF-8");
				}
			} catch (SocketTimeoutException e) {
				// This exception covers both connect and read timeouts, since both are set to
				// Constants.iTimeout.
				strError = Constants.ERR_TIMEOUT;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bReport) {
			// The broadcast is implicit, with only the action set, so any registered receiver for
			// that action gets it.
			context.sendBroadcast(new Intent(strError));
		}
		return null;
	}

	public ArrayList<String[][]> parseRecords(String strJson) {
		if (strJson == null) return null;
		try {
			JSONArray arr = new JSONArray(strJson);
			ArrayList<String[][]> arrRecords = new ArrayList<String[][]>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// Each record has one slot per key, filled in the order the keys come out of the
				// iterator.
				String[][] record = new String[obj.length()][];
				Iterator<String> keys = obj.keys();
				for (int j = 0; keys.hasNext(); j++) {
					String strName = keys.next();
					// getString turns numbers and booleans into text, so every value is a String.
					record[j] = new String[] { strName, obj.getString(strName) };
				}
				arrRecords.add(record);
			}
			return arrRecords;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public ArrayList<String[][]> getRecord(String strUrl, Context context) {
		return parseRecords(getResponse(strUrl, context, true));
	}

	public ArrayList<String[][]> getPlainRecord(String strUrl, Context context) {
		return parseRecords(getResponse(strUrl, context, false));
	}

	public String getValueofRecord(String[][] record, String strName) {
		for (String[] pair : record) {
			// Names match ignoring case, and the first match wins; a missing name gives null.
			if (pair[0].equalsIgnoreCase(strName)) return pair[1];
		}
		return null;
	}

	/** Song records to song rows; null when there is none. */
	public String[][] saveSongs(ArrayList<String[][]> arrRecords, String strType, Context context) {
		// Both a null list and an empty list give null.
		if (arrRecords == null || arrRecords.isEmpty()) return null;
		String[][] songs = new String[arrRecords.size()][];
		for (int i = 0; i < songs.length; i++) {
			String[][] record = arrRecords.get(i);
			// The fields are placed in the order of the Constants song-row indices; a missing
			// field leaves its slot null.
			songs[i] = new String[] { getValueofRecord(record, "TrackId"), getValueofRecord(record, "Title"),
					getValueofRecord(record, "Artist"), getValueofRecord(record, "SongUrl"),
					getValueofRecord(record, "YoutubeUri") };
		}
		return songs;
	}

	/** The songs of a program; null when the gateway fails. */
	public String[][] getListItems(String strListItemType, String strProgramId, Context context) {
		ArrayList<String[][]> arrRecords = getRecord(Constants.strGatewayUrl + "GETLISTITEMS&m::p2="
				+ strListItemType + "&m::p3=" + strProgramId, context);
		// A null from the gateway is passed on as null, which MainSplash treats as a failed
		// program.
		if (arrRecords == null) return null;
		String[][] songs = saveSongs(arrRecords, strListItemType, context);
		// A program that loaded but has no songs gives an empty array rather than null.
		return songs == null ? new String[0][] : songs;
	}
}

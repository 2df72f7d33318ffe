/*
 * Loads the app's data before the main screen opens. A background thread fetches AllData from the
 * gateway and caches it, or falls back to the cached copy. It builds the program list and video
 * rows from it and then fetches each program's songs. Programs that fail are recorded and a
 * repeating RELOAD alarm is set, and then MainActivity is opened on the UI thread with this
 * screen's extras.
 */
package com.zenlelia.venus.instrumentalmelodies;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.ProgressBar;

import com.zenlelia.venus.instrumentalmelodies.reemparser.ReemParser;
import com.zenlelia.venus.instrumentalmelodies.util.UnCaughtException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads AllData (from the gateway, else the cached copy) and each program's songs, then opens MainActivity.
 */
public class MainSplash extends Activity {
	public JSONObject dataObject;
	public boolean bLoadingSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Some screens call the gateway on the main thread.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		// The progress bar is built in code and shown for the whole load.
		setContentView(new ProgressBar(this));
		// Set early so notifications and cancelAlarm have a context before MainActivity exists.
		MainActivity.cAppContext = getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				// All network work runs on this thread, and MainActivity opens only once the load
				// is complete.
				loadData();
				runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(MainSplash.this, MainActivity.class);
						if (getIntent().getExtras() != null) {
							intent.putExtras(getIntent().getExtras());
						}
						startActivity(intent);
						finish();
					}
				});
			}
		}).start();
	}

	private void loadData() {
		ReemParser parser = new ReemParser();
		SharedPreferences pref = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
		// No error is broadcast here, since MainActivity's error receiver does not exist yet.
		String strData = parser.getResponse(Constants.strGatewayUrl + "GETALLDATA", this, false);
		try {
			if (strData != null) {
				dataObject = new JSONObject(strData);
				// The cache is written only when the text parses and has Wallpapers; otherwise
				// dataObject becomes null and the older cached copy is used.
				pref.edit().putString("AllData", strData)
						.putString("WallpaperData", dataObject.getJSONArray("Wallpapers").toString()).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dataObject = null;
		}
		try {
			// "0" is used as the marker for no cached copy.
			String strCached = pref.getString("AllData", "0");
			if (dataObject == null && !strCached.equals("0")) {
				dataObject = new JSONObject(strCached);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The short-circuit skips parsing when no copy was available.
		bLoadingSuccess = dataObject != null && getDataFromJson(dataObject);

		// Both song lists are rebuilt from scratch, so a reload never keeps entries from an
		// earlier run.
		Constants.astrProgramListSong.clear();
		Constants.arrDirtyProgramList.clear();
		for (int i = 0; i < Constants.arrProgramList.size(); i++) {
			String[] program = Constants.arrProgramList.get(i);
			String[][] songs = parser.getListItems(program[0], program[1], this);
			// An empty placeholder keeps astrProgramListSong aligned by index with arrProgramList
			// even when a program fails.
			Constants.astrProgramListSong.add(songs == null ? new String[0][] : songs);
			if (songs == null) {
				// When program 2 fails, the entry is "2,<ListItemType>,<ProgramId>", which gives
				// the index to refill later.
				Constants.arrDirtyProgramList.add(i + "," + program[0] + "," + program[1]);
			}
		}
		if (!Constants.arrDirtyProgramList.isEmpty()) {
			AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// The first alarm fires one minute from now and then every minute; an RTC alarm does
			// not wake a sleeping device.
			manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000, 60000,
					MainActivity.reloadIntent(this));
		}
	}

	/** Fills Constants.VideoData and the program list from AllData. */
	public boolean getDataFromJson(JSONObject data) {
		try {
			JSONArray programs = data.getJSONArray("Programs");
			Constants.arrProgramList.clear();
			// A record without one of the fields throws; the programs before it stay in the list
			// and the method returns false.
			for (int i = 0; i < programs.length(); i++) {
				JSONObject program = programs.getJSONObject(i);
				Constants.arrProgramList.add(new String[] { program.getString("ListItemType"),
						program.getString("ProgramId") });
			}
			ReemParser parser = new ReemParser();
			// A missing Videos array also makes the method return false, after the program list is
			// already filled.
			Constants.VideoData = parser.saveSongs(parser.parseRecords(data.getJSONArray("Videos").toString()),
					"video", null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

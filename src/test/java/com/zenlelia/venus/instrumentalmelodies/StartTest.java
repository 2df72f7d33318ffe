/*
 * Tests app start. Online, the gateway data is cached in the MY_SHARED_PREF preferences and parsed
 * into the video rows, the program song lists and the song list view. Offline, a second start
 * rebuilds the video rows from that cache. It leaves the program lists empty and dirty, and
 * schedules a RELOAD alarm.
 */
package com.zenlelia.venus.instrumentalmelodies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;

public class StartTest extends AppTest {

	@Test
	public void startLoadsAllDataAndShowsTheSongs() throws Exception {
		MainActivity main = startApp();

		SharedPreferences pref = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		// AllData holds the raw gateway JSON and is checked only for its Programs key.
		// WallpaperData is a JSON array of two wallpapers.
		assertTrue(pref.getString("AllData", "").contains("\"Programs\""));
		assertEquals(2, new JSONArray(pref.getString("WallpaperData", "")).length());
		assertEquals("Sitar Rain", Constants.VideoData[1][Constants.SONG_TITILE]);
		assertEquals(2, Constants.astrProgramListSong.size());
		assertEquals("Temple Bells", Constants.astrProgramListSong.get(0)[1][Constants.SONG_TITILE]);
		assertEquals("Night Flute", Constants.astrProgramListSong.get(1)[0][Constants.SONG_TITILE]);
		assertTrue(Constants.arrDirtyProgramList.isEmpty());
		// Five rows: the three tracks of list 0 and the two of list 1.
		assertEquals(5, ((ListView) main.findViewById(R.id.songList)).getAdapter().getCount());
	}

	@Test
	public void offlineStartUsesTheCachedDataAndSetsTheReloadAlarm() throws Exception {
		startApp();
		// The first start fills the cache. Going offline and nulling VideoData forces the second
		// start to rebuild the rows from that cache.
		goOffline();
		Constants.VideoData = null;

		MainActivity main = startApp();

		assertEquals(3, Constants.VideoData.length);
		assertEquals(2, Constants.astrProgramListSong.size());
		// Program list songs do not come back offline. Both lists stay empty and dirty, and the
		// list view has no rows.
		assertEquals(0, Constants.astrProgramListSong.get(0).length);
		assertEquals(Arrays.asList("0,album,11", "1,playlist,12"), Constants.arrDirtyProgramList);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm's PendingIntent must wrap an intent with the RELOAD action, the broadcast that
		// refills dirty lists.
		assertEquals(Constants.RELOAD,
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
		assertEquals(0, ((ListView) main.findViewById(R.id.songList)).getAdapter().getCount());
	}
}

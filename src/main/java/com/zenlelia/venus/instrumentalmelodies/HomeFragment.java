/*
 * Lists the songs of every loaded program as one list, taken from Constants.astrProgramListSong. A
 * tap plays that whole list starting at the tapped song, so next and previous walk through all
 * programs. A long press opens the caller-tune choice for one song. The play-all button starts at
 * the first song, and download-all queues every song for DownloadServices8.
 */
package com.zenlelia.venus.instrumentalmelodies;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelia.venus.instrumentalmelodies.services.DownloadServices8;
import com.zenlelia.venus.instrumentalmelodies.util.CrbtListViewAdapter;
import com.zenlelia.venus.instrumentalmelodies.util.VideoListAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The songs of all programs: a tap plays one, a long press offers it as caller tune.
 */
public class HomeFragment extends Fragment {
	public View album_btnPlayAll;
	private String[][] astrSongs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		// The programs are joined in load order, so list positions match astrSongs indices and can
		// be passed straight to playSong.
		ArrayList<String[]> arrSongs = new ArrayList<String[]>();
		for (String[][] songs : Constants.astrProgramListSong) {
			Collections.addAll(arrSongs, songs);
		}
		astrSongs = arrSongs.toArray(new String[0][]);
		ListView lv = (ListView) v.findViewById(R.id.songList);
		lv.setAdapter(new VideoListAdapter(getActivity(), astrSongs, "song", 0));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The joined list becomes the playlist, so next and previous continue past the end
				// of a program into the next one.
				GenericOnTouchListner.playSong(astrSongs, position);
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				String[] astrOperators = { "Airtel", "Vodafone", "Idea", "Aircel" };
				new AlertDialog.Builder(getActivity()).setTitle("Set as caller tune")
						.setAdapter(new CrbtListViewAdapter(getActivity(), R.layout.crbt_list_item, astrOperators,
								astrSongs[position]), null).show();
				return true;
			}
		});
		album_btnPlayAll = v.findViewById(R.id.album_btnPlayAll);
		album_btnPlayAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PlayAll(view);
			}
		});
		v.findViewById(R.id.btnDownloadAll).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				downloadSong();
			}
		});
		return v;
	}

	public void PlayAll(View v) {
		// When no songs loaded, nothing happens and the drawer stays closed.
		if (astrSongs.length > 0) {
			GenericOnTouchListner.playSong(astrSongs, 0);
			MainActivity.mainPlayerDrawer.open();
		}
	}

	/** Queues the listed songs for DownloadServices8. */
	public void downloadSong() {
		// The lock matches DownloadServices8.nextSong, so songs can be appended while a download
		// thread is taking them.
		synchronized (Constants.arrDownloadQueue) {
			Collections.addAll(Constants.arrDownloadQueue, astrSongs);
		}
		Intent intent = new Intent(getActivity(), DownloadServices8.class);
		// The service starts its download loop only when it sees this extra with exactly this
		// value.
		intent.putExtra("downloadNextSong", "downloadNext");
		getActivity().startService(intent);
	}

	/** Puts every row of lv back to its unselected look. */
	public static void setViewTransparent(ListView lv) {
		// Only the rows currently on screen are child views, so rows scrolled out of sight are not
		// changed here.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			row.findViewById(R.id.mainLayout).setBackgroundResource(0);
			((TextView) row.findViewById(R.id.txtPrimary_SongTitle)).setTextColor(Color.LTGRAY);
			TextView artist = (TextView) row.findViewById(R.id.txtSecondary_SongArtist);
			artist.setTextColor(Color.GRAY);
			artist.setTypeface(Typeface.DEFAULT);
		}
	}
}

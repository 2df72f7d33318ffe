/*
 * Adapts an array of string rows to list items, one row per position. It inflates video_list_item
 * only when no view is recycled, then fills the row's two text fields from its title and artist
 * columns.
 */
package com.zenlelia.venus.instrumentalmelodies.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlelia.venus.instrumentalmelodies.Constants;
import com.zenlelia.venus.instrumentalmelodies.R;

/**
 * Rows of song or video data (Constants' row indices): title and artist.
 */
public class VideoListAdapter extends ArrayAdapter<String[]> {
	public VideoListAdapter(Context context, String[][] data, String type, int iMode) {
		super(context, R.layout.video_list_item, data);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A recycled row view keeps its old texts, so both fields are overwritten on every call,
		// whether or not the view was just inflated.
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.video_list_item, parent, false);
		}
		String[] row = getItem(position);
		((TextView) v.findViewById(R.id.txtPrimary_SongTitle)).setText(row[Constants.SONG_TITILE]);
		((TextView) v.findViewById(R.id.txtSecondary_SongArtist)).setText(row[Constants.SONG_ARTIST]);
		return v;
	}
}

/*
 * Shows the cached wallpaper list in a vertical RecyclerView under a custom window title. onCreate
 * sets up the title bar, reacts to network state, configures the list and calls getData. getData
 * parses the "WallpaperData" preference into a JSONArray for WallpaperAdapter. Back and the home
 * action both return to SplashActivity and finish this activity.
 */
package com.zenlelia.venus.instrumentalmelodies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelia.venus.instrumentalmelodies.util.UnCaughtException;
import com.zenlelia.venus.instrumentalmelodies.util.Utilities;

import org.json.JSONArray;
import org.json.JSONException;

public class WallpaperActivity extends Activity {
	RecyclerView recyclerlist;
	/**
	 * Stays null when nothing is cached; the adapter then reports zero items.
	 */
	JSONArray songArray;
	Context context;
	private Parcelable recyclerViewState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title requires requesting the feature before setContentView and setting its
		// layout after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main2);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.action_bar_title);

		recyclerlist = (RecyclerView) findViewById(R.id.recyclerList);
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		TextView customTitleText = (TextView) findViewById(R.id.title);
		ImageView customHomeImage = (ImageView) findViewById(R.id.homeicon);
		ImageView customOptionImage = (ImageView) findViewById(R.id.options_btn);
		// GONE removes the options button and its space from the title bar.
		customOptionImage.setVisibility(View.GONE);
		customTitleText.setText(Constants.appName);

		customHomeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View adView = findViewById(R.id.album_details_adView);
		context = this;
		new CommonMethods();

		// Offline, a toast warns that downloads may fail. Online, the ad view is hidden.
		if (!Utilities.isNetworkAvailable(context)) {
			Toast.makeText(
					context,
					"Network is not available. Showing thumbnail. You may not be able to download this file.",
					Toast.LENGTH_LONG).show();

		} else {
			adView.setVisibility(View.GONE);
		}

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		recyclerlist.setLayoutManager(layoutManager);
		recyclerlist.setItemAnimator(new DefaultItemAnimator());

		recyclerViewState = recyclerlist.getLayoutManager()
				.onSaveInstanceState();
		recyclerlist.getLayoutManager()
				.onRestoreInstanceState(recyclerViewState);

		recyclerlist.setSelected(true);

		getData();
	}

	/**
	 * Reads the cached JSON and binds a new WallpaperAdapter to the list.
	 */
	private void getData() {
		SharedPreferences pref = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
		String data = pref.getString("WallpaperData", null);

		try {
			// A null or empty string leaves songArray null; the adapter is still set and shows
			// zero rows.
			if (data != null && !data.equalsIgnoreCase(""))
				songArray = new JSONArray(data);
			
			WallpaperAdapter wallpaperAdapter = new WallpaperAdapter(context, songArray);
			recyclerlist.setAdapter(wallpaperAdapter);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home action goes to SplashActivity and finishes; the item still passes to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			Intent it = new Intent(this, SplashActivity.class);
			startActivity(it);
			this.finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Finishes through the default back handling, then opens SplashActivity.
		super.onBackPressed();
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
		this.finish();
	}
}

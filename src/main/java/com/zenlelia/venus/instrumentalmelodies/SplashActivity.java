/*
 * The launcher screen: it starts an apk download when its intent asks for an upgrade, then hands
 * over to MainSplash with all of its extras.
 */
package com.zenlelia.venus.instrumentalmelodies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: hands its extras on to MainSplash, and runs an upgrade that a notification asked for.
 */
public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainSplash.class);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		// Any non-null value of "upgrade" starts the download; the download is only enqueued, and
		// the screen moves on at once.
		if (getIntent().getStringExtra("upgrade") != null) {
			CommonMethods.UpdateApp(Constants.strBaseUrl + Constants.apkName, this);
		}
		startActivity(intent);
		finish();
	}
}

/*
 * Tests the caller-tune choice. A long press on a song in MainActivity's list opens an alert
 * listing four operators. Clicking one row's button then places a call, shows a toast, or raises
 * the offline or no-network alert. longPressSong must run before choose, because choose uses the
 * operators adapter it stores.
 */
package com.zenlelia.venus.instrumentalmelodies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenlelia.venus.instrumentalmelodies.util.CrbtListViewAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CrbtTest extends AppTest {
	MainActivity main;
	ListAdapter operators;

	void longPressSong(int iSong) throws Exception {
		main = startApp();
		ListView songs = (ListView) main.findViewById(R.id.songList);
		// The long-click listener is called directly with the visible child at that index, passing
		// the index as both position and id.
		songs.getOnItemLongClickListener().onItemLongClick(songs, songs.getChildAt(iSong), iSong, iSong);
		// The latest alert dialog is the operator chooser that the long press opened.
		operators = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
	}

	void choose(int iOperator) {
		// getView is called with no recycled view and no parent. The click goes to the button
		// inside the row, not to the row itself.
		operators.getView(iOperator, null, null).findViewById(R.id.crbt_list_item_pb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void choosingAnOperatorCallsItsCodeWithTheTracksNumber() throws Exception {
		longPressSong(0);
		assertEquals(4, operators.getCount());
		assertEquals(CrbtListViewAdapter.class, operators.getClass());

		choose(2);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:567894455667", call.getDataString());
	}

	@Test
	public void aOneCharacterNumberMeansNoCallerTune() throws Exception {
		longPressSong(0);
		choose(0);
		// Discards the call started by operator 0, so the assertNull below sees only what operator
		// 1 started.
		shadowOf(main).getNextStartedActivity();
		choose(1);
		assertEquals("Sorry...This song is not for CallBack Tune.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aGatewayFailureOpensTheOfflineAlertAndNoNetworkTheNetworkAlert() throws Exception {
		longPressSong(1);
		// Repointed after the dialog is open, so only the request made by choose reaches the
		// failing address.
		Constants.strGatewayUrl = "http://127.0.0.1:9/";
		choose(1);
		assertEquals("Offline", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// With the network off, the same choice yields the No network alert and starts no call.
		goOffline();
		choose(1);
		assertEquals("No network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}

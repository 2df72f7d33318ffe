/*
 * Receives the app's own broadcasts (notification taps, player controls, service restarts, reload
 * and error signals) along with boot, outgoing-call, screen and music-command broadcasts, and
 * turns each action into a call on the static state of MainActivity, GenericOnTouchListner,
 * Constants and CommonMethods. When the main activity has no context or has exited, notification
 * and upgrade actions relaunch the app through a splash activity with their extras and stop there.
 * Otherwise the action is matched against a chain of mostly independent checks, so the order of
 * the blocks decides what runs. Network fetches run on new threads and hand results back through
 * Handlers created on the receiving thread, and per-instance timestamps limit when error alerts
 * appear.
 */
package com.zenlelia.venus.instrumentalmelodies.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.zenlelia.venus.instrumentalmelodies.CommonMethods;
import com.zenlelia.venus.instrumentalmelodies.Constants;
import com.zenlelia.venus.instrumentalmelodies.GenericOnTouchListner;
import com.zenlelia.venus.instrumentalmelodies.MainActivity;
import com.zenlelia.venus.instrumentalmelodies.SplashActivity;
import com.zenlelia.venus.instrumentalmelodies.reemparser.ReemParser;
import com.zenlelia.venus.instrumentalmelodies.services.DownloadServices8;
import com.zenlelia.venus.instrumentalmelodies.services.NotifyService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AudioPlayerBroadcastReceiver extends BroadcastReceiver {
    private String[][] data;
    /**
     * Copy of the context passed to onReceive, kept in a field so the worker threads, the reload
     * Handler and the alarm code can reach it.
     */
    private Context cContext;
    /**
     * Dirty program entry the RELOAD loop is currently visiting; each thread gets its own final
     * copy because this field changes on the next iteration.
     */
    private String strItem;
    /**
     * Millisecond timestamps for the error-alert gate; lLastTime stays 0 until the first alert
     * pass on this instance, which the zero check near the end relies on.
     */
    private long lCurrentTime = 0;
    private long lLastTime = 0;

    /**
     * Actions are compared case-insensitively, and most checks are separate ifs rather than an
     * else chain. Apart from the returns in the relaunch branch and the lounge block, every
     * matching block runs and control falls through to the end.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        cContext = context;
        Log.e("I m in Action", intent.getAction());
        Log.e("I m in App Exited", MainActivity.appExited ? "true" : "false");

        // A null action skips all handling; only the log lines run.
        if (action != null) {
            Log.e("In play song", "In play song" + action);
            Log.e("In play song", "In play song" + intent.getExtras());

            // A RELOAD with no dirty program entries left has nothing to refresh, so the alarm is
            // cancelled through MainActivity instead; a RELOAD with entries reaches the reload
            // loop further down.
            if (Constants.arrDirtyProgramList.size() == 0 && action.equalsIgnoreCase(Constants.RELOAD)) {
                MainActivity.cancelAlarm();
            } else {
                // The app counts as not running when either context is null or
                // MainActivity.appExited is true. In that case the four notification and upgrade
                // actions restart it rather than acting on player state. Any other action falls
                // through to the checks below.
                if (MainActivity.cContext == null ||cContext == null
                        || (MainActivity.cContext != null && MainActivity.appExited == true)) {
                    Log.e("I m in null context", "I m in null context ok");
                    if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.ACTION_PLAY_NOTIFICATION")) {
                        Log.e("I m in play noti", "I m in play noti ok");
                        Bundle b = intent.getExtras();
                        Intent i = new Intent();
                        i.setClassName("com.zenlelia.venus.instrumentalmelodies",
                                "com.zenlelia.venus.instrumentalmelodies.MainSplash");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // getExtras() is read without a null check, so this action expects a
                        // bundle that holds noti_songDetails.
                        i.putExtra("noti_songDetails", b.getStringArray("noti_songDetails"));
                        i.putExtra("fromNotification", "1");
                        cContext.startActivity(i);
                        return;
                    } else if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.ACTION_OPEN_ALBUM")) {
                        Bundle b = intent.getExtras();
                        Log.e("com.zenlelia.venus.instrumentalmelodies", "I m in display album noti ok");
                        Intent i = new Intent();
                        i.setClassName("com.zenlelia.venus.instrumentalmelodies",
                                "com.zenlelia.venus.instrumentalmelodies.SplashActivity");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Expects a bundle carrying noti_item_id; the id is forwarded with
                        // fromAlbumNotification set.
                        i.putExtra("noti_item_id", b.getString("noti_item_id"));
                        i.putExtra("fromAlbumNotification", "1");
                        cContext.startActivity(i);
                        return;
                    } else if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.ACTION_UPGRADE")) {
                        Intent i = new Intent(cContext, SplashActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("upgrade", "upgrade");
                        cContext.startActivity(i);
                        return;
                    } else if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.ACTION_PLAY_SONGINFONOTI")) {
                        Log.e("In play song", "In play song");
                        String strFrom = intent.getStringExtra("from");

                        String strSongUrl = intent.getStringExtra("song_url");
                        Log.e("In play song","Song url " + strSongUrl + " From " + strFrom);

                        // A missing URL is sent as an empty string, so the relaunched activity
                        // always receives a non-null song_url extra.
                        if (strSongUrl == null) {
                            strSongUrl = "";
                        }

                        // Only intents from the song-info notification relaunch; any other source
                        // ends the broadcast without starting anything.
                        if (strFrom != null && strFrom.equalsIgnoreCase("songInfoNotification")) {
                            Intent i = new Intent(cContext, SplashActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("from1", strFrom);
                            i.putExtra("song_url", strSongUrl);
                            cContext.startActivity(i);
                        }
                        return;
                    }
                }

                // Commands sent by the stock music app
                if (!context.getApplicationInfo().packageName
                        .equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies")) {
                    if (action.equalsIgnoreCase("com.android.music.musicservicecommand")) {
                        String strCommand = intent.getStringExtra("command");
                        if (strCommand != null) {
                            if (strCommand.equalsIgnoreCase("pause")) {
                                MainActivity.firePuaseButtonTouch();
                            }
                            if (strCommand.equalsIgnoreCase("play")) {
                                MainActivity.firePlayButtonTouch(Constants.strCurrentSong_URL);
                            }
                        }
                    }
                }

                // After boot only NotifyService is started; no player state is touched.
                if (action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
                    System.out.println("You are in boot completed");
                    Log.e("In boot completed", "In boot completed");
                    Intent serviceLauncher = new Intent(context, NotifyService.class);
                    context.startService(serviceLauncher);
                }

                if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.START_DOWNLOAD_SERVICE")) {
                    Log.e("Download Service", "Download Service");

                    // The service start is issued from a new thread, with the extra
                    // downloadNextSong set to downloadNext.
                    new Thread(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(cContext, DownloadServices8.class);
                            intent.putExtra("downloadNextSong", "downloadNext");
                            cContext.startService(intent);
                        }
                    }).start();

                    // On devices reporting manufacturer xiaomi, a one-shot RTC alarm is armed for
                    // 1000 * 100 = 100,000 ms (100 s) later. It sends this same action back to
                    // this receiver, so each delivery schedules the next and the service is
                    // restarted about every 100 seconds. FLAG_CANCEL_CURRENT replaces any earlier
                    // pending intent with the same action and request code 0.
                    if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                        AlarmManager service = (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);
                        Intent i = new Intent(cContext, AudioPlayerBroadcastReceiver.class);
                        i.setAction("com.zenlelia.venus.instrumentalmelodies.START_DOWNLOAD_SERVICE");
                        PendingIntent pending = PendingIntent.getBroadcast(cContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
                        service.set(AlarmManager.RTC, System.currentTimeMillis() + (1000 * 100), pending);
                    }
                }

                if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.START_NOTIFY_SERVICE")) {
                    Log.e("Notify Service", "Notify Service");

                    new Thread(new Runnable() {
                        public void run() {
                            Intent intent2 = new Intent(cContext, NotifyService.class);
                            cContext.startService(intent2);
                        }
                    }).start();

                    // Same 100-second self-rescheduling as the download action. The two alarms do
                    // not replace each other because their intents differ in action, which
                    // PendingIntent matching takes into account.
                    if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                        AlarmManager service = (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);
                        Intent i = new Intent(cContext, AudioPlayerBroadcastReceiver.class);
                        i.setAction("com.zenlelia.venus.instrumentalmelodies.START_NOTIFY_SERVICE");
                        PendingIntent pending = PendingIntent.getBroadcast(cContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
                        service.set(AlarmManager.RTC, System.currentTimeMillis() + (1000 * 100), pending);
                    }
                }

                // Closing requires the notification helper to exist. Playback is paused before the
                // notification is cleared, and Constants.bIsSongNoti is set false to match.
                if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.CLOSENOTI")
                        && MainActivity.mNotificationHelper != null) {
                    MainActivity.firePuaseButtonTouch();
                    MainActivity.mNotificationHelper.clearNotification();
                    Constants.bIsSongNoti = false;
                }

                // Playback pauses for an outgoing call only when a player exists and is playing; a
                // stopped player is left alone.
                if (action.equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL")) {
                    if (GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying()) {
                        MainActivity.firePuaseButtonTouch();
                    }
                }

                // A tap on a download notification resolves the song URL to its detail row through
                // CommonMethods.getSongDetails and plays it, but only while MainActivity has a
                // context.
                if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.ACTION_PLAY")) {
                    String strFrom = intent.getStringExtra("from");
                    if (strFrom != null && strFrom.equalsIgnoreCase("downloadNotification")) {
                        String strUrl = intent.getStringExtra("song_url");
                        String strTitle = intent.getStringExtra("song_title");
                        String data[] = CommonMethods.getSongDetails(strUrl, context);

                        if (MainActivity.cContext != null) {
                            MainActivity.PlaySong(data);
                        }
                    }
                }

                // ACTION_PLAY_SONGINFONOTI is the only action kept out of the else branch, so it
                // skips the lounge, control, reload, alert and clear blocks below. It brings
                // MainActivity to the front and opens the player drawer only when a media player
                // already exists.
                if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.ACTION_PLAY_SONGINFONOTI")) {
                    String strFrom = intent.getStringExtra("from");
                    if (strFrom != null && strFrom.equalsIgnoreCase("songInfoNotification")) {
                        String strUrl = intent.getStringExtra("song_url");
                        String strTitle = intent.getStringExtra("song_title");
                        if (GenericOnTouchListner.mediaPlayer != null) {
                            Intent int1 = new Intent(MainActivity.cContext, MainActivity.class);
                            MainActivity.cContext.startActivity(int1);
                            MainActivity.mainPlayerDrawer.open();
                        }
                    }
                } else {

                    // Lounge play fetches a track by its grid id: the gateway URL ends in
                    // GETTRACKWITHGRID&m::p3= followed by the grid, and the records go through
                    // saveSongs with "banner". A missing grid extra returns before any thread
                    // starts.
                    if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.ACTION_LOUNGE_PLAY_SONG")) {
                        final ReemParser parser = new ReemParser();

                        if (intent == null || intent.getStringExtra("grid") == null) return;
                        final String strGrid = intent.getStringExtra("grid");
                        final Handler handler = new Handler();
                        // The gateway is asked off the main thread; the song plays on it.
                        new Thread(new Runnable() {
                            public void run() {
                                ArrayList<String[][]> arrItemRecord = parser.getPlainRecord(Constants.strGatewayUrl + "GETTRACKWITHGRID&m::p3=" + strGrid, context);
                                final String[][] strSongDetails = parser.saveSongs(arrItemRecord, "banner", context);
                                handler.post(new Runnable() {
                                    public void run() {
                                        // A null result from saveSongs plays nothing; otherwise
                                        // only row 0 is played, even if several tracks came back.
                                        if (strSongDetails != null) {
                                            MainActivity.PlaySong(strSongDetails[0]);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }

                    // With the app running, a notification tap plays the carried details directly
                    // and opens the drawer; a missing bundle or array does nothing.
                    if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.ACTION_PLAY_NOTIFICATION")) {
                        Bundle b = intent.getExtras();
                        if (b != null) {
                            String[] arrSongDetails = b.getStringArray("noti_songDetails");
                            String title = intent.getStringExtra("noti_songTitle");
                            if (arrSongDetails != null) {
                                MainActivity.PlaySong(arrSongDetails);
                                MainActivity.mainPlayerDrawer.open();
                            }
                        }
                    }

                    if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.ACTION_OPEN_ALBUM")
                            && intent.getStringExtra("noti_item_id") != null) {
                    }

                    if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.ACTION_UPGRADE")) {
                        CommonMethods.UpdateApp(Constants.strBaseUrl + Constants.apkName, MainActivity.cContext);
                    }

                    if (action.equalsIgnoreCase("android.intent.action.SCREEN_OFF")) {
                        System.out.println("PHONE LOCK");
                    }

                    if (action.equalsIgnoreCase("android.intent.action.SCREEN_ON")) {
                        System.out.println("PHONE UNLOCK");
                    }

                    // Previous, pause and next act only when MainActivity.youTubeView exists and
                    // is not visible, so these audio controls are ignored while the video view
                    // shows. Each then rebuilds the song info notification so its buttons follow
                    // the new state.
                    if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.PREVIOUS")
                            && MainActivity.youTubeView != null
                            && MainActivity.youTubeView.getVisibility() != View.VISIBLE) {
                        GenericOnTouchListner.playPreviousSong(GenericOnTouchListner.view);
                        CommonMethods.createSongInfoNotification();
                    }

                    // Pause toggles: a playing player is paused, and a paused one is resumed
                    // through the play button handler. Nothing happens when there is no player.
                    if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.PAUSE") && GenericOnTouchListner.mediaPlayer != null) {

                        if (GenericOnTouchListner.mediaPlayer.isPlaying() && MainActivity.youTubeView != null
                                && MainActivity.youTubeView.getVisibility() != View.VISIBLE) {
                            GenericOnTouchListner.mediaPlayer.pause();
                            CommonMethods.createSongInfoNotification();
                        } else if (!GenericOnTouchListner.mediaPlayer.isPlaying() && MainActivity.youTubeView != null
                                && MainActivity.youTubeView.getVisibility() != View.VISIBLE) {
                            GenericOnTouchListner.playButtonClick(MainActivity.playButton);
                            CommonMethods.createSongInfoNotification();
                        }
                    }

                    if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.NEXT")) {

                        if (MainActivity.youTubeView != null && MainActivity.youTubeView.getVisibility() != View.VISIBLE) {
                            GenericOnTouchListner.playNextSong(1);
                            CommonMethods.createSongInfoNotification();
                        }
                    }

                    // Each dirty entry is a comma string "index,type,programId". For "3,album,42",
                    // a thread fetches list items for type album and program 42. The result later
                    // replaces slot 3 of Constants.astrProgramListSong, and the entry then leaves
                    // the dirty list.
                    if (action.equalsIgnoreCase(Constants.RELOAD)) {

                        // This Handler binds to the looper of the thread running onReceive, so
                        // handleMessage runs there and only after onReceive returns. List updates
                        // therefore never happen on the fetch threads or during the iteration
                        // below.
                        final Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // arg1 set to 1 marks a fetch result. A null list, or no network
                                // at delivery time, leaves the entry dirty so a later RELOAD
                                // fetches it again.
                                if (msg.arg1 == 1 && msg.obj != null) {
                                    if (Utilities.isNetworkAvailable(cContext)) {
                                        // The index comes from the entry text, so it is checked
                                        // against the list size. An out-of-range index skips the
                                        // update but still removes the entry.
                                        if (Constants.astrProgramListSong.size() > msg.arg2) {
                                            Constants.astrProgramListSong.set(msg.arg2, (String[][]) msg.obj);
                                        }
                                        // The entry is found by its full text; indexOf returns the
                                        // first match, so duplicate entries are removed one per
                                        // result.
                                        int iIndex = Constants.arrDirtyProgramList.indexOf(msg.getData().getString("item"));
                                        if (iIndex != -1 && iIndex < Constants.arrDirtyProgramList.size()) {
                                            Constants.arrDirtyProgramList.remove(iIndex);
                                        }
                                    }
                                }
                            }
                        };
                        Iterator<String> dfIter = Constants.arrDirtyProgramList.iterator();
                        while (dfIter.hasNext()) {
                            strItem = dfIter.next();
                            final String strDirtyItem = strItem;
                            // Entries need at least three comma-separated parts; fewer throw here
                            // on the receiving thread and stop the loop.
                            final String[] arr = strItem.split(",");
                            final String strListItemType = arr[1];
                            final String strProgramid = arr[2];
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-numeric index fails here on the worker thread, so no
                                    // message is sent and the entry stays dirty.
                                    int iCurrent = Integer.parseInt(arr[0]);
                                    ReemParser parser = new ReemParser();
                                    String[][] listItem = parser.getListItems(strListItemType, strProgramid, cContext);
                                    Message message = new Message();
                                    message.obj = listItem;
                                    message.arg1 = 1;
                                    message.arg2 = iCurrent;
                                    message.getData().putString("item", strDirtyItem);
                                    handler.sendMessage(message);
                                }
                            }).start();
                        }
                    }

                    // The 5000 ms gate uses this instance's timestamps. On the first pass
                    // lLastTime is 0, so an error alert may show and lLastTime is set. A broadcast
                    // 3 s later fails the gate and skips the whole block, including CLEARNOTI. One
                    // 10 s later passes the gate but not the zero check, so no further alerts come
                    // from this instance.
                    lCurrentTime = (new Date()).getTime();
                    if (lCurrentTime - lLastTime > 5000) {
                        if (lLastTime == 0) {

                            if (action.equalsIgnoreCase(Constants.ERR_TIMEOUT)) {
                                // Each alert is skipped while Constants.ERR_MSG_SHOWN is true.
                                if (!Constants.ERR_MSG_SHOWN) {
                                    CommonMethods.openConnetionTimeoutAlert(context);
                                }
                            }
                            if (action.equalsIgnoreCase(Constants.ERR_SERVER)) {
                                if (!Constants.ERR_MSG_SHOWN && context != null) {
                                    CommonMethods.openInternalServerAlert(context);
                                }
                            }

                            if (action.equalsIgnoreCase(Constants.ERR_NETWORK)) {
                                if (!Constants.ERR_MSG_SHOWN) {
                                    CommonMethods.openNetworkAlert(context);
                                }
                            }

                            // Set only inside the zero check, so lLastTime records the first pass
                            // and is not refreshed afterwards.
                            lLastTime = (new Date()).getTime();
                        }

                        if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.REG_CONNECTIVITY")) {
                            String strFrom = intent.getStringExtra("from");
                        }

                        // Clearing happens only while MainActivity has no context. The intent is
                        // rebuilt with the same class, action and request code 0, so the
                        // PendingIntent matches any alarm set with that intent and the alarm is
                        // cancelled. The notification with id 1000000 is then removed.
                        if (action.equalsIgnoreCase("com.zenlelia.venus.instrumentalmelodies.CLEARNOTI")) {
                            if (MainActivity.cContext == null) {
                                AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                Intent i = new Intent(context, AudioPlayerBroadcastReceiver.class);
                                i.setAction("com.zenlelia.venus.instrumentalmelodies.CLEARNOTI");
                                PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
                                service.cancel(pending);
                                Log.e("Cancelled now", "Cancelled the alarm");

                                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                manager.cancel(1000000);
                            }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Holds the app's settings and the shared state that all the screens and services read and write
 * directly. Loading fills the program and song lists, playback sets the current song, and the
 * download queue is passed from HomeFragment to DownloadServices8. Nothing here is thread-safe
 * except the download queue, which its users lock.
 */
package com.zenlelia.venus.instrumentalmelodies;

import java.util.ArrayList;

public class Constants {
	// Setting: the content server; every URL below derives from it.
	public static String strServerUrl = "http://127.0.0.1:8080/";
	/**
	 * Every gateway request is this prefix followed by a request id, for example "GETALLDATA".
	 */
	public static String strGatewayUrl = strServerUrl + "Gateway/GatewayServlet?RS=BRVenus&RId=";
	public static String strBaseUrl = strServerUrl + "apk/";
	public static String strBaseUrl1 = strServerUrl + "wallpaper/";
	public static String wallpaperUrl = strServerUrl + "wallpaper/thumbnail/";
	/**
	 * Milliseconds; ReemParser uses this for both the connect timeout and the read timeout.
	 */
	public static int iTimeout = 15000;

	public static String appName = "Instrumental Melodies";
	public static String apkName = "InstrumentalMelodies.apk";
	// The YouTube API key of the release build goes here.
	public static String YT_KEY = "";

	// Indices in a song row (String[]).
	public static final int TRACK_ID = 0, SONG_TITILE = 1, SONG_ARTIST = 2, SONG_URL = 3, YOUTTUBE_URI = 4;

	/**
	 * The video rows parsed from AllData by MainSplash.getDataFromJson, in the song-row layout;
	 * null when there are no videos.
	 */
	public static String[][] VideoData;
	// {ListItemType, ProgramId} of each program, and each program's songs in the same order.
	public static ArrayList<String[]> arrProgramList = new ArrayList<String[]>();
	public static ArrayList<String[][]> astrProgramListSong = new ArrayList<String[][]>();
	// "index,ListItemType,ProgramId" of each program whose songs failed to load.
	public static ArrayList<String> arrDirtyProgramList = new ArrayList<String>();
	/**
	 * Song rows waiting for download, taken from index 0; always lock on the list itself.
	 */
	public static ArrayList<String[]> arrDownloadQueue = new ArrayList<String[]>();

	/**
	 * Set by GenericOnTouchListner.playSong before each song starts.
	 */
	public static String strCurrentSong_URL, strCurrentSong_Name, strCurrentSongYoutube_URL, DownloadTitle;
	/**
	 * ERR_MSG_SHOWN is set while an error alert is showing, and bIsSongNoti once the song
	 * notification is posted.
	 */
	public static boolean bVideoButton, bSongButton, bIsSongNoti, ERR_MSG_SHOWN;

	public static final String RELOAD = "com.zenlelia.venus.instrumentalmelodies.RELOAD";
	/**
	 * The ERR_ actions are broadcast by ReemParser.getResponse and caught by MainActivity's error
	 * receiver.
	 */
	public static final String ERR_TIMEOUT = "com.zenlelia.venus.instrumentalmelodies.ERR_TIMEOUT";
	public static final String ERR_SERVER = "com.zenlelia.venus.instrumentalmelodies.ERR_SERVER";
	public static final String ERR_NETWORK = "com.zenlelia.venus.instrumentalmelodies.ERR_NETWORK";
}

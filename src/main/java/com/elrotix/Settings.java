/*
 * Holds the app's persisted state (the current show and episode, the playback position and the
 * user preferences) as public fields mirrored to a private SharedPreferences file. The constructor
 * fills every field through read; callers change fields directly and call write to save them all
 * at once. read and write use the same key for each field, so a new field needs a matching get in
 * read and put in write.
 */
package com.elrotix;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

	// Show Info;
	public String showFolder = "";
	public String showInfoUrl = "";
	public String showTitle = "";
	public String showXmlFilename = "";

	// Episode info;
	public String episodeTitle = "";
	public String episodeUrl = "";
	public String episodeAirDate = "";
	public int episodePosition = 0;
	public int episodeDuration = 0;

	// Current episodes;
	public String currentEpisodes = "";

	// Misc User Settings
	public int xmlZipSize = 0;
	public long lastUpdateCheck = 0;
	public String screenOrientation = "";
	public String backgroundImage = "";
	public int backgroundBrightness = 20;
	/**
	 * The constructor's read overwrites this; when nothing is saved, read's default is false.
	 */
	public boolean continuousPlay = true;
	/**
	 * Last tab of the picker activity, 0 to 2.
	 */
	public int selectTabIndex = 0;
	public boolean isPortrait = true;
	public boolean okToVibrate = true;
	/**
	 * Becomes true once the user has opened an episode context menu; until then a hint toast is
	 * shown when a show is picked.
	 */
	public boolean longClickInform = false;
	public int maxEpisodeCount = 10;
	public boolean useNewAudioPlayer = false;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public Settings(Context context) {
		read(context);
	}

	/**
	 * getPreferences
	 * 
	 * @param context
	 * @return Preferences.
	 */
	private SharedPreferences getPreferences(Context context) {
		// One private preferences file holds all the keys; read and write must use the same name.
		return context.getSharedPreferences("otrPlayerPreferences",
				Context.MODE_PRIVATE);
	}

	/**
	 * read: read settings from Preferences.
	 * 
	 * @param context
	 */
	public void read(Context context) {
		SharedPreferences prefs = getPreferences(context);
		showFolder = prefs.getString("showFolder", "");
		showInfoUrl = prefs.getString("showInfoUrl", "");
		showTitle = prefs.getString("showTitle", "");
		showXmlFilename = prefs.getString("showXmlFilename", "");
		episodeTitle = prefs.getString("episodeTitle", "");
		episodeUrl = prefs.getString("episodeUrl", "");
		episodeAirDate = prefs.getString("episodeAirDate", "");
		episodePosition = prefs.getInt("episodePosition", 0);
		// When nothing is saved, this reads as 1,800,000 (30 × 60 × 1000) rather than the field's
		// initial 0.
		episodeDuration = prefs.getInt("episodeDuration", 30 * 60 * 1000);
		currentEpisodes = prefs.getString("currentEpisodes", "");
		xmlZipSize = prefs.getInt("xmlZipSize", 0);
		lastUpdateCheck = prefs.getLong("lastUpdateCheck", 0);
		screenOrientation = prefs.getString("screenOrientation", "");
		backgroundImage = prefs.getString("backgroundImage", "");
		backgroundBrightness = prefs.getInt("backgroundBrightness", 20);
		continuousPlay = prefs.getBoolean("continuousPlay", false);
		selectTabIndex = prefs.getInt("selectTabIndex", 0);
		// With no saved value, the device's default orientation decides.
		isPortrait = prefs.getBoolean("isPortrait",
				Utilities.isDefaultOrientationPortrait(context));
		okToVibrate = prefs.getBoolean("okToVibrate", true);
		longClickInform = prefs.getBoolean("longClickInform", false);
		maxEpisodeCount = prefs.getInt("maxEpisodeCount", 10);
		// The stored value is read first and then forced off when OtrAudioManager reports the new
		// player unavailable, so a saved true can read back as false.
		useNewAudioPlayer = prefs.getBoolean("useNewAudioPlayer", false);
		// Can't use the new audio player if it isn't available, even if
		// the setting is true;
		if (OtrAudioManager.isNewPlayerAvailable() == false)
			useNewAudioPlayer = false;
	}

	/**
	 * write: write settings to Preferences.
	 * 
	 * @param context
	 */
	public void write(Context context) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("showFolder", showFolder);
		editor.putString("showInfoUrl", showInfoUrl);
		editor.putString("showTitle", showTitle);
		editor.putString("showXmlFilename", showXmlFilename);

		editor.putString("episodeTitle", episodeTitle);
		editor.putString("episodeUrl", episodeUrl);
		editor.putString("episodeAirDate", episodeAirDate);
		editor.putInt("episodePosition", episodePosition);
		editor.putInt("episodeDuration", episodeDuration);

		editor.putString("currentEpisodes", currentEpisodes);
		editor.putInt("xmlZipSize", xmlZipSize);
		editor.putLong("lastUpdateCheck", lastUpdateCheck);
		editor.putString("screenOrientation", screenOrientation);
		editor.putString("backgroundImage", backgroundImage);
		editor.putInt("backgroundBrightness", backgroundBrightness);
		editor.putBoolean("continuousPlay", continuousPlay);
		editor.putInt("selectTabIndex", selectTabIndex);
		editor.putBoolean("isPortrait", isPortrait);
		editor.putBoolean("okToVibrate", okToVibrate);
		editor.putBoolean("longClickInform", longClickInform);
		editor.putInt("maxEpisodeCount", maxEpisodeCount);
		editor.putBoolean("useNewAudioPlayer", useNewAudioPlayer);
		// commit writes synchronously, and every field is saved together, so any field changed in
		// memory is persisted on the next write.
		editor.commit();
	}
}

package com.elrotix;

import android.os.Environment;

import java.io.File;

// SKELETON: to be written
public class AudioFile {
	// The stored episodes, as "Show-Episode.mp3"
	static final File MEDIA_FOLDER = new File(Environment.getExternalStorageDirectory(), "OldTimeRadio");

	public interface AudioPlayerListener {
		void startPlaying();
		void downloadFailed();
		void downloadUpdate(int percent);
	}
	public int percentDownloaded = 0;
	public String localFilePath;
	public AudioFile(String showTitle, String episodeTitle, AudioPlayerListener listener) { }
	public static void createMediaFolder() { }
	public static String[] getFileList() { return new String[0]; }
	public static File[] getFilesSortedByDate() { return new File[0]; }
	public boolean tryToPlay(String url) { return false; }
	public void stopDownloading() { }
}

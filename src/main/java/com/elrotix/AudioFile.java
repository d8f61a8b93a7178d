package com.elrotix;

import java.io.File;

// SKELETON: to be written
public class AudioFile {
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

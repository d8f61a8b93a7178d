package com.elrotix;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Comparator;

/**
 * An episode's audio file in the media folder, stored as "Show-Episode.mp3". When it is not
 * stored yet, it is downloaded on its own thread, and playing may start once the first part is
 * on disk.
 */
public class AudioFile {
	// The stored episodes, as "Show-Episode.mp3"
	static final File MEDIA_FOLDER = new File(Environment.getExternalStorageDirectory(), "OldTimeRadio");

	/**
	 * Called from the download thread, except startPlaying for a stored file, which is called
	 * from tryToPlay.
	 */
	public interface AudioPlayerListener {
		void startPlaying();
		void downloadFailed();
		void downloadUpdate(int percent);
	}

	public volatile int percentDownloaded = 0;
	public String localFilePath;
	private AudioPlayerListener listener;
	private volatile boolean keepDownloading = true;

	public AudioFile(String showTitle, String episodeTitle, AudioPlayerListener listener) {
		this.listener = listener;
		localFilePath = new File(MEDIA_FOLDER, showTitle + "-" + episodeTitle + ".mp3").getPath();
	}

	public static void createMediaFolder() {
		MEDIA_FOLDER.mkdirs();
	}

	/**
	 * The names of the files in the media folder.
	 */
	public static String[] getFileList() {
		String[] filenames = MEDIA_FOLDER.list();
		return (filenames != null) ? filenames : new String[0];
	}

	/**
	 * The files in the media folder, oldest first.
	 */
	public static File[] getFilesSortedByDate() {
		File[] files = MEDIA_FOLDER.listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		return files;
	}

	/**
	 * Returns true after starting a stored file. Otherwise starts downloading url into
	 * localFilePath and returns false.
	 */
	public boolean tryToPlay(final String url) {
		if (new File(localFilePath).exists()) {
			percentDownloaded = 100;
			listener.startPlaying();
			return true;
		}
		new Thread() {
			public void run() {
				download(url);
			}
		}.start();
		return false;
	}

	/**
	 * Stops the download and removes the partial file.
	 */
	public void stopDownloading() {
		keepDownloading = false;
		new File(localFilePath).delete();
	}

	private void download(String url) {
		File file = new File(localFilePath);
		try {
			URLConnection urlConnection = new URL(url).openConnection();
			urlConnection.connect();
			int length = urlConnection.getContentLength();
			InputStream urlInputStream = urlConnection.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte readBuffer[] = new byte[8192];
			int numberOfBytesRead;
			long totalByteCount = 0;
			boolean started = false;
			try {
				while (keepDownloading && (numberOfBytesRead = urlInputStream.read(readBuffer)) > 0) {
					fos.write(readBuffer, 0, numberOfBytesRead);
					totalByteCount += numberOfBytesRead;
					percentDownloaded = (int) (totalByteCount * 100 / length);
					// Play once the first part is on disk; the rest arrives while it plays.
					if (!started && keepDownloading) {
						started = true;
						listener.startPlaying();
					}
					if (keepDownloading)
						listener.downloadUpdate(percentDownloaded);
				}
			} finally {
				urlInputStream.close();
				fos.close();
			}
		} catch (Exception e) {
			Utilities.log("download failed: " + e.toString());
			// A stopped download has already removed its file and must not report
			if (keepDownloading) {
				file.delete();
				listener.downloadFailed();
			}
		}
	}
}

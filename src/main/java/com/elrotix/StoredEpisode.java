/*
 * Builds the list of stored episodes from the audio files, in the order
 * AudioFile.getFilesSortedByDate returns them, and finds the one matching the saved episode title.
 */
package com.elrotix;

import java.io.File;
import java.util.ArrayList;

// An episode stored on the device, with show and episode titles taken from its "show-episode.mp3" file name
class StoredEpisode {
	public String showTitle;
	public String episodeTitle;
	public String filename;
	
	public StoredEpisode(String filename) {
		this.filename = filename;
		// The name must contain a dash, because indexOf returns -1 without one and substring then
		// throws; "Show-Part-2.mp3" gives show "Show" and episode "Part-2".
		int firstDash = filename.indexOf("-");
		showTitle = filename.substring(0, firstDash);
		episodeTitle = filename.substring(firstDash + 1).replace(".mp3", "");
	}
	
	static public int generateStoredEpisodeList(ArrayList<StoredEpisode> storedEpisodeList) {
		int currentIndex = 0;
		storedEpisodeList.clear();
		for (File file : AudioFile.getFilesSortedByDate()) {
			if (file.exists() && file.isFile()) {
				StoredEpisode storedEpisode = new StoredEpisode(file.getName());
				storedEpisodeList.add(storedEpisode);
				// A later match overwrites an earlier one, so the last matching file wins; with no
				// match the result stays 0.
				if (storedEpisode.episodeTitle.equals(OtrActivity.settings.episodeTitle))
					currentIndex = storedEpisodeList.size() - 1;
			}
		}
		return currentIndex;
	}
}

package com.elrotix;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The current episode of each show, serialized as "show\nepisode" lines for settings.currentEpisodes.
 */
public class CurrentEpisodes {
	private Map<String, String> episodes = new LinkedHashMap<String, String>();

	public CurrentEpisodes(String serialized) {
		if (serialized != null) {
			String[] lines = serialized.split("\n");
			for (int i = 0; i + 1 < lines.length; i += 2)
				episodes.put(lines[i], lines[i + 1]);
		}
	}

	public void add(String showTitle, String episodeTitle) {
		episodes.put(showTitle, episodeTitle);
	}

	// The show's current episode title, or "" when it has none
	public String get(String showTitle) {
		String episodeTitle = episodes.get(showTitle);
		return (episodeTitle != null) ? episodeTitle : "";
	}

	public String serialize() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : episodes.entrySet())
			sb.append(entry.getKey()).append("\n").append(entry.getValue()).append("\n");
		return sb.toString();
	}
}

package com.elrotix;

// SKELETON: to be written
public class CurrentEpisodes {
	public CurrentEpisodes(String serialized) { }
	public void add(String showTitle, String episodeTitle) { }
	public String get(String showTitle) { return ""; }
	public String serialize() { return ""; }
}

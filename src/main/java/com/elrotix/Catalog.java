package com.elrotix;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

// SKELETON: to be written
public class Catalog {
	private static Catalog catalog = new Catalog();
	public String newShowContent = "";
	public List<String> genreList = new ArrayList<String>();
	public List<String> showList = new ArrayList<String>();

	public static Catalog getCatalog() { return catalog; }
	public boolean loadFromFile(Context context) { return false; }
	public int download(Context context) { return R.string.cannot_connect_to_server; }
	public void setCurrentGenre(String title) { }
	public String getCurrentGenre() { return ""; }
	public String getGenreTitle(String showTitle) { return ""; }
	public Element getShowElementByTitle(String title) { return null; }
	public String getBackgroundImage(String showTitle) { return ""; }
	public boolean isValid() { return false; }
}

package com.elrotix;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The genres and shows on the server. content.xml holds genre elements, each holding show elements
 * with title, xml (the show's episode XML file) and image attributes; it comes with every show's
 * XML in one zip, kept unzipped in this application's directory.
 */
public class Catalog {
	private static final String CATALOG_URL = "http://downloads.example/ElroTix/Downloads/Images/catalog.zip";
	private static final String CATALOG_ZIP = "catalog.zip";
	private static final String CONTENT_XML = "content.xml";

	private static Catalog catalog = new Catalog();

	private Document contentDoc;
	private String currentGenre = "";
	public String newShowContent = "";
	public List<String> genreList = new ArrayList<String>();
	public List<String> showList = new ArrayList<String>();

	public static Catalog getCatalog() {
		return catalog;
	}

	// Load the catalog saved by an earlier download; false when there is none
	public boolean loadFromFile(Context context) {
		String xml = Utilities.LoadXmlFile(context, CONTENT_XML);
		contentDoc = (xml != null) ? Utilities.ParseXml(xml) : null;
		genreList.clear();
		if (contentDoc != null) {
			NodeList genres = contentDoc.getElementsByTagName("genre");
			for (int i = 0; i < genres.getLength(); i++)
				genreList.add(((Element) genres.item(i)).getAttribute("title"));
		}
		setCurrentGenre(currentGenre);
		return isValid();
	}

	// Fetch the catalog zip and unzip it over the saved one. Returns 0 on success, else the string
	// resource id of the error.
	public int download(Context context) {
		List<String> oldShows = getShowTitles();
		try {
			Utilities.GetRemoteFile(context, CATALOG_URL, CATALOG_ZIP);
		} catch (Exception e) {
			Utilities.log("catalog download failed: " + e.toString());
			Utilities.DeleteFile(context, CATALOG_ZIP);
			return R.string.cannot_connect_to_server;
		}
		Utilities.RemoveAllXmlFiles(context);
		Utilities.UnZip(context, CATALOG_ZIP);
		Utilities.DeleteFile(context, CATALOG_ZIP);
		if (!loadFromFile(context))
			return R.string.cannot_connect_to_server;

		// Shows that are new since the catalog held before; none on the first download
		StringBuilder newShows = new StringBuilder();
		if (!oldShows.isEmpty()) {
			for (String title : getShowTitles()) {
				if (!oldShows.contains(title))
					newShows.append(title).append("\n");
			}
		}
		newShowContent = newShows.toString();
		return 0;
	}

	private List<String> getShowTitles() {
		List<String> titles = new ArrayList<String>();
		if (contentDoc != null) {
			NodeList shows = contentDoc.getElementsByTagName("show");
			for (int i = 0; i < shows.getLength(); i++)
				titles.add(((Element) shows.item(i)).getAttribute("title"));
		}
		return titles;
	}

	// Fill showList with the titles of the given genre's shows
	public void setCurrentGenre(String title) {
		currentGenre = (title != null) ? title : "";
		showList.clear();
		if (contentDoc != null) {
			NodeList genres = contentDoc.getElementsByTagName("genre");
			for (int i = 0; i < genres.getLength(); i++) {
				Element genre = (Element) genres.item(i);
				if (genre.getAttribute("title").equals(currentGenre)) {
					NodeList shows = genre.getElementsByTagName("show");
					for (int j = 0; j < shows.getLength(); j++)
						showList.add(((Element) shows.item(j)).getAttribute("title"));
				}
			}
		}
	}

	public String getCurrentGenre() {
		return currentGenre;
	}

	// The title of the genre that holds the show, or "" when no genre does
	public String getGenreTitle(String showTitle) {
		Element show = getShowElementByTitle(showTitle);
		return (show != null) ? ((Element) show.getParentNode()).getAttribute("title") : "";
	}

	public Element getShowElementByTitle(String title) {
		if (contentDoc != null) {
			NodeList shows = contentDoc.getElementsByTagName("show");
			for (int i = 0; i < shows.getLength(); i++) {
				Element show = (Element) shows.item(i);
				if (show.getAttribute("title").equals(title))
					return show;
			}
		}
		return null;
	}

	// The show's image file name on the server, or "" for an unknown show
	public String getBackgroundImage(String showTitle) {
		Element show = getShowElementByTitle(showTitle);
		return (show != null) ? show.getAttribute("image") : "";
	}

	public boolean isValid() {
		return contentDoc != null && !genreList.isEmpty();
	}
}

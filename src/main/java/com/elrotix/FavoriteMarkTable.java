/*
 * Stores favorite episodes in the "favorite.mt" table as newline-joined records of show title,
 * episode title, show XML file name, show info URL and episode URL. Lookup and removal compare
 * only the first two fields, so records that differ only in later fields count as one favorite for
 * Contains and Remove yet are stored as separate entries. Listings come back sorted on the whole
 * record string, which with the newline sorting below printable characters orders them by show
 * title, then episode title.
 */
package com.elrotix;

import java.util.Arrays;
import java.util.Iterator;

public class FavoriteMarkTable extends MarkTable {
    public FavoriteMarkTable() {
        super("favorite.mt");
    }

    private String GenerateDescription(String showTitle, String episodeTitle) {
        return showTitle + " - " + episodeTitle;
    }

    public void Add(String showTitle, String episodeTitle, String showXmlFilename, String showInfoUrl, String episodeUrl) {
        Add(showTitle + "\n" + episodeTitle + "\n" + showXmlFilename + "\n" + showInfoUrl + "\n" + episodeUrl);
    }

    public void add(Episode episode) {
        // Same five-field layout as the other Add, with the episode URL built as folder plus file
        // name.
        Add(episode.showTitle + "\n" + episode.title + "\n" + episode.showXmlFilename + "\n" + episode.showInfoUrl + "\n" + episode.showFolder + episode.filename);
    }

    /**
     * Replaces the base check, which wants a key of exactly two fields; each stored record is
     * split and its first two fields compared, a linear scan of the table.
     */
    public boolean Contains(String showTitle, String episodeTitle) {
        boolean contains = false;
        for (Iterator<String> p = set.iterator(); p.hasNext(); ) {
            String[] fields = p.next().split("\n");
            if (showTitle.equals(fields[0]) && episodeTitle.equals(fields[1])) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Removes only the first matching record and saves only when one was removed.
     */
    public void Remove(String showTitle, String episodeTitle) {
        for (Iterator<String> p = set.iterator(); p.hasNext(); ) {
            String[] fields = p.next().split("\n");
            if (showTitle.equals(fields[0]) && episodeTitle.equals(fields[1])) {
                p.remove();
                Save();
                break;
            }
        }
    }

    /**
     * Builds and sorts a fresh copy on every call, so each Get sorts the whole table again.
     */
    public String[] GetArray() {
        String[] keys = set.toArray(new String[set.size()]);
        Arrays.sort(keys);
        return keys;
    }

    public String[] GetDescriptions() {
        // Entries line up by index with GetArray and Get, e.g. a record beginning "Show\nEp\n"
        // becomes "Show - Ep".
        String[] descriptions = GetArray();
        for (int i = 0; i < descriptions.length; ++i) {
            String[] fields = descriptions[i].split("\n");
            descriptions[i] = GenerateDescription(fields[0], fields[1]);
        }
        return descriptions;
    }

    public String Get(int index) {
        return GetArray()[index];
    }
}

/*
 * Builds episode records from a show's XML description and marks each one downloaded when its
 * expected file name appears in the list from AudioFile.getFileList(). parseEpisodeXml reads the
 * show element for title, folder and info URL, then turns each episode element into an Episode
 * carrying those show values plus its own title, file name, air date and position. findEpisode
 * reparses the whole XML on every call and picks an episode by title. updateSettings copies the
 * chosen episode into the shared OtrActivity.settings and writes them; play does that before
 * broadcasting the play and display messages.
 */
package com.elrotix;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Episode implements Serializable {

    private static final long serialVersionUID = 1681682284539651111L;
    public String title;
    public String filename;
    public String airDate;
    /**
     * Starts as not downloaded; parseEpisodeXml raises it to downloaded when a matching file is
     * found, and no code here sets the queued or downloading states.
     */
    public DownloadState downloadState = DownloadState.EPISODE_NOT_DOWNLOADED;
    /**
     * Zero-based position among the episode elements, in document order.
     */
    public int index;
    public String showFolder = "";
    public String showInfoUrl = "";
    public String showTitle = "";
    public String showXmlFilename = "";

    /**
     * The DOM returns an empty string for an absent attribute, so title, filename and airDate are
     * never null here.
     */
    Episode(Element el, int index, String showTitle, String showFolder, String showXmlFilename, String showInfoUrl) {
        this.title = el.getAttribute("title");
        this.filename = el.getAttribute("filename");
        this.airDate = el.getAttribute("airdate");
        this.index = index;
        this.showTitle = showTitle;
        this.showFolder = showFolder;
        this.showXmlFilename = showXmlFilename;
        this.showInfoUrl = showInfoUrl;
    }

    public static ArrayList<Episode> parseEpisodeXml(Context context, String showXmlFilename) {
        ArrayList<Episode> episodeList = new ArrayList<Episode>();

        String[] filenamesArray = AudioFile.getFileList();

        // A null or empty file name gives an empty list rather than an error.
        if (showXmlFilename != null && showXmlFilename.length() > 0) {
            String xml = Utilities.LoadXmlFile(context, showXmlFilename);
            Document doc = Utilities.ParseXml(xml);

            Element el = (Element) doc.getElementsByTagName("show").item(0);
            String showTitle = el.getAttribute("title");
            String showFolder = el.getAttribute("folder");
            String showInfoUrl = el.getAttribute("info");
            int episodeCount = el.getElementsByTagName("episode").getLength();
            for (int i = 0; i < episodeCount; ++i) {
                el = (Element) doc.getElementsByTagName("episode").item(i);
                Episode episode = new Episode(el, i, showTitle, showFolder, showXmlFilename, showInfoUrl);
                // Downloads are matched by a name built from show and episode title, e.g. show
                // "Quiet Hour" and episode "Pilot" give "Quiet Hour-Pilot.mp3"; the episode's own
                // filename attribute plays no part in the match.
                String filename = showTitle + "-" + episode.title + ".mp3";
                for (String f : filenamesArray) {
                    if (f.equals(filename)) {
                        episode.downloadState = DownloadState.EPISODE_DOWNLOADED;
                        break;
                    }
                }
                episodeList.add(episode);
            }
        }

        return episodeList;
    }

    /**
     * Returns null when no episode has exactly this title; with duplicate titles the first in
     * document order wins.
     */
    public static Episode findEpisode(Context context, String showXmlFilename, String title) {
        ArrayList<Episode> episodeList = parseEpisodeXml(context, showXmlFilename);
        Episode episode = null;
        for (Episode ep : episodeList) {
            if (ep.title.equals(title)) {
                episode = ep;
                break;
            }
        }
        return episode;
    }

    /**
     * Makes this episode the current one: position and duration restart at zero, and episodeUrl is
     * the folder and file name joined with nothing between them. The show and episode pair is then
     * added to the serialized currentEpisodes string before settings.write persists everything.
     */
    public void updateSettings(Context context) {
        OtrActivity.settings.showFolder = showFolder;
        OtrActivity.settings.showInfoUrl = showInfoUrl;
        OtrActivity.settings.showTitle = showTitle;
        OtrActivity.settings.showXmlFilename = showXmlFilename;
        // The background image is looked up in the catalog by show title.
        OtrActivity.settings.backgroundImage = Catalog.getCatalog().getBackgroundImage(OtrActivity.settings.showTitle);
        OtrActivity.settings.episodeTitle = title;
        OtrActivity.settings.episodeAirDate = airDate;
        OtrActivity.settings.episodeUrl = showFolder + filename;
        OtrActivity.settings.episodePosition = 0;
        OtrActivity.settings.episodeDuration = 0;
        CurrentEpisodes currentEpisodes = new CurrentEpisodes(OtrActivity.settings.currentEpisodes);
        currentEpisodes.add(OtrActivity.settings.showTitle, OtrActivity.settings.episodeTitle);
        OtrActivity.settings.currentEpisodes = currentEpisodes.serialize();
        OtrActivity.settings.write(context);
    }

    public void play(Activity activity, Messaging messaging) {
        // Settings are written before either message is sent, so they already describe this
        // episode when the messages go out.
        updateSettings(activity);
        Messaging.send(activity, Messaging.MessageID.PLAY_SELECTED_EPISODE);
        Messaging.send(activity, Messaging.MessageID.DISPLAY_PLAYER_FRAGMENT);
    }

    enum DownloadState {
        EPISODE_NOT_DOWNLOADED,
        EPISODE_QUEUED,
        EPISODE_DOWNLOADING,
        EPISODE_DOWNLOADED
    }
}

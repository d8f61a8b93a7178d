/*
 * Lists the stored episodes as rows, filled into storedEpisodeList by
 * StoredEpisode.generateStoredEpisodeList, which also returns the index to check and scroll to. A
 * click looks up the row's show in the Catalog to get its episode XML file name, finds the episode
 * there with Episode.findEpisode, and plays it through the activity's Messaging. When either
 * lookup returns null, the click does nothing.
 */
package com.elrotix;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * The stored episodes by date as "Show - Episode" rows, the current one checked; a click plays one.
 */
public class StoredEpisodesFragment extends ListFragment {
    /**
     * Rows map to this list by position, so it must keep the same order as the adapter's strings.
     */
    ArrayList<StoredEpisode> storedEpisodeList = new ArrayList<StoredEpisode>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int currentIndex = StoredEpisode.generateStoredEpisodeList(storedEpisodeList);
        ArrayList<String> rows = new ArrayList<String>();
        for (StoredEpisode storedEpisode : storedEpisodeList)
            rows.add(storedEpisode.showTitle + " - " + storedEpisode.episodeTitle);
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, rows));

        // setItemChecked only shows a check when a choice mode is set, so this comes first.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemChecked(currentIndex, true);
        getListView().setSelection(currentIndex);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The file name gives the show and episode titles; the show's XML gives the rest.
        StoredEpisode storedEpisode = storedEpisodeList.get(position);
        Element showElement = Catalog.getCatalog().getShowElementByTitle(storedEpisode.showTitle);
        if (showElement != null) {
            Episode episode = Episode.findEpisode(getActivity(), showElement.getAttribute("xml"),
                    storedEpisode.episodeTitle);
            if (episode != null)
                episode.play(getActivity(), ((OtrActivity) getActivity()).messaging);
        }
    }
}

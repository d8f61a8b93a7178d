package com.elrotix;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The favorite episodes as sorted "Show - Episode" rows; a click plays one.
 */
public class FavoriteEpisodesFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1,
                OtrActivity.favoriteMarkTable.GetDescriptions()));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Fields: show title, episode title, show XML filename, show info URL, episode URL
        String[] fields = OtrActivity.favoriteMarkTable.Get(position).split("\n");
        Episode episode = Episode.findEpisode(getActivity(), fields[2], fields[1]);
        if (episode != null)
            episode.play(getActivity(), ((OtrActivity) getActivity()).messaging);
    }
}

package com.elrotix;

import android.os.Bundle;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * The episode page of SelectActivity: a show's episodes under its title. Long-pressing a row opens
 * SelectActivity's context menu.
 */
public class EpisodeListFragment extends TitledListFragment {
	// SelectActivity notifies it after changing marks, so it exists from setValues on.
	EpisodeAdapter listAdapter;

	// May be called before the view exists; onCreateView shows the title.
	public void setValues(String title, ArrayList<Episode> episodeList, AdapterView.OnItemClickListener listener) {
		setValues(title, listener);
		listAdapter = new EpisodeAdapter(episodeList, null);
	}

	// The episode shown yellow.
	public void setCurrentEpisodeTitle(String title) {
		listAdapter.currentEpisodeTitle = title;
		listAdapter.notifyDataSetChanged();
	}

	public void refreshEpisodeListView(ArrayList<Episode> episodeList) {
		listAdapter.episodeList = episodeList;
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(listAdapter);
		registerForContextMenu(getListView());
	}
}

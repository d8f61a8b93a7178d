package com.elrotix;

import android.support.v4.app.ListFragment;
import android.widget.AdapterView;

import java.util.ArrayList;

// SKELETON: to be written
public class EpisodeListFragment extends ListFragment {
	EpisodeAdapter listAdapter;
	public void setValues(String title, ArrayList<Episode> episodeList, AdapterView.OnItemClickListener listener) { }
	public void setTitle(String title) { }
	public void setCurrentEpisodeTitle(String title) { }
	public void refreshEpisodeListView(ArrayList<Episode> episodeList) { }
}

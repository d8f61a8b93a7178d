package com.elrotix;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The episode page of SelectActivity: a show's episodes under its title. Long-pressing a row opens
 * SelectActivity's context menu.
 */
public class EpisodeListFragment extends ListFragment {
	String title = "";
	AdapterView.OnItemClickListener listener;
	// SelectActivity notifies it after changing marks, so it exists from setValues on.
	EpisodeAdapter listAdapter;
	TextView titleTextView;

	// May be called before the view exists; onCreateView shows the title.
	public void setValues(String title, ArrayList<Episode> episodeList, AdapterView.OnItemClickListener listener) {
		this.title = title;
		this.listener = listener;
		listAdapter = new EpisodeAdapter(episodeList, null);
	}

	public void setTitle(String title) {
		this.title = title;
		if (titleTextView != null)
			titleTextView.setText(title);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_fragment, container, false);
		titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		titleTextView.setText(title);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(listAdapter);
		registerForContextMenu(getListView());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		titleTextView = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (listener != null)
			listener.onItemClick(l, v, position, id);
	}
}

package com.elrotix;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

// The genre page of SelectActivity: the catalog's genres under a title.
public class GenreListFragment extends ListFragment {
	String title = "";
	AdapterView.OnItemClickListener listener;

	// May be called before the view exists; onCreateView shows the title.
	public void setValues(String title, AdapterView.OnItemClickListener listener) {
		this.title = title;
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_fragment, container, false);
		((TextView) view.findViewById(R.id.titleTextView)).setText(title);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, Catalog.getCatalog().genreList));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (listener != null)
			listener.onItemClick(l, v, position, id);
	}
}

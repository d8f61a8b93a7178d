package com.elrotix;

import android.os.Bundle;
import android.widget.ArrayAdapter;

// The genre page of SelectActivity: the catalog's genres under a title.
public class GenreListFragment extends TitledListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, Catalog.getCatalog().genreList));
	}
}

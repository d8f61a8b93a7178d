package com.elrotix;

import android.os.Bundle;

import java.util.List;

// The show page of SelectActivity: the current genre's shows (Catalog.showList) under its title.
public class ShowListFragment extends TitledListFragment {
	ShowAdapter listAdapter = new ShowAdapter();

	// ShowAdapter reads Catalog.showList, which the caller has just refilled.
	public void refresh(List<String> showList) {
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(listAdapter);
		setSelection(listAdapter.getCurrentShowIndex(OtrActivity.settings.showTitle));
	}
}

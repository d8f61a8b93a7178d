/*
 * Hosts a three-page swipeable picker for genres, shows and episodes, with action-bar tabs kept in
 * step with the ViewPager, and passes the user's choice on through Messaging. A genre click makes
 * that genre current in the Catalog and moves to the show page. A show click parses that show's
 * episode XML into episodeList and moves to the episode page. An episode click, or the context
 * menu's play item, starts playback and closes the activity. episodeList is shared by the click
 * listeners, the context menu and incoming FAVORITE and HEARD messages, and each of them indexes
 * it by list position. The selected tab and the one-time long-click hint flag persist through
 * OtrActivity.settings.
 */
package com.elrotix;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;

public class SelectActivity extends ActionBarActivity implements ActionBar.TabListener,
		Messaging.OnReceivedMessage {

	/**
	 * Context-menu item ids, consecutive from Menu.FIRST; onContextItemSelected switches on them,
	 * so they must stay distinct.
	 */
	final int MENU_ITEM_ID_PLAY = Menu.FIRST; 
	final int MENU_ITEM_ID_MARK_ABOVE_AS_HEARD = Menu.FIRST+1; 
	final int MENU_ITEM_ID_MARK_BELOW_AS_UNHEARD = Menu.FIRST+2; 
	final int MENU_ITEM_ID_DOWNLOAD = Menu.FIRST+3; 
	
	/**
	 * Episodes of the show on the episode page. It is replaced wholesale when a show is picked or
	 * page 2 is built, and it is indexed by row position everywhere, so it must match what the
	 * episode list shows.
	 */
	ArrayList<Episode> episodeList = new ArrayList<Episode>();

	SectionsPagerAdapter sectionsPagerAdapter;
	ViewPager viewPager;
	GenreListFragment genreListFragment;
	ShowListFragment showListFragment;
	EpisodeListFragment episodeListFragment;
	CurrentEpisodes currentEpisodes;
	Messaging messaging;
	/**
	 * Index of the tab last selected, 0 to 2; it is saved to settings on pause and restored on
	 * resume.
	 */
	int currentTabIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are not restored from saved state: the pager builds them again through getItem,
		// which sets the fragment fields to the pages it shows.
		super.onCreate(null);
		// After the process was lost, OtrActivity has not loaded the settings yet; it shows again
		// instead.
		if (OtrActivity.settings == null) {
			finish();
			return;
		}
		Utilities.lockOrientation(this, OtrActivity.settings.isPortrait);

		setContentView(R.layout.select_fragment);

		// Setup action bar to use tabs for navigation between the 3
		// fragments.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Created here because onResume and onPause register and unregister it on every visit.
		messaging = new Messaging(this);

		sectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(sectionsPagerAdapter);
		viewPager.setOffscreenPageLimit(2);	// Keeping all 3 fragments in memory all the time
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.removeAllTabs();	// remove any existing tabs; they are added below

		// These instances stand only until the pager builds its pages: getItem reuses the genre
		// one but replaces the show and episode ones with fresh fragments.
		genreListFragment = new GenreListFragment();
		genreListFragment.setValues(getString(R.string.select_a_genre),
			genreOnItemClickListener);

		showListFragment = new ShowListFragment();
		showListFragment.setValues(getString(R.string.select_a_show),
				showOnItemClickListener);

		episodeListFragment = new EpisodeListFragment();
		episodeListFragment.setValues(getString(R.string.select_an_episode),
				episodeList, episodeOnItemClickListener);

		// Swiping selects the matching tab, which calls onTabSelected. There setCurrentItem asks
		// for the page already shown and currentTabIndex is updated, so swipes and tab taps end in
		// the same state.
		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < sectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(sectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}

		// Built from the saved string; get(showTitle) later gives the episode title to highlight
		// for that show.
		currentEpisodes = new CurrentEpisodes(OtrActivity.settings.currentEpisodes);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (messaging != null)
			messaging.registerReceiver(this);
		// The tabs exist by now, so setting the page also selects the saved tab through the
		// page-change listener.
		currentTabIndex = OtrActivity.settings.selectTabIndex;
		viewPager.setCurrentItem(currentTabIndex);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (messaging != null)
			messaging.unregisterReceiver(this);
		// Written on every pause so the picker reopens on the same tab.
		OtrActivity.settings.selectTabIndex = currentTabIndex;
		OtrActivity.settings.write(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Download callbacks can still arrive after this point; they check these fields for null
		// before refreshing the list.
		genreListFragment = null;
		showListFragment = null;
		episodeListFragment = null;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, show the tab contents in the
		// container view.
		viewPager.setCurrentItem(tab.getPosition());
		currentTabIndex = tab.getPosition();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onReceivedMessage(Messaging.MessageID msgId, Intent intent) {
		switch (msgId) {
		case FAVORITE:
			markAsFavorite(
					episodeList.get(intent.getExtras().getInt("position")),
					!intent.getExtras().getBoolean("favorite"));
			break;
		case HEARD:
			markAsHeard(
					episodeList.get(intent.getExtras().getInt("position")),
					!intent.getExtras().getBoolean("heard"));
			break;
		case SHOW_TOAST:
			String toastMsg = intent.getExtras().getString("toastMsg");
			Utilities.showToast(getApplicationContext(), toastMsg, false);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		// The up button asks for the player page and then leaves the picker.
		case android.R.id.home:
			Messaging.send(getApplicationContext(), Messaging.MessageID.DISPLAY_PLAYER_FRAGMENT);
			finish();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Looks up the genre of the saved show and makes it current before any page is built, so
		 * the show page opens on that genre.
		 */
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			String genreTitle = Catalog.getCatalog().getGenreTitle(OtrActivity.settings.showTitle);
			Catalog.getCatalog().setCurrentGenre(genreTitle);
		}

		@Override
		public Fragment getItem(int position) {
			// The pager calls this only for pages its FragmentManager doesn't hold yet. Each call
			// for page 1 or 2 builds a new fragment and resets the field the listeners use.
			Fragment fragment;
			switch (position) {
			case 2:
				String showTitle = OtrActivity.settings.showTitle;
				// With no saved show, the page titles itself with the select-an-episode prompt;
				// that same text is then the key passed to currentEpisodes.
				if ((showTitle == null) ||(showTitle.length() < 1))
					showTitle = getString(R.string.select_an_episode);
				// Reloads episodeList from the saved show's XML file, so positions in the episode
				// fragment and in this list line up.
				episodeList = Episode.parseEpisodeXml(
						getApplicationContext(), OtrActivity.settings.showXmlFilename);
				episodeListFragment = new EpisodeListFragment();
				episodeListFragment.setValues(showTitle, episodeList,
						episodeOnItemClickListener);
				episodeListFragment.setCurrentEpisodeTitle(currentEpisodes
						.get(showTitle));
				fragment = episodeListFragment;
				break;
			case 1:
				String genreTitle = Catalog.getCatalog().getCurrentGenre();
				if ((genreTitle == null) || (genreTitle.length() < 1))
					genreTitle = getString(R.string.select_a_show);
				showListFragment = new ShowListFragment();
				showListFragment.setValues(
						genreTitle,
							showOnItemClickListener);
				fragment = showListFragment;
				break;
			case 0:
			default:
				// Only the genre page keeps the instance made in onCreate.
				if (genreListFragment == null) {
					genreListFragment = new GenreListFragment();
					genreListFragment.setValues(
						getString(R.string.select_a_genre),
						genreOnItemClickListener);
				}
				fragment = genreListFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale locale = Locale.getDefault();
			CharSequence title = null;
			switch (position) {
			case 0:
				// Tab labels are upper-cased in the default locale; an index outside 0 to 2 gets a
				// null title.
				title = getString(R.string.title_genres).toUpperCase(locale);
				break;
			case 1:
				title = getString(R.string.title_show).toUpperCase(locale);
				break;
			case 2:
				title = getString(R.string.title_episode).toUpperCase(locale);
				break;
			}
			return title;
		}
	}

	AdapterView.OnItemClickListener episodeOnItemClickListener =
	new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position selects from episodeList, which the episode fragment was given when
			// it was built or refreshed.
			Episode episode = episodeList.get(position);
			// Settings are updated before the messages go out, and the activity finishes after
			// them so the player page is shown.
			episode.updateSettings(getApplicationContext());
			Messaging.send(getApplicationContext(),
					Messaging.MessageID.PLAY_SELECTED_EPISODE);
			Messaging.send(getApplicationContext(),
					Messaging.MessageID.DISPLAY_PLAYER_FRAGMENT);
			finish();
		}
	};

	AdapterView.OnItemClickListener showOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
			Utilities.log(Catalog.getCatalog().showList.get(position));
			String title = Catalog.getCatalog().showList.get(position);
			Element showElement = Catalog.getCatalog().getShowElementByTitle(title);
			if (showElement != null) {
				// The show element's xml attribute names the episode file; a title with no element
				// leaves everything unchanged.
				episodeList = Episode.parseEpisodeXml( getApplicationContext(),
																							showElement.getAttribute("xml"));
				// With no episode fragment yet, one is prepared but the page is not switched.
				// Otherwise the existing fragment is retitled, given the show's current episode
				// and the new list, and then shown.
				if (episodeListFragment == null) {
					episodeListFragment = new EpisodeListFragment();
					episodeListFragment.setValues(
						getString(R.string.select_an_episode),
						episodeList, episodeOnItemClickListener);
				} else {
					episodeListFragment.setTitle(title);
					episodeListFragment.setCurrentEpisodeTitle(currentEpisodes
						.get(title));
					episodeListFragment.refreshEpisodeListView(episodeList);
					viewPager.setCurrentItem(2);  // Change tab to show episodes.
					// The hint toast repeats on every show pick until a context menu has been
					// opened once, which sets longClickInform.
					if (!OtrActivity.settings.longClickInform) {
						Utilities.showToast(
							getApplicationContext(),
							getApplicationContext().getString( R.string.long_click_for_more_options), true);
					}
				}
			}
		}
	};

	AdapterView.OnItemClickListener genreOnItemClickListener =
	new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String title = Catalog.getCatalog().genreList.get(position);
			// The genre is made current before showList is read for the refresh.
			if (title != null) {
				Catalog.getCatalog().setCurrentGenre(title);
				if (showListFragment == null) {
					showListFragment = new ShowListFragment();
					showListFragment.setValues( title,
																			showOnItemClickListener);
				}
				showListFragment.setTitle(title);
				showListFragment.refresh(Catalog.getCatalog().showList);
			}
			// Switches to the show page even when the title was null.
			viewPager.setCurrentItem(1);	// change tab to show shows.
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int longClickPosition = menuInfo.position;
		// The long-clicked row position indexes episodeList.
		Episode episode = episodeList.get(longClickPosition);

		switch (item.getItemId())
		{
		case MENU_ITEM_ID_PLAY: //"play this episode"
			episode.play(this, messaging);
			finish();
			break;
		case MENU_ITEM_ID_MARK_ABOVE_AS_HEARD: //"mark above as heard" 
			// Includes the clicked row: a long-click at position 2 marks positions 0, 1 and 2 as
			// heard.
			for (int i = 0; i <= longClickPosition; ++i) {
				Episode e = episodeList.get(i);
				OtrActivity.heardMarkTable.Add(e.showTitle, e.title);
				Utilities.log("marking " + e.showTitle + "-" + e.title + " as heard");
			}
			episodeListFragment.listAdapter.notifyDataSetChanged();
			break;
		case MENU_ITEM_ID_MARK_BELOW_AS_UNHEARD: //"mark below as not heard"
			// Runs from the clicked row to the adapter's last row: with 5 rows and position 2,
			// rows 2, 3 and 4 lose their heard mark.
			for (int i = longClickPosition; i < episodeListFragment.listAdapter.getCount(); ++i) {
				Episode e = episodeList.get(i);
				OtrActivity.heardMarkTable.Remove(e.showTitle, e.title);
			}
			episodeListFragment.listAdapter.notifyDataSetChanged();
			break;
		case MENU_ITEM_ID_DOWNLOAD: //"download"
			download(episode, longClickPosition);
			break;
		default:
			break;
		}
		return true; // true means we consumed it.
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		Episode episode = episodeList.get(info.position);
		
		menu.setHeaderIcon(R.drawable.ic_launcher);
		menu.setHeaderTitle(episode.title);
		menu.add(0, MENU_ITEM_ID_PLAY, 0, "Play this episode");
		menu.add(0, MENU_ITEM_ID_MARK_ABOVE_AS_HEARD, 0, R.string.mark_above_as_heard);
		menu.add(0, MENU_ITEM_ID_MARK_BELOW_AS_UNHEARD, 0, R.string.mark_below_as_not_heard);

		//TODO: The following should probably only be added if the file is NOT already downloaded.
		menu.add(0, MENU_ITEM_ID_DOWNLOAD, 0, R.string.download);
		// Opening any context menu once records that the long-click hint is no longer needed;
		// settings are written only that first time.
		if (!OtrActivity.settings.longClickInform) {
			OtrActivity.settings.longClickInform = true;
			OtrActivity.settings.write(this);
		}
	}
	
	/**
	 * Adds or removes the heard mark for the episode, then redraws the episode list so the row
	 * shows it.
	 */
	private void markAsHeard(Episode episode, boolean bHeard) {
		if(bHeard)
			OtrActivity.heardMarkTable.Add(episode.showTitle, episode.title);
		else
			OtrActivity.heardMarkTable.Remove(episode.showTitle, episode.title);
		episodeListFragment.listAdapter.notifyDataSetChanged();
	}

	/**
	 * Favoriting stores the Episode itself; unfavoriting removes the entry by show and episode
	 * title.
	 */
	private void markAsFavorite(Episode episode, boolean bFavorite) {
		if(bFavorite)
			OtrActivity.favoriteMarkTable.add(episode);
		else
			OtrActivity.favoriteMarkTable.Remove(episode.showTitle, episode.title);
		episodeListFragment.listAdapter.notifyDataSetChanged();
	}

	private void download(Episode episode, int position) {
		// A download starts only with an active, connected network; otherwise a toast says the
		// server can't be reached.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
		if (netInfo != null && netInfo.isConnected()) {
			new DownloadFile(episode);
		} else {
			Messaging.showToast(getApplicationContext(), getString(R.string.cannot_connect_to_server));
		}
	}

	/**
	 * Listener for one episode's AudioFile. The work starts in the constructor, and the callbacks
	 * set the episode's download state.
	 */
	class DownloadFile implements AudioFile.AudioPlayerListener {
		Episode episode;
		private DownloadFile(Episode episode) {
			this.episode = episode;
			
			AudioFile audioFile = new AudioFile(episode.showTitle, 
					episode.title, 
					this);
			// tryToPlay is given the show folder joined with the file name. A false result means
			// the episode is not yet available locally, so its row shows it as downloading.
			if(audioFile.tryToPlay(episode.showFolder+episode.filename) == false) {
				// Not available locally yet; mark as downloading.
				episode.downloadState = Episode.DownloadState.EPISODE_DOWNLOADING;
				episodeListFragment.listAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void startPlaying() {
			// State and list updates are posted to the UI thread, since the list adapter must be
			// changed there.
			runOnUiThread(new Runnable() {
	            public void run() {
					episode.downloadState = Episode.DownloadState.EPISODE_DOWNLOADED;
					//Update download status on screen.
					if((episodeListFragment != null) && (episodeListFragment.listAdapter != null))
						episodeListFragment.listAdapter.notifyDataSetChanged();
	            }
	        });
		}
		@Override
		public void downloadUpdate(int percentageDownloaded) {
			System.out.println("percentage:"+percentageDownloaded);
		}
		@Override
		public void downloadFailed() {
			
			runOnUiThread(new Runnable() {
	            public void run() {
					// A failed download puts the episode back to not downloaded and tells the user
					// with a toast.
					episode.downloadState = Episode.DownloadState.EPISODE_NOT_DOWNLOADED;
					//Update download status on screen.
					if((episodeListFragment != null) && (episodeListFragment.listAdapter != null))
						episodeListFragment.listAdapter.notifyDataSetChanged();
					
					Utilities.showToast(getApplicationContext(), R.string.download_failed, false);
	            }
			});
				
		}
	}

}

/*
 * Feeds a list view with one row per episode, showing a numbered title, the air date and icons for
 * download, heard and favorite status. Row views are reused when offered and refilled on every
 * getView call from the Episode and from the shared heard and favorite mark tables. Taps on the
 * heard and favorite icons change no table here; they broadcast HEARD or FAVORITE messages
 * carrying the row position and the state shown when the row was drawn, leaving the change to
 * whatever handles those messages.
 */
package com.elrotix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class EpisodeAdapter extends BaseAdapter {

    /**
     * Compared against each row's title only; a match colours that row yellow.
     */
    String currentEpisodeTitle;
    List<Episode> episodeList;

    EpisodeAdapter(List<Episode> episodeList, String currentEpisodeTitle) {
        this.episodeList = episodeList;
        this.currentEpisodeTitle = currentEpisodeTitle;
    }

    /**
     * A null list counts as empty, so the view shows no rows.
     */
    public int getCount() {
        return episodeList != null ? episodeList.size() : 0;
    }

    public Object getItem(int position) {
        return episodeList != null ? episodeList.get(position) : null;
    }

    public long getItemId(int position) {
        // The row position doubles as the id, so ids are only stable while the list order is.
        return position;
    }

    public View getView(int position, final View view, ViewGroup parent) {
        // A recycled row still shows its previous episode until every field below is reset, which
        // is why each view is set on both branches.
        View v = view;
        if (v == null) {
            v = View.inflate(parent.getContext(), R.layout.episode_list_row, null);
        }
        Episode episode = episodeList.get(position);

        // Colour precedence: white by default, gray once heard, and yellow for the current episode
        // overriding gray; both text views take the final value at the end.
        int textColor = Color.WHITE;

        TextView titleTextView = (TextView) v.findViewById(R.id.text1);
        String episodeTitle = episode.title;
        // Numbering is one-based: position 0 is shown as "1. " before the title.
        titleTextView.setText(1 + position + ". " + episodeTitle);

        ImageView heardImageView = (ImageView) v.findViewById(R.id.rightImageView);
        // Captured as final so the click listener reports the state drawn on screen, not whatever
        // the table holds at tap time.
        final boolean heard = OtrActivity.heardMarkTable.Contains(episode.showTitle, episode.title);
        if (heard) {
            heardImageView.setImageResource(R.drawable.heard);
            textColor = Color.GRAY;
        } else {
            heardImageView.setImageResource(R.drawable.heard_off);
        }
        final Context context = heardImageView.getContext();
        // Listeners are set on every call, replacing the ones a recycled row carried for its
        // earlier position.
        heardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Only the position and the displayed state are sent, not the episode itself.
                intent.putExtra("position", position);
                intent.putExtra("heard", heard);
                Messaging.send(context, Messaging.MessageID.HEARD, intent);
            }
        });

        if (episodeTitle.equals(currentEpisodeTitle)) {
            textColor = Color.YELLOW;
        }

        ImageView downloadImageView = (ImageView) v.findViewById(R.id.leftImageView);
        // Queued and downloading share one icon; not downloaded uses GONE, so the icon takes no
        // space in the row.
        switch (episode.downloadState) {
            case EPISODE_NOT_DOWNLOADED:
                downloadImageView.setVisibility(View.GONE);
                break;
            case EPISODE_QUEUED:
            case EPISODE_DOWNLOADING:
                downloadImageView.setVisibility(View.VISIBLE);
                downloadImageView.setImageResource(R.drawable.download);
                break;
            case EPISODE_DOWNLOADED:
                downloadImageView.setVisibility(View.VISIBLE);
                downloadImageView.setImageResource(R.drawable.disk);
                break;
        }

        ImageView favoriteImageView = (ImageView) v.findViewById(R.id.centerImageView);
        final boolean favorite = OtrActivity.favoriteMarkTable.Contains(episode.showTitle, episode.title);
        favoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                intent.putExtra("favorite", favorite);
                Messaging.send(context, Messaging.MessageID.FAVORITE, intent);
            }
        });
        if (favorite) {
            favoriteImageView.setImageResource(R.drawable.star);
        } else {
            favoriteImageView.setImageResource(R.drawable.star_off);
        }

        TextView airdateTextView = (TextView) v.findViewById(R.id.text2);
        airdateTextView.setText(episode.airDate);
        titleTextView.setTextColor(textColor);
        airdateTextView.setTextColor(textColor);

        return v;
    }
}

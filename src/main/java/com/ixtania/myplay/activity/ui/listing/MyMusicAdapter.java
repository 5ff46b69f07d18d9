/*
 * Builds the My Music screen from a list of MyMusicListItem whose getType values serve directly as
 * view types, so the kind and order of rows come from that list. The artists and suggestions rows
 * hold nested horizontal lists backed by artistItems and suggestionItems, which live in this
 * adapter and are filled through addItems and setArtistItems. Each bind of the artists row creates
 * a new ArtistListAdapter and stores it in artistAdapter, so later follow-listener and update
 * calls reach the adapter on screen. Taps that navigate go through the HomeActivity given to
 * setHostActivity and do nothing while it is null.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MyMusicListItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MyMusicOfflineItem;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.IxtaniaPayActivity;
import com.ixtania.myplay.activity.ui.PlaylistsFragment;
import com.ixtania.myplay.activity.ui.fragments.ArtistListFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the My Music hub, by MyMusicListItem type: 1 the links to my playlists and my
 * collections, 2 the followed artists (follow and unfollow through ArtistListAdapter), 3 a
 * recently downloaded song (or the message standing for none), 4 the songs you may like.
 */
public class MyMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values expected from MyMusicListItem.getType; any other value is built and bound like
     * TYPE_MENU, since both onCreateViewHolder and onBindViewHolder fall through to the menu case.
     */
    private static final int TYPE_MENU = 1;
    private static final int TYPE_ARTISTS = 2;
    private static final int TYPE_DOWNLOAD = 3;
    private static final int TYPE_SUGGESTIONS = 4;

    private final Activity activity;
    private List<MyMusicListItem> items;
    /**
     * Fixed at construction; decides whether a plain tap on a downloaded song plays it or reports
     * it.
     */
    private final boolean selectionMode;
    /**
     * Passed to each ArtistListAdapter built in bindArtists; addItems and updateItem change it in
     * place.
     */
    private final List<MediaItem> artistItems = new ArrayList<>();
    /**
     * SuggestionAdapter has no list of its own and reads this one directly for its count, its rows
     * and the list passed on a tap.
     */
    private final List<MediaItem> suggestionItems = new ArrayList<>();
    /**
     * Kept so an artists row bound after setFollowListener still gets the listener.
     */
    private ArtistListAdapter.FollowListener followListener;
    /**
     * The nested adapter of the most recently bound artists row; null until that row is first
     * bound.
     */
    private ArtistListAdapter artistAdapter;
    private HomeActivity hostActivity;
    private ItemSelectionListener itemSelectionListener;

    /**
     * With selectionMode, a tap on a downloaded song reports it to the ItemSelectionListener
     * instead of playing it; otherwise a long press does. Songs play through the host's player
     * bar, the one passed here.
     */
    public MyMusicAdapter(Activity activity, List<MyMusicListItem> items, boolean selectionMode, PlayerBarFragment playerBar) {
        this.activity = activity;
        // Null becomes an empty list so getItemCount can call size() safely.
        this.items = items != null ? items : new ArrayList<MyMusicListItem>();
        this.selectionMode = selectionMode;
    }

    public void setItems(List<MyMusicListItem> items) {
        this.items = items != null ? items : new ArrayList<MyMusicListItem>();
        notifyDataSetChanged();
    }

    public void setFollowListener(ArtistListAdapter.FollowListener followListener) {
        // Stored first and then forwarded to an adapter already built, so setting up before or
        // after the artists row is bound both work.
        this.followListener = followListener;
        if (artistAdapter != null) {
            artistAdapter.setFollowListener(followListener);
        }
    }

    public void setHostActivity(HomeActivity hostActivity) {
        this.hostActivity = hostActivity;
    }

    public void setItemSelectionListener(ItemSelectionListener itemSelectionListener) {
        this.itemSelectionListener = itemSelectionListener;
    }

    /**
     * The artists row and the suggested songs, artists first.
     */
    public List<MediaItem> getItems() {
        // Returns a new list on each call; for example 3 artists and 5 suggestions give 8 entries,
        // with the suggestions at indexes 3 to 7.
        List<MediaItem> all = new ArrayList<>(artistItems);
        all.addAll(suggestionItems);
        return all;
    }

    /**
     * Followed artists appended to the artists row; an artist the row already has takes its new
     * state in place.
     */
    public void addItems(List<MediaItem> artists) {
        if (artists != null) {
            for (MediaItem artist : artists) {
                // Matches by id with a linear search; if the row holds ids [5, 7], artist 7
                // replaces index 1 and artist 9 is appended at index 2. Repeated ids in the input
                // end up as one entry, because later copies find the earlier one.
                int shown = indexOfArtist(artist.getId());
                if (shown >= 0) {
                    artistItems.set(shown, artist);
                } else {
                    artistItems.add(artist);
                }
            }
        }
        // Runs even when the input is null, so the list is still rebound.
        notifyArtistsChanged();
    }

    /**
     * The recommended items shown as "songs you may like".
     */
    public void setArtistItems(List<MediaItem> recommended) {
        // Fills suggestionItems, not artistItems; clearing first makes each call a replacement.
        suggestionItems.clear();
        if (recommended != null) {
            suggestionItems.addAll(recommended);
        }
        // The full rebind reaches the suggestions row, whose new SuggestionAdapter reads the new
        // contents.
        notifyDataSetChanged();
    }

    /**
     * An artist's follow state changed: its entry in the artists row is replaced.
     */
    public void updateItem(MediaItem artist, int position) {
        // Replaced only if the position is in range and holds the same id; for example position 2
        // in a three-artist row is replaced only when that entry has the artist's id, otherwise
        // artistItems stays as it was.
        if (position >= 0 && position < artistItems.size() && artistItems.get(position).getId() == artist.getId()) {
            artistItems.set(position, artist);
        }
        if (artistAdapter != null) {
            // Forwarded even when the local replacement was skipped.
            artistAdapter.updateItem(artist, position);
        }
    }

    /**
     * Returns the index of the first artist with that id, or -1 when none matches.
     */
    private int indexOfArtist(long id) {
        for (int i = 0; i < artistItems.size(); i++) {
            if (artistItems.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private void notifyArtistsChanged() {
        // Both branches rebind the whole outer list, which rebinds the artists row and gives it a
        // new ArtistListAdapter; the first call also refreshes the adapter now on screen.
        if (artistAdapter != null) {
            artistAdapter.notifyDataSetChanged();
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type value is the view type, so it must be one of 1 to 4 to get a
        // matching row; other values give the menu row.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_DOWNLOAD) {
            return new DownloadViewHolder(inflater.inflate(R.layout.list_item_downloads, parent, false));
        } else if (viewType == TYPE_ARTISTS || viewType == TYPE_SUGGESTIONS) {
            return new SectionViewHolder(inflater.inflate(R.layout.list_item_home_content_listing_rec_with_title, parent, false));
        }
        // The menu row is built in code rather than inflated; bindMenu adds its text links on each
        // bind.
        LinearLayout menu = new LinearLayout(parent.getContext());
        menu.setOrientation(LinearLayout.VERTICAL);
        // Not inflated against the parent, so it needs RecyclerView layout params to fill the
        // width.
        menu.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(menu) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyMusicListItem item = items.get(position);
        switch (item.getType()) {
            case TYPE_DOWNLOAD:
                // Until the saved songs are read, the row is the section's placeholder: its title.
                bindDownload((DownloadViewHolder) holder, item.getItem() != null ? (MyMusicOfflineItem) item.getItem()
                        : new MyMusicOfflineItem(null, item.getTitle(), ""));
                break;
            case TYPE_ARTISTS:
                bindArtists((SectionViewHolder) holder, item.getTitle());
                break;
            case TYPE_SUGGESTIONS:
                bindSuggestions((SectionViewHolder) holder, item.getTitle());
                break;
            default:
                // The cast holds because onCreateViewHolder builds a LinearLayout for every type
                // other than 2, 3 and 4.
                bindMenu((LinearLayout) holder.itemView, item.getTitle());
                break;
        }
    }

    private TextView addLink(LinearLayout menu, String text, View.OnClickListener listener) {
        TextView link = new TextView(activity);
        // Converts 12 dp to pixels; a density of 2.0 gives 24 px, and the cast drops any fraction.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        link.setPadding(padding, padding, padding, padding);
        link.setText(text);
        link.setOnClickListener(listener);
        menu.addView(link);
        return link;
    }

    private void bindMenu(LinearLayout menu, String title) {
        // Removing the old links first keeps a recycled menu row from collecting duplicates.
        menu.removeAllViews();
        TextView heading = addLink(menu, title, null);
        // setOnClickListener makes a view clickable even when given null, so the heading is
        // switched back to not clickable.
        heading.setClickable(false);
        addLink(menu, activity.getString(R.string.main_actionbar_settings_menu_item_my_playlists), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity != null) {
                    hostActivity.showPlaylistFragment(PlaylistsFragment.TAB_ALL);
                }
            }
        });
        addLink(menu, activity.getString(R.string.main_actionbar_settings_menu_item_my_collections), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity != null) {
                    hostActivity.showOfflineFragment();
                }
            }
        });
    }

    private void bindArtists(SectionViewHolder holder, String title) {
        holder.title.setText(title);
        holder.list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // A new adapter on every bind replaces the stored reference, so setFollowListener and
        // updateItem reach the adapter now shown.
        artistAdapter = new ArtistListAdapter(activity, artistItems);
        artistAdapter.setFollowListener(followListener);
        holder.list.setAdapter(artistAdapter);
        // The link to the full list is hidden while no artists are followed.
        holder.more.setVisibility(artistItems.isEmpty() ? View.GONE : View.VISIBLE);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openArtistList();
            }
        });
    }

    /**
     * Opens the full list of followed artists over the home screen.
     */
    private void openArtistList() {
        // Does nothing without a host or while the host is finishing.
        if (hostActivity == null || hostActivity.isFinishing()) {
            return;
        }
        // The container is made visible before the fragment is added into it.
        hostActivity.findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        transaction.add(R.id.home_browse_by_fragmant_container, new ArtistListFragment(), "ArtistListFragment");
        // The back-stack entry lets Back remove the artist list and return to My Music.
        transaction.addToBackStack("ArtistListFragment");
        // Commits even after the host's state has been saved, at the cost of the change being lost
        // if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void bindSuggestions(SectionViewHolder holder, String title) {
        holder.title.setText(title);
        holder.more.setVisibility(View.GONE);
        holder.list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // A new adapter on each bind; it shows whatever suggestionItems holds at that time.
        holder.list.setAdapter(new SuggestionAdapter());
    }

    private void bindDownload(DownloadViewHolder holder, final MyMusicOfflineItem offlineItem) {
        // Null for the placeholder built in onBindViewHolder, which has no media item.
        final MediaItem mediaItem = offlineItem.getMediaItem();
        // Uses the song's title when there is one and the placeholder's title otherwise.
        holder.title.setText(mediaItem != null ? mediaItem.getTitle() : offlineItem.getTitle());
        holder.subtitle.setText(offlineItem.getSubtitle());
        // An empty subtitle, such as the placeholder's "", is hidden rather than left as a blank
        // line.
        holder.subtitle.setVisibility(TextUtils.isEmpty(offlineItem.getSubtitle()) ? View.GONE : View.VISIBLE);
        if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getImageUrl())) {
            Glide.with(activity).load(mediaItem.getImageUrl()).into(holder.image);
        } else {
            holder.image.setImageDrawable(null);
        }
        // The subtitle opens IxtaniaPayActivity only when isShowSubscribe is true; otherwise its
        // listener is cleared so a recycled row does not keep an old one.
        holder.subtitle.setOnClickListener(offlineItem.isShowSubscribe() ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, IxtaniaPayActivity.class);
                intent.putExtra("Source", "My Music");
                activity.startActivity(intent);
            }
        } : null);
        if (mediaItem == null) {
            // Clears listeners left by a recycled row, so the placeholder does not react to taps.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap reports the song; otherwise it plays the offline copy by
                // id as MUSIC.
                if (selectionMode) {
                    reportSelected(mediaItem);
                } else {
                    AudioCacheUtils.playOffline(activity, mediaItem.getId(), MediaContentType.MUSIC);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press reports the song in both modes; returning true consumes the event,
                // so the tap handler does not also run.
                reportSelected(mediaItem);
                return true;
            }
        });
    }

    private void reportSelected(MediaItem mediaItem) {
        // No listener means the selection is dropped.
        if (itemSelectionListener != null) {
            itemSelectionListener.onItemSelected(mediaItem);
        }
    }

    /**
     * Used by both the artists and suggestions rows, which share one layout.
     */
    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final RecyclerView list;
        final View more;

        SectionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_title);
            list = itemView.findViewById(R.id.recycler_view_continue_listening);
            more = itemView.findViewById(R.id.text_more);
        }
    }

    private static class DownloadViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final ImageView image;

        DownloadViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.player_queue_line_top_text);
            subtitle = itemView.findViewById(R.id.player_queue_text_media_type_and_name);
            image = itemView.findViewById(R.id.player_queue_media_image);
        }
    }

    /**
     * The songs you may like, side by side; a tap opens the song.
     */
    private class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // The count is read from the outer adapter's list each time, so it follows
            // setArtistItems once the row is rebound.
            return suggestionItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home_listing_song, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MediaItem item = suggestionItems.get(position);
            ((TextView) holder.itemView.findViewById(R.id.text_title)).setText(item.getTitle());
            ImageView poster = holder.itemView.findViewById(R.id.iv_poster);
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                Glide.with(activity).load(item.getImageUrl()).into(poster);
            } else {
                poster.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hostActivity != null) {
                        // Passes a copy of the suggestions as the list the song belongs to, so a
                        // later setArtistItems does not change what was handed over.
                        hostActivity.onShowDetails(item, false, new ArrayList<MediaItem>(suggestionItems));
                    }
                }
            });
        }
    }

    /**
     * Told when the user picks a recently downloaded song for removal from the list.
     */
    public interface ItemSelectionListener {
        /**
         * Receives the song's MediaItem, not the MyMusicOfflineItem that wraps it.
         */
        void onItemSelected(MediaItem item);
    }
}

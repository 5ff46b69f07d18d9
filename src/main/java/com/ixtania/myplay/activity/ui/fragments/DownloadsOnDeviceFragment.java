/*
 * Lists the music files downloaded to the device and lets the user reorder or refresh them.
 * Binding the views runs reloadTask on a background executor. That task loads items when a reload
 * is flagged or the list is empty, sorts them by the three sort flags, and tags each with the
 * offline-music screen source. Back on the UI thread, it either shows an empty message or installs
 * a fresh DownloadsAdapter. The sort popup only changes the flags: title, album and artist orders
 * re-sort the held list in place, while recent order and refresh set needsReload and run the
 * background load again, because recent order is simply the order the loader returns.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.listing.DownloadsAdapter;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.OptionsPopup2;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadsOnDeviceFragment extends OfflineMusicBaseFragment{
    /**
     * Sort mode flags. Each popup branch sets at most one of the three to true, and all three
     * false means title (A to Z) order. The fragment starts in recent mode, which applies no sort
     * at all.
     */
    private boolean sortByRecent = true;
    private boolean sortByAlbum = false;
    private boolean sortByArtist = false;

    /**
     * Makes reloadTask query the downloaded items again even when a list is already held. The
     * recent and refresh options set it, and every successful pass of the task clears it.
     */
    private boolean needsReload = false;

    @Override
    void bindViews(View view) {
        // Each view binding starts a background pass. If a list is already held and no reload is
        // pending, that pass only re-sorts the list and rebuilds the adapter.
        reloadMedia();
    }

    private void reloadMedia() {
        BackgroundExecutor.execute(reloadTask);

    }

    /**
     * Runs on the worker thread, but all view work is posted to the main thread, first the
     * progress indicator and finally the list or empty state. An exception thrown on the worker
     * side is logged and not rethrown.
     */
    Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });
                // Loads only when asked to or when nothing is held, so a re-bind keeps the current
                // list. allMediaItems gets its own list, so later in-place sorts of mediaItems do
                // not reorder it.
                if (needsReload || mediaItems == null || mediaItems.size() == 0) {
                    mediaItems = AppUtils2.getDownloadedMediaItems(getActivity());
                    allMediaItems = new ArrayList<>(mediaItems);
                }

                // Cleared before sorting, so the next pass reuses this list unless a reload is
                // flagged again.
                needsReload = false;
                //if there is any sort, re sort the list
                if (sortByRecent || sortByAlbum || sortByArtist) {
                    // In recent mode neither branch runs, so items keep the loader's order. If
                    // album and artist were both set, album would win.
                    if (sortByAlbum) {
                        sortByAlbumName();
                    } else if (sortByArtist) {
                        sortByArtistName();
                    }
                } else {
                    sortByTitle();
                }
                if (mediaItems != null && mediaItems.size() > 0) {
                    for (MediaItem mediaItem : mediaItems
                    ) {
                        // Every item is marked with the offline music screen source, including
                        // items kept from an earlier load.
                        mediaItem.screensource = ScreenSource.offlinemusic.toString();
                    }
                }
                //show no songs UI
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.logMessage("Media items :::::::::::::::: "+mediaItems.size());
                        // With zero items the parent count becomes 0 and the empty message shows.
                        // Otherwise the count goes to the parent and is recorded as a user
                        // attribute in string form, for example "12".
                        if (mediaItems.size() == 0) {
                            updateParentCount(0);
                            showEmptyMessage(R.string.main_actionbar_settings_menu_item_local_songs);
                        } else {
                            updateParentCount(mediaItems.size());
                            AnalyticsTracker.setUserAttribute(getActivity(), AppboyEvents.localSongsCount, ""+mediaItems.size());
                            // A new adapter is built on every pass instead of notifying the old
                            // one, so it always wraps the freshly sorted list. Mode 7 is passed
                            // both to the constructor and to setMode.
                            adapter = new DownloadsAdapter(getActivity(), mediaItems, getPlayerBar(), 7);
                            adapter.setMode(7);
                            adapter.setAdapterListener(adapterListener);
                            getRecyclerView().setAdapter(adapter);
                            // Resets the selection display to zero selected items for the new
                            // adapter.
                            updateSelectionUi(0);
                        }
                        hideProgress();
                    }
                });

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    /**
     * Sorts the shared mediaItems list in place, so an adapter holding the same list shows the new
     * order after notifyDataSetChanged.
     */
    private void sortByTitle() {
        Collections.sort(mediaItems, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem mediaItem, MediaItem t1) {
                // A null title sorts first. Any other failure makes the pair compare as equal, so
                // the sort continues without throwing.
                try {
                    return compareNullable(mediaItem.getTitle(), t1.getTitle());
                } catch (Exception e) {
                    AppLogger.logException(e);
                    return 0;
                }
            }
        });
    }


    /**
     * Same in-place scheme as sortByTitle, keyed on the album name.
     */
    private void sortByAlbumName() {
        Collections.sort(mediaItems, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem mediaItem, MediaItem t1) {
                // A null album name sorts first. Any other failure makes the pair compare as equal.
                try {
                    return compareNullable(mediaItem.getAlbumName(), t1.getAlbumName());
                } catch (Exception e) {
                    AppLogger.logException(e);
                    return 0;
                }
            }
        });
    }

    /**
     * Same in-place scheme as sortByTitle, keyed on the artist name.
     */
    private void sortByArtistName() {
        Collections.sort(mediaItems, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem mediaItem, MediaItem t1) {
                // A null artist name sorts first. Any other failure makes the pair compare as equal.
                try {
                    return compareNullable(mediaItem.getArtistName(), t1.getArtistName());
                } catch (Exception e) {
                    AppLogger.logException(e);
                    return 0;
                }
            }
        });
    }

    /**
     * Null-first, case-insensitive order. For example, (null, "abba") gives -1, ("abba", null)
     * gives 1, and ("Abba", "ABBA") gives 0, so those two keep their existing relative order
     * because Collections.sort is stable.
     */
    private static int compareNullable(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareToIgnoreCase(b);
    }

    @Override
    void showSortOptions(View view) {
        String[] options;
        // The popup always has five entries: the three sort modes other than the current one, then
        // refresh and settings. In recent mode, for example, the entries are A to Z, album,
        // artist, refresh and settings.
        if (sortByRecent) {
            options = new String[]{getString(R.string.go_offline_option_sort_a_to_z),
                    getString(R.string.go_offline_option_sort_album),
                    getString(R.string.go_offline_option_sort_artist),
                    getString(R.string.go_offline_option_refresh),
                    getString(R.string.go_offline_option_settings)};
        } else if (sortByAlbum) {
            options = new String[]{
                    getString(R.string.go_offline_option_sort_recent),
                    getString(R.string.go_offline_option_sort_a_to_z),
                    getString(R.string.go_offline_option_sort_artist),
                    getString(R.string.go_offline_option_refresh),
                    getString(R.string.go_offline_option_settings)
            };
        } else if (sortByArtist) {
            options = new String[]{
                    getString(R.string.go_offline_option_sort_recent),
                    getString(R.string.go_offline_option_sort_a_to_z),
                    getString(R.string.go_offline_option_sort_album),
                    getString(R.string.go_offline_option_refresh),
                    getString(R.string.go_offline_option_settings)
            };
        } else {
            options = new String[]{getString(R.string.go_offline_option_sort_recent),
                    getString(R.string.go_offline_option_sort_album),
                    getString(R.string.go_offline_option_sort_artist),
                    getString(R.string.go_offline_option_refresh),
                    getString(R.string.go_offline_option_settings)
            };
        }

        try {
            OptionsPopup2 optionsPopup = new OptionsPopup2(getActivity(), options, null, true);
            optionsPopup.setOptionSelectListener(new OptionsPopup2.OptionSelectListener() {
                @Override
                public void onItemSelected(String option) {
                }

                @Override
                public void onOptionSelected(int selection) {
                    // Choices are matched by the label text of the tapped entry, not by its index,
                    // because the positions of the sort entries shift with the current mode.
                    // Recent order cannot be rebuilt by sorting, so this branch reloads from the
                    // loader.
                    if (options[selection].equals(getString(R.string.go_offline_option_sort_recent))) {
                        sortByAlbum = false;
                        sortByArtist = false;
                        sortByRecent = true;
                        sortOption.setText(R.string.sort_by_recent);
                        needsReload = true;
                        reloadMedia();
                    } else if (options[selection].equals(getString(R.string.go_offline_option_sort_a_to_z))) {
                        sortByRecent = false;
                        sortByAlbum = false;
                        sortByArtist = false;
                        sortOption.setText(R.string.sort_by_a_z);
                        // Sorting in place and notifying the existing adapter avoids a reload.
                        // With no items, only the flags and the label change, and the next
                        // reloadTask pass applies the title sort.
                        if (mediaItems != null && mediaItems.size() > 0) {

                            sortByTitle();
                            adapter.notifyDataSetChanged();
                        }

                    } else if (options[selection].equals(getString(R.string.go_offline_option_sort_album))) {
                        sortByRecent = false;
                        sortByArtist = false;
                        sortByAlbum = true;
                        sortOption.setText(R.string.sort_by_album);
                        if (mediaItems != null && mediaItems.size() > 0) {

                            sortByAlbumName();
                            adapter.notifyDataSetChanged();
                        }
                    } else if (options[selection].equals(getString(R.string.go_offline_option_sort_artist))) {
                        sortByRecent = false;
                        sortByArtist = true;
                        sortByAlbum = false;
                        sortOption.setText(R.string.sort_by_artist);
                        if (mediaItems != null && mediaItems.size() > 0) {

                            sortByArtistName();
                            adapter.notifyDataSetChanged();
                        }

                    } else if (options[selection].equals(getString(R.string.go_offline_option_refresh))) {
                        // Forces a fresh query but keeps the current sort flags, which reloadTask
                        // then applies to the new list.
                        needsReload = true;
                        reloadMedia();
                    } else if (options[selection].equals(getString(R.string.go_offline_option_settings))) {
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        intent.putExtra("load_save_offline", true);
                        startActivity(intent);

                    }
                }
            });

            // Anchors the popup to the tapped view. Errors while building or showing it are
            // logged, not thrown.
            optionsPopup.show(view);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    void setupAdapter() {
        // Keeps the sort label in step with the flags. The first true flag in the order recent,
        // album, artist decides the label, and if none is true the label shows A to Z.
        if (sortByRecent) {
            sortOption.setText(R.string.sort_by_recent);
        } else if (sortByAlbum) {
            sortOption.setText(R.string.sort_by_album);
        } else if (sortByArtist) {
            sortOption.setText(R.string.sort_by_artist);
        } else {
            sortOption.setText(R.string.sort_by_a_z);
        }
    }

    @Override
    public void onStart() {
        // Only logs the lifecycle event, then defers to the base class.
        AppLogger.logMessage("DownloadsOnDeviceFragment :::::::::::::::::::::::::::::::::::::: onStart");
        super.onStart();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Runs after the base class has set up the view, then makes the toolbar in this fragment's
        // layout visible.
        View toolbar=view.findViewById(R.id.toolbar_frag);
        toolbar.setVisibility(View.VISIBLE);


    }


}

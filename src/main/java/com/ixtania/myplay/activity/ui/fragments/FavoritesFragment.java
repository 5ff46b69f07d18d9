/*
 * Shows one kind of the signed-in user's favourites. onViewCreated first puts a
 * MediaListingFragment into its own frame. It then asks DataManager for the first page of
 * favourites of the kind picked from the arguments, with this screen as the response listener.
 * onSuccess hands the returned items to that listing, so the listing is always set before the
 * request can answer. onFailure shows a translated message instead.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileFavoriteMediaItems;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.Map;

/**
 * The user's favourites of one kind, named by the arguments an alert or the home screen gives:
 * fav_songs, fav_albums, fav_playlists, fav_videos, fav_artists or fav_video_playlist (songs when
 * none is set). They are listed in a MediaListingFragment; a tap goes to the activity as a
 * MediaItemOptionListener.
 */
public class FavoritesFragment extends BaseFragment implements ResponseListener {

    /**
     * Number of items asked for in the one request made here. The listing then shows them 20 at a
     * time, so 30 items fill a first page of 20 and a second of 10.
     */
    private static final int PAGE_SIZE = 30;

    private MediaListingFragment listing;

    /**
     * The first flag found true wins, in the order checked here: with both fav_albums and
     * fav_videos set, the result is ALBUM. fav_songs is never read; songs come from missing
     * arguments or from no known flag being true.
     */
    private MediaType getFavoriteType() {
        Bundle args = getArguments();
        if (args == null) {
            return MediaType.TRACK;
        } else if (args.getBoolean("fav_albums", false)) {
            return MediaType.ALBUM;
        } else if (args.getBoolean("fav_playlists", false)) {
            return MediaType.PLAYLIST;
        } else if (args.getBoolean("fav_videos", false)) {
            return MediaType.VIDEO;
        } else if (args.getBoolean("fav_artists", false)) {
            return MediaType.ARTIST;
        } else if (args.getBoolean("fav_video_playlist", false)) {
            return MediaType.VIDEO_PLAYLIST;
        }
        return MediaType.TRACK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(inflater.getContext());
        // onViewCreated puts the listing into this frame by this id, so the two must match.
        content.setId(R.id.main_fragmant_container);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listing = new MediaListingFragment();
        Bundle args = new Bundle();
        args.putString("title", AppUtils2.translateText(getActivity(), "Favourites"));
        listing.setArguments(args);
        listing.setShowHeader(true);
        listing.setPaginationEnabled(true);
        if (getActivity() instanceof MediaItemOptionListener) {
            listing.setOptionListener((MediaItemOptionListener) getActivity());
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.main_fragmant_container, listing)
                .commitAllowingStateLoss();
        // Only page 1 is requested; later pages are never asked for here.
        DataManager dataManager = DataManager.getInstance(getActivity());
        dataManager.fetchMediaDetails(getActivity(), getFavoriteType(), dataManager.getAppSettings().getUserId(), 1, PAGE_SIZE, this);
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        // Nothing is shown when the result lacks this key.
        ProfileFavoriteMediaItems favorites = (ProfileFavoriteMediaItems) response.get("result_key_profile_favorite_media_items");
        if (favorites != null && listing != null) {
            listing.setMediaItems(favorites.mediaItems);
        }
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
        // An answer that arrives after the screen has left its activity shows no message.
        if (getActivity() != null) {
            AppUtils2.showMessage(getActivity(), AppUtils2.translateText(getActivity(), "The favourites could not be loaded."));
        }
    }
}

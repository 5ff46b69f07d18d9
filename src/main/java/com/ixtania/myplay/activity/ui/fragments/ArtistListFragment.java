/*
 * Pages a grid of media items from DataManager into an adapter, one page of PAGE_SIZE at a time.
 * The loading, nextPage and lastPageReached fields form the paging state. loadMore sends a request
 * only when none is in flight and the end has not been seen, and onSuccess or onFailure clear
 * loading when the answer arrives. refreshList resets that state, empties the list and loads the
 * first page; onCreateView calls it.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listing.ArtistListAdapter;
import com.ixtania.myplay.activity.util.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All the artists the user follows, three to a row, fetched 30 at a time (request 200456) as the
 * list is scrolled to its end.
 */
public class ArtistListFragment extends BaseFragment implements ResponseListener {

    private static final int PAGE_SIZE = 30;

    private View rootView;
    private ArtistListAdapter adapter;
    private DataManager dataManager;
    private final List<MediaItem> artists = new ArrayList<>();
    /**
     * One-based page number of the next request. It advances only after a non-empty page.
     */
    private int nextPage = 1;
    private boolean loading = false;
    /**
     * Set once a page comes back shorter than PAGE_SIZE or missing; only refreshList clears it.
     */
    private boolean lastPageReached = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = DataManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist_favorite, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.favorite_playlist_recycleView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new ArtistListAdapter(getActivity(), artists, 0, this);
        recyclerView.setAdapter(adapter);
        refreshList(false, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view dropped, late answers skip the progress bar, which the null checks in the
        // callbacks rely on.
        rootView = null;
    }

    /**
     * Shown again: the title is set and the list is fetched again from the first page.
     */
    public void refreshList(boolean animate, boolean isBackFromOtherScreen) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitle("Artists", "");
        }
        nextPage = 1;
        lastPageReached = false;
        artists.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadMore();
    }

    /**
     * Asks for the next page unless one is on its way or the last one came.
     */
    public void loadMore() {
        // dataManager is null until onCreate has run.
        if (loading || lastPageReached || dataManager == null) {
            return;
        }
        loading = true;
        dataManager.fetchPlayHistory(this, nextPage, PAGE_SIZE);
    }

    @Override
    public void onStart(int requestId) {
        if (rootView != null) {
            rootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(int requestId, Map<String, Object> response) {
        // Loading is cleared before the request id check, so an answer with another id also
        // unblocks the next loadMore.
        loading = false;
        if (rootView != null) {
            rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
        if (requestId != 200456) {
            return;
        }
        try {
            List<MediaItem> page = (List<MediaItem>) response.get("result_key_profile_favorite_media_items");
            // E.g. pages of 30 then 12: the short second page ends paging. With exactly 60 items,
            // a third request returns an empty page, which ends paging without advancing nextPage.
            if (page == null || page.size() < PAGE_SIZE) {
                lastPageReached = true;
            }
            if (page != null && !page.isEmpty()) {
                nextPage++;
                adapter.addItems(page);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorMessage) {
        // A failed page leaves nextPage and lastPageReached as they were, so the next loadMore
        // asks for the same page again.
        loading = false;
        if (rootView != null) {
            rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
    }
}

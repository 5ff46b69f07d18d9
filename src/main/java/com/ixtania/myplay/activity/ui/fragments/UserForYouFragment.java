/*
 * Shows recommended content in a RecyclerView. onCreateView inflates the layout and sets up the
 * list. On login or logout changes, loadContent installs a fresh adapter over the held listings
 * and asks DataManager for content, with this fragment as listener. onStart shows the spinner and
 * onFailure hides it. onSuccess stores the returned listings and marks the bucket loaded, then
 * either binds them or, for a logged-in user with no listings, shows the error text.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.listing.UserForYouAdapter;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.HidingScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 */
public class UserForYouFragment extends BaseNotifyFragment implements ResponseListener {
    private DataManager dataManager;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private UserForYouAdapter listAdapter;
    View rootView;
    List<HomeListingData> listings = new ArrayList<>();
    /**
     * Set once a response arrives with both a response object and a bucket id; nothing here resets
     * it.
     */
    public boolean bucketLoaded = false;

    public UserForYouFragment() {
        // Required empty public constructor
    }


    @Override
    protected void onSubscriptionChanged() {

    }

    /**
     * Does nothing when progressBar has not been set up or is already hidden.
     */
    private void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.GONE);
    }

    private void setupRecyclerView() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) rootView.findViewById(com.ixtania.myplay.activimd.R.id.recyclerView);
        recyclerView.setClipToPadding(false);
        // Scroll offsets are only logged; the show and hide callbacks do nothing.
        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
            @Override
            public void onOffsetChanged(int distance) {
                Log.i("onMoved", "onMoved:" + distance);
            }

            @Override
            public void onShown() {

            }

            @Override
            public void onHidden() {

            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * A null or empty list leaves the current adapter untouched. The first non-empty list creates
     * the adapter, and later ones refresh it with the current login state.
     */
    private void bindListings(List<HomeListingData> list) {
        if (!AppUtils2.isNullOrEmpty(list)) {
            if (listAdapter == null) {
                listAdapter = new UserForYouAdapter(getActivity(), list, dataManager.getAppSettings().isLoggedIn());
                recyclerView.setAdapter(listAdapter);
            } else
                listAdapter.refresh(list, dataManager.getAppSettings().isLoggedIn());
        }
    }

    private void showError() {

        if (recyclerView.getVisibility() == View.VISIBLE)
            recyclerView.setVisibility(View.GONE);

        rootView.findViewById(com.ixtania.myplay.activimd.R.id.text_error).setVisibility(View.VISIBLE);
    }

    private void showList() {

        if (rootView.findViewById(com.ixtania.myplay.activimd.R.id.text_error).getVisibility() == View.VISIBLE)
            rootView.findViewById(com.ixtania.myplay.activimd.R.id.text_error).setVisibility(View.GONE);

        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.GONE)
            progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Replaces the adapter with one over the listings already held, then starts a new request. The
     * arguments 1, "27" and null go to fetchRecommendedContent unchanged. If called before the
     * view exists, the recyclerView access throws and the exception is logged without a request
     * being made.
     */
    public void loadContent() {
        try {
            listAdapter = new UserForYouAdapter(getActivity(), listings, dataManager.getAppSettings().isLoggedIn());
            recyclerView.setAdapter(listAdapter);
            dataManager.fetchRecommendedContent(this, 1, "27", null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = DataManager.getInstance(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(com.ixtania.myplay.activimd.R.layout.fragment_user_for_you, container, false);
        // Fetched again here because onDestroyView clears dataManager, and onCreate does not run
        // again when only the view is rebuilt.
        dataManager = DataManager.getInstance(getContext());
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter and dropping the references means a later response sees rootView
        // as null and skips the view updates.
        if(recyclerView!=null)
            recyclerView.setAdapter(null);
        dataManager=null;
        listAdapter=null;
        rootView = null;
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorDescription) {
        hideProgress();
    }

    @Override
    public void onStart(int requestId) {
        showProgress();
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjectsMap) {
        hideProgress();
        switch (requestId) {
            // Only this request id is handled; a result for any other id just hides the spinner.
            case 200409:
                HomeListingResponse response = (HomeListingResponse) responseObjectsMap.get("response");
                String bucketName = (String) responseObjectsMap.get("bucket_id");
                // With a missing response or bucket id, nothing changes and bucketLoaded keeps its
                // value.
                if (response == null || TextUtils.isEmpty(bucketName)) {
                    return;
                }
                bucketLoaded = true;
                listings = response.getListings();
                // With the view gone, the listings are still kept, so the next loadContent builds
                // its adapter from them.
                if (rootView == null)
                    break;
                // An empty result shows the error text only to a logged-in user; for a logged-out
                // user the list area is left unchanged.
                if (AppUtils2.isNullOrEmpty(listings)) {
                    if (AppPreferences.getInstance(getActivity()).isLoggedIn())
                        showError();
                } else {
                    showList();
                    bindListings(listings);
                }
                break;
        }
    }

    /**
     * Login and logout both reload the content, so the adapter is rebuilt with the new login
     * state.
     */
    @Override
    protected void onLoginChanged() {
        super.onLoginChanged();
        loadContent();
    }

    @Override
    protected void onLogoutChanged() {
        super.onLogoutChanged();
        loadContent();
    }
}

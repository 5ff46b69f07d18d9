package com.ixtania.myplay.activity.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.fragments.ArtistDetailFragment;
import com.ixtania.myplay.activity.ui.fragments.PodcastDetailFragment;
import com.ixtania.myplay.activity.util.AppUtils2;

/**
 * Opens an artist page (or, for a podcast, its show page) on top of the home screen, from a
 * similar-artist tile. The intent carries "EXTRA_MEDIAITEM_DATA", "flurry_source_section" and
 * "flurry_sub_source_section", handed to the page as its arguments.
 */
public class ArtistDetailActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setHomeScreenVisible(false);
        setTabsVisible(false);
        setBottomBarVisible(false);
        initPlayerBar();
        if (savedInstanceState == null) {
            MediaItem mediaItem = (MediaItem) getIntent().getSerializableExtra("EXTRA_MEDIAITEM_DATA");
            Bundle args = new Bundle();
            args.putSerializable("EXTRA_MEDIAITEM_DATA", mediaItem);
            args.putString("flurry_source_section", getIntent().getStringExtra("flurry_source_section"));
            args.putString("flurry_sub_source_section", getIntent().getStringExtra("flurry_sub_source_section"));
            Fragment fragment = mediaItem != null && mediaItem.getMediaType() == MediaType.PODCAST
                    ? new PodcastDetailFragment() : new ArtistDetailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_browse_by_fragmant_container, fragment, fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The page opened with the activity is not on the back stack, so Back on it closes the
     * activity; pages opened from it are popped first.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * Offline, the offline dialog shows instead, unless skipOfflineCheck.
     */
    @Override
    public void openPodcastDetail(MediaItem mediaItem, boolean skipOfflineCheck) {
        if (!skipOfflineCheck && !AppUtils2.isOnline()) {
            showOfflineDialog(new ErrorCallback() {
            });
            return;
        }
        PodcastDetailFragment fragment = new PodcastDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_MEDIAITEM_DATA", mediaItem);
        args.putString("flurry_source_section", mediaItem.getSourceSection() == null ? "" : mediaItem.getSourceSection());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit)
                .add(R.id.home_browse_by_fragmant_container, fragment, "PodcastDetailFragment")
                .addToBackStack("PodcastDetailFragment")
                .commitAllowingStateLoss();
    }
}

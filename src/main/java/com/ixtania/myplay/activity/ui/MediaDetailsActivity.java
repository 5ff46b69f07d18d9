/*
 * Hosts media detail screens in one FrameLayout built in code. onCreate adds the first
 * ContentFragment from the intent extras. openVideoList, openAlbumDetails and showMediaItemDetails
 * each build a fragment with its own arguments and pass it to push. push adds that fragment above
 * the current one with a back-stack entry, so Back removes them one at a time.
 */
package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.view.Menu;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.fragments.MediaListingFragment;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;

/**
 * Shows the details of one album, playlist, track or video outside the home screen. The intent's
 * extras ("EXTRA_MEDIA_ITEM" and the rest) are the details' arguments; further screens opened
 * from them (related videos, the album, another item) stack up in the same container.
 */
public class MediaDetailsActivity extends MainActivity {

    /**
     * Null until onCreateOptionsMenu has run, so getMenu returns null before then.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id must be set before any transaction targets it, because every fragment here is
        // added to this container.
        container.setId(R.id.main_fragmant_container_media_detail);
        setContentView(container);
        // After recreation the fragment manager restores the existing fragments itself; adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            // Copies the extras so the fragment's arguments are a separate Bundle, and falls back
            // to an empty one when the intent has no extras.
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            ContentFragment fragment = new ContentFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragmant_container_media_detail, fragment, "MediaDetailsActivity")
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The options menu, once it was created; the details look up the cast item in it.
     */
    public Menu getMenu() {
        return menu;
    }

    public void openVideoList(Bundle args, MediaItemOptionListener listener) {
        MediaListingFragment videoListFragment = new MediaListingFragment();
        videoListFragment.setArguments(args);
        videoListFragment.setOptionListener(listener);
        push(videoListFragment, "MediaListingFragment");
    }

    public void openAlbumDetails(MediaItem mediaItem, MediaItemOptionListener listener) {
        ContentFragment albumFragment = new ContentFragment();
        // The album item carries only the album id, the ALBUM type and the source section; its
        // text fields are empty and its numbers are zero.
        MediaItem album = new MediaItem(mediaItem.getAlbumId(), "", "", "", "", "", MediaType.ALBUM.toString(), 0, 0, mediaItem.getSourceSection());
        album.setMediaContentType(MediaContentType.MUSIC);
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_MEDIA_ITEM", album);
        args.putString("flurry_source_section", mediaItem.getSourceSection());
        albumFragment.setArguments(args);
        push(albumFragment, "ContentFragment");
    }

    /**
     * Opens the details of another item above the current ones.
     */
    public void showMediaItemDetails(MediaItem mediaItem) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
        args.putString("flurry_source_section", mediaItem.getSourceSection());
        fragment.setArguments(args);
        push(fragment, "MediaDetailsActivity");
    }

    private void push(androidx.fragment.app.Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit,
                R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        // Uses add rather than replace, so the screens underneath stay in the container behind the
        // new one.
        transaction.add(R.id.main_fragmant_container_media_detail, fragment, tag);
        transaction.addToBackStack(tag);
        // Unlike commit, this does not throw if state was already saved; the transaction may then
        // be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void openPodcastDetail(MediaItem mediaItem, boolean skipOfflineCheck) {
        showMediaItemDetails(mediaItem);
    }
}

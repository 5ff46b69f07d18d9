package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.dialogs.ShareDialogFragment;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaListingFragment;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.OptionsPopup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen showing the details of one media item (album, playlist, track, podcast...). Its
 * arguments are those of the MediaDetailsFragment it holds as a child ("EXTRA_MEDIA_ITEM",
 * "flurry_source_section"...); the child reads them through its host.
 */
public class ContentFragment extends BaseFragment {

    private MediaDetailsFragment detailsFragment;
    private MediaItemOptionListener optionListener;
    /**
     * Top of the child's tabs, kept here so a re-created child finds it again.
     */
    private int tabsTop = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.main_fragmant_container_media_detail);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.main_fragmant_container_media_detail);
        if (existing instanceof MediaDetailsFragment) {
            detailsFragment = (MediaDetailsFragment) existing;
            detailsFragment.setHost(this);
            setOptionListeners();
        } else {
            showDetails();
        }
    }

    /**
     * Hands the details child this screen's option listener, or the activity's when it has none.
     */
    private void setOptionListeners() {
        MediaItemOptionListener listener = optionListener;
        if (listener == null && getActivity() instanceof MediaItemOptionListener) {
            listener = (MediaItemOptionListener) getActivity();
        }
        if (listener != null) {
            detailsFragment.setMediaItemOptionListener(listener);
        }
        detailsFragment.setOptionListener(trackOptions(getActivity(), listener));
    }

    /**
     * Adds a new details child built from this screen's arguments, replacing any earlier one.
     */
    private void showDetails() {
        detailsFragment = new MediaDetailsFragment();
        detailsFragment.setArguments(getArguments());
        // The host must be set before the child's onCreate, which reads its arguments through it.
        detailsFragment.setHost(this);
        setOptionListeners();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.main_fragmant_container_media_detail, detailsFragment)
                .commitAllowingStateLoss();
    }

    public void setTabsTop(int top) {
        tabsTop = top;
    }

    public int getParentValue() {
        return tabsTop;
    }

    /**
     * True when the details child is attached and, if requireView, has its view.
     */
    public boolean isReady(boolean requireView) {
        if (detailsFragment == null || !detailsFragment.isAdded()) {
            return false;
        }
        return !requireView || detailsFragment.getView() != null;
    }

    /**
     * Called when this screen is shown again. reload builds the details child anew so it loads
     * its content again; showBottomBar shows or hides the activity's bottom bar.
     */
    public void refreshView(boolean reload, boolean showBottomBar) {
        if (reload && isAdded()) {
            showDetails();
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBottomBarVisible(showBottomBar);
        }
    }

    /**
     * Opens the list of videos in args ("fragment_argument_media_items", "title") above this
     * screen; the list's options go to listener.
     */
    public void openVideoList(Bundle args, MediaItemOptionListener listener) {
        MediaListingFragment videoListFragment = new MediaListingFragment();
        videoListFragment.setArguments(args);
        videoListFragment.setOptionListener(listener);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        transaction.add(R.id.home_browse_by_fragmant_container, videoListFragment, "MediaListingFragment");
        transaction.addToBackStack("MediaListingFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens the details of the album of mediaItem in a new screen above this one; the album's
     * item options go to listener.
     */
    public void openAlbumDetails(MediaItem mediaItem, MediaItemOptionListener listener) {
        ContentFragment albumFragment = new ContentFragment();
        MediaItem album = new MediaItem(mediaItem.getAlbumId(), "", "", "", "", "", MediaType.ALBUM.toString(), 0, 0, mediaItem.getSourceSection());
        album.setMediaContentType(MediaContentType.MUSIC);
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_MEDIA_ITEM", album);
        args.putString("flurry_source_section", mediaItem.getSourceSection());
        albumFragment.setArguments(args);
        albumFragment.optionListener = listener;
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        transaction.add(R.id.home_browse_by_fragmant_container, albumFragment, "ContentFragment");
        transaction.addToBackStack("ContentFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * What the options of a details screen's track rows do: "Add to playlist" opens the playlist
     * picker for the track, the others go to the listener's action for the track.
     */
    public static OptionsPopup.OptionListener trackOptions(final FragmentActivity activity,
            final MediaItemOptionListener listener) {
        return new OptionsPopup.OptionListener() {
            @Override
            public void onLabelSelected(Track track, String label) {
                MediaItem item = AppUtils2.toMediaItem(track);
                if (label.equals(activity.getString(R.string.more_menu_add_to_playlist))) {
                    PlaylistDialog.newInstance(Collections.singletonList(track), false, "")
                            .show(activity.getSupportFragmentManager(), "PlaylistDialogFragment");
                } else if (listener == null) {
                    return;
                } else if (label.equals(activity.getString(R.string.music_detial_3dot_for_playnext))) {
                    listener.onMediaItemOptionPlayNextSelected(item, -1);
                } else if (label.equals(activity.getString(R.string.media_details_custom_dialog_long_click_add_to_queue))) {
                    listener.onMediaItemOptionAddToQueueSelected(item, -1);
                } else if (label.equals(activity.getString(R.string.music_detial_3dot_for_video))) {
                    listener.onMediaItemOptionShowVideoSelected(item, -1);
                } else if (label.equals(activity.getString(R.string.video_player_setting_menu_share))) {
                    // The song is shared as the details screens share theirs (the listener's share
                    // takes videos).
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("title_data", track.getTitle());
                    data.put("sub_title_data", track.getAlbumName());
                    data.put("media_type_data", MediaType.TRACK);
                    data.put("content_id_data", track.getId());
                    ShareDialogFragment.newInstance(data, "").show(activity.getSupportFragmentManager(), "ShareDialogFragment");
                } else if (label.equals(activity.getString(R.string.media_details_custom_dialog_long_click_view_details))) {
                    // Position -1 would also queue the song as its details open; 0 only opens them.
                    listener.onMediaItemOptionShowDetailsSelected(item, 0);
                }
            }

            @Override
            public void onIndexSelected(Track track, int position) {
            }
        };
    }
}

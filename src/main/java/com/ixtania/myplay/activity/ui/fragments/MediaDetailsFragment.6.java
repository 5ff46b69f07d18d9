package com.ixtania.myplay.activity.ui.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.operations.common.RequestMethod;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.ContentFragment;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsActivity;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageEditText;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MediaDetailsFragment extends BaseNotifyFragment implements ResponseListener, PlayerService.PlayerCallbacks {

    private DataManager dataManager;

    public MediaItem mediaItem;

    private String pendingTitle;

    private PlaylistCM playlistManager;

    public MediaSetDetails mediaSetDetails;

    private boolean isPlaylist;

    /**
     * hold the track count in case it's a a playlist
     */
    private int playlistTrackCount;

    private int loadedCount;
    /**
     * variable to hold the position for the set loads
     */
    private int lastPosition;
    private boolean isFirstLoad;
    private ResponseListener listener;
    private View backgroundView;
    public ContentFragment playerController;
    String contentTypeLabel;
    /**
     * Header transparency from 0 to 255. It starts fully opaque, so the first header uses the
     * theme colour.
     */
    public int alpha = 255;

    public int position;

    View contentView;
    List<Track> tracks;
    boolean isLoadingMore = false;

    public void updateHeader(MediaItem mediaItem) {
        try {
            String mediaTitle = "";
            // Album titles fall back from album name to item title to the set title. Other types
            // go straight to the set title when their own title is empty.
            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                mediaTitle = mediaItem.getAlbumName();
                if (TextUtils.isEmpty(mediaTitle)) {
                    mediaTitle = mediaItem.getTitle();
                }
                if (TextUtils.isEmpty(mediaTitle)) {
                    mediaTitle = mediaSetDetails.getTitle();
                }
            } else {
                mediaTitle = mediaItem.getTitle();
            }
            if (TextUtils.isEmpty(mediaTitle)) {
                mediaTitle = mediaSetDetails.getTitle();
            }

            if (playerController != null) {
                contentTypeLabel = mediaTitle;
            }

            // Video-in-audio screens show "album | type | N songs", e.g. a set with 12 tracks ends
            // in "12 songs".
            if (getFragmentArguments().getString("video_in_audio_content_id") != null) {
                String albumName = mediaSetDetails.getAlbumName();
                String type = mediaSetDetails.getTypeName();
                String totalVideos = mediaSetDetails.getTrackCount() + "";

                StringBuilder filterContent = new StringBuilder();
                filterContent.append(albumName);
                filterContent.append(" | ");
                filterContent.append(type);
                filterContent.append(" | ");
                filterContent.append(totalVideos).append(" songs");
                updateTitleSubtitle(mediaTitle, filterContent.toString(), alpha);
            } else {
                String details = buildDetailsSubtitle(mediaSetDetails);
                updateTitleSubtitle(mediaTitle, details, alpha);

            }

            updateTitleTextColor(alpha);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void updateTitleSubtitle(String title, String subTitle, int headerTransparency) {
        if (title != null) {
            try {
                // With exactly one back stack entry the title is left as it is. If the check
                // throws, the title is still set below.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    AppLogger.d("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleSubtitle Skip");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppLogger.d("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleSubtitle");

            setTitles(title, subTitle);
            notifyActivityTitle("detailpage");
        }
    }

    public void updateTitleTextColor(int headerTransparency) {
        try {
            // Outside MediaDetailsActivity, a single back stack entry skips all styling and
            // listener setup below.
            if (!(getActivity() instanceof MediaDetailsActivity)
                    && getActivity().getSupportFragmentManager().getBackStackEntryCount() == 1) {
                AppLogger.d("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleTextColor1 Skip");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppLogger.d("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleTextColor1");
            final LanguageEditText titleInput;
            final ImageView okButton;
            if (isPlaylist) {
                titleInput = (LanguageEditText) backgroundView.findViewById(R.id.header_playlist);
            } else
            {
                titleInput = ((LanguageEditText) backgroundView.findViewById(R.id.header));
            }
            final ImageView back = (ImageView) backgroundView.findViewById(R.id.ivBackBtn);

            final GlymphTextView actionbar_share = (GlymphTextView) backgroundView.findViewById(R.id.iv_item_main_actionbar_share);
            final GlymphTextView anyway_menu = (GlymphTextView) backgroundView.findViewById(R.id.iv_item_main_actionbar_menu);
            okButton = (ImageView) backgroundView.findViewById(R.id.imgok);

            // Only playlist titles are editable. An empty name or the unchanged name shows a toast
            // instead of sending an update.
            if(isPlaylist)
            {
            	titleInput.setEnabled(true);
            	titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            	    @Override
            	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	    	
            	    	String title = titleInput.getText().toString().trim();
            	    	if (!AppUtils2.isOnline()) {
            		    	  AppUtils2.showNoConnectionMessage(getActivity());
            		      }else if (isPlaylist) {
            		    	  {
            		    		  if (!TextUtils.isEmpty(title)) {
            			    		  if (title.equals(playlistManager.getName())) {
            			    			  AppUtils2.makeToast(getActivity(), getActivity().getResources().getString(R.string.playlist_no_update), Toast.LENGTH_SHORT).show();	
            			    		  }else {
            			    			  AppUtils2.hideSoftKeyboard(getActivity());
            			    			  dataManager.updatePlaylist(MediaDetailsFragment.this, playlistManager.getId(), title, "",RequestMethod.UPDATE);		
									}
            			    		  
            			    	  }else {
            			    		  AppUtils2.makeToast(getActivity(), getActivity().getResources().getString(R.string.txt_error_create_playlist_name), Toast.LENGTH_SHORT).show();
            			    	  }
            		    	  }
            		    	  
            		      }
            	    	// Returning false leaves the default editor action handling in place after
            	    	// the checks above.
            	    	return false;
            	          }
            	});
            	
            	(backgroundView.findViewById(R.id.imgok)).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                    	
                    	String title = titleInput.getText().toString().trim();
                    	if (!AppUtils2.isOnline()) {
                	    	  AppUtils2.showNoConnectionMessage(getActivity());
                	      }else if (isPlaylist) {
                	    	  if (TextUtils.isEmpty(title)) {
                	    		  AppUtils2.makeToast(getActivity(), getActivity().getResources().getString(R.string.txt_error_create_playlist_name), Toast.LENGTH_SHORT).show();
							}else if (title.equals(playlistManager.getName())) {
		    			  AppUtils2.makeToast(getActivity(), getActivity().getResources().getString(R.string.playlist_no_update), Toast.LENGTH_SHORT).show();	
		    		  	}else {
                	    	  AppUtils2.hideSoftKeyboard(getActivity());
                	    	  // Clearing focus closes editing on a button tap, which the keyboard
                	    	  // action path does not do.
                	    	  titleInput.clearFocus();
                	    	  dataManager.updatePlaylist(MediaDetailsFragment.this, playlistManager.getId(), title, "",RequestMethod.UPDATE);	
                	    	  }
                	    	}
                }});
            	
            		titleInput.addTextChangedListener(new TextWatcher() {

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								// show the confirm button only while the name differs from the saved one
								try {
									if (okButton != null) {
										// Compares the untrimmed text while submitting trims it. A
										// name with only trailing spaces added shows the button,
										// but submitting reports no update.
										if (!playlistManager.getName().equals(s.toString())) {
											okButton.setVisibility(View.VISIBLE);
											
										}else {
											okButton.setVisibility(View.GONE);
										}
									}
								}catch (Exception e) {
									AppLogger.logException(e);
								}
							}
					});	
            	
               }          
            Drawable backArrowDrawable = getResources().getDrawable(R.drawable.back_material_btn);
            // Headers at 160 or more of 255 take the theme's toolbar title colour; lower values
            // fall back to plain white. The != 0 test adds nothing once >= 160 holds.
            if ((headerTransparency != 0 && headerTransparency >= 160)) {
                if (contentView != null) {

                    // The cast assumes a HomeActivity whenever contentView is set. Any other
                    // activity throws here, and the outer catch then skips the remaining colour
                    // changes.
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.updateToolbarDividerAndShadow(false, false);

                }

                titleInput.setTextColor(AppUtils2.getThemeColor(getActivity(),R.attr.toolbar_title_color,R.color.white));

                // mutate() gives this drawable its own state, so the colour filter does not tint
                // other users of the same back-arrow resource.
                backArrowDrawable.mutate().setColorFilter(AppUtils2.getThemeColor(getActivity(),R.attr.toolbar_title_color,R.color.white), PorterDuff.Mode.SRC_ATOP);

                actionbar_share.setTextColor((AppUtils2.getThemeColor(getActivity(),R.attr.toolbar_title_color,R.color.white)));
                anyway_menu.setTextColor((AppUtils2.getThemeColor(getActivity(),R.attr.toolbar_title_color,R.color.white)));


            } else {
                if (contentView != null) {

                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.updateToolbarDividerAndShadow(false, false);

                }

                titleInput.setTextColor(getResources().getColor(R.color.white));

                backArrowDrawable.mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

                actionbar_share.setTextColor(getResources().getColor(R.color.white));
                anyway_menu.setTextColor(getResources().getColor(R.color.white));

            }

            back.setImageDrawable(backArrowDrawable);
            updateCastButtonColor();
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }


    }


    public void loadNextTracks() {
        if (isPlaylist) {
            ArrayList<Track> arrayLocation = getTracks();
            // tracks is rebuilt as a fresh copy of the current list rather than appended to.
            tracks = new ArrayList<Track>();
            int loadedTracks = 0;
            if (arrayLocation != null) {
                loadedTracks = arrayLocation.size();
                // loadedCount records how many tracks were already held before the next page is
                // requested.
                loadedCount = loadedTracks;
                tracks.addAll(arrayLocation);
            }
            if (loadedTracks < playlistTrackCount) {
                // The sync uses a fresh playlist built from the media item's id and title,
                // carrying over the current metadata.
                PlaylistCM playlist = new PlaylistCM(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
                playlist.setMetadata(playlistManager.getMetadata());
                // Start positions are 1-based with pages of 20. With 20 of 45 tracks held, this
                // asks for tracks 21 to 40.
                dataManager.syncPlaylist(listener, playlist, 3, loadedTracks + 1, 20);

            } else {
                // Every track is already loaded, so the whole playlist can be offered offline.
                makeOfflineAvailable(playlistManager);
            }
        }
    }

    /**
     * Requests the next page of playlist tracks unless a request is already running.
     */
    public void loadMoreTracks(int loadedTracks) {
        // Skips when a page is in flight, for non-playlists, or once every track is loaded.
        if (!isLoadingMore && isPlaylist && loadedTracks < playlistTrackCount) {
            // Here the start is offset by lastPosition instead of the +1 used in loadNextTracks.
            // With lastPosition 0 and 20 loaded, the page starts at 20.
            dataManager.syncPlaylist(this, playlistManager, 0, lastPosition + loadedTracks, 20);
            // Set only after the request is issued. Nothing in this method clears it, so later
            // pages wait until it is reset.
            isLoadingMore = true;
            showFetchingToast();
        }
    }

    @Override
    public void onPlayerUpdate() {
    }

}

/*
 * Flattens a list of home listing sections into one mixed list of rows for a RecyclerView and
 * binds each row to its own card layout. rebuildItems fills items with marker strings (sign-in
 * prompt, main title, ad slot keys), each section's HomeListingData header and grouped content
 * rows: pairs for video sections, triples otherwise. getItemViewType maps each entry to a numeric
 * type, onCreateViewHolder inflates the matching holder and onBindViewHolder fills it. refresh
 * swaps in new data by setting loggedIn, rebuilding the list and then notifying the RecyclerView.
 * Banner containers are cached per ad key in adLayouts, and card clicks are routed to HomeActivity
 * together with analytics tracking.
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
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.UserForYouContent;
import com.ixtania.myplay.activity.data.dao.ixtania.UserForYouVideoContent;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.services.FavoriteArtistService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.LoginActivity;
import com.ixtania.myplay.activity.ui.widgets.BoldItalicTitleTextView;
import com.ixtania.myplay.activity.ui.widgets.CustomFavoriteView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserForYouAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Prefix of the ad slot marker strings; the section index is appended, so keys look like the
     * prefix plus 1, 2, 4, 6 and so on.
     */
    private static String adUnitIdPrefix = "ad_unit_id_";
    /**
     * Mixed row list: String markers, HomeListingData section headers, UserForYouContent triples
     * and UserForYouVideoContent pairs; getItemViewType tells them apart by runtime type.
     */
    private List<Object> items = new ArrayList<>();

    private ImageLoader imageManager;
    private AdManager adManager;
    /**
     * Banner container per ad key, kept for the adapter's lifetime (refresh does not clear it), so
     * a recycled ad row reattaches the banner already loaded for that key instead of requesting a
     * new one.
     */
    private HashMap<String, RelativeLayout> adLayouts = new HashMap<String, RelativeLayout>();


    private Activity activity;
    /**
     * Read by rebuildItems to decide whether the sign-in row leads the list.
     */
    private boolean loggedIn;

    /**
     * activity and loggedIn are assigned before rebuildItems because it reads loggedIn and passes
     * activity to the ad check; the image and ad managers are only needed later, at bind time.
     */
    public UserForYouAdapter(Activity activity, List<HomeListingData> list, boolean loggedIn) {
        this.activity = activity;
        this.loggedIn = loggedIn;
        rebuildItems(list);

        imageManager = ImageLoader.getInstance(activity);
        adManager = AdManager.getInstance(activity);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // String markers come first: "maintitle" gives 0, "signin" gives 4, and any ad key gives
        // 6.
        if (items.get(position) instanceof String) {
            if (items.get(position).equals("maintitle")) {
                return 0;
            } else if (items.get(position).equals("signin")) {
                return 4;
            } else if (((String) items.get(position)).startsWith(adUnitIdPrefix)) {
                return 6;
            }

        } else if (items.get(position) instanceof UserForYouContent) {
            // Only the first card of a triple decides the row type, so a row whose first item is
            // "artist_detail" gets the artist layout (5) and every other triple gets the album
            // layout (1).
            if (((UserForYouContent) items.get(position)).getFirst().getType().equals("artist_detail")) {
                return 5;  // for artist section
            } else {
                return 1;     // for album / playlist section
            }
        } else if (items.get(position) instanceof UserForYouVideoContent) {
            return 2;
        } else if (items.get(position) instanceof HomeListingData) {
            return 3;
        }


        // An entry matching none of the cases falls to the base class, which returns 0, the same
        // type as the main title row.
        return super.getItemViewType(position);
    }

    /**
     * loggedIn is set before rebuilding because rebuildItems reads it; notifyDataSetChanged then
     * redraws every row, since no finer change events are sent.
     */
    public void refresh(List<HomeListingData> list, boolean loggedIn) {
        this.loggedIn = loggedIn;
        rebuildItems(list);
        notifyDataSetChanged();
    }

    /**
     * Output order for a logged-out user with three sections: signin, maintitle, header 0, rows 0,
     * ad 1, header 1, rows 1, header 2, rows 2, ad 2. Sections beyond the first six (or four for
     * video) contents are cut; the more button on the header opens the rest.
     */
    public void rebuildItems(List<HomeListingData> list) {
        List<Object> tempList = new ArrayList<>();


        // The sign-in row is written into items at once, so it stays the only row when the section
        // list turns out empty; when sections exist, the same marker starts tempList and is
        // written again below.
        if (!loggedIn) {
            tempList.add("signin");
            items.clear();
            items.addAll(tempList);
        }

        if (!AppUtils2.isNullOrEmpty(list)) {
            tempList.add("maintitle");
            // Evaluated once per rebuild, so all ad slots in one pass follow the same decision.
            boolean isAdvertisementEnable =
                    AppLogger.canShowAds(activity);
            for (int i = 0; i < list.size(); i++) {

                // an ad goes after the first section and after every even section from the third on
                if (i == 1 && isAdvertisementEnable)
                    tempList.add(adUnitIdPrefix + i);


                // The section header goes in before its rows, so the ad added at i == 1 sits
                // between section 0's rows and section 1's header.
                tempList.add(list.get(i));
                List<HomeListingContent> listHomeList = list.get(i).getContents();

                List<UserForYouContent> listItems = new ArrayList<>();
                List<UserForYouVideoContent> listVideoItems = new ArrayList<>();

                // Type "22" sections are built as two-column video rows from at most four
                // contents; every other type becomes three-column rows from at most six. The type
                // is compared with equals, so it must be non-null.
                if (list.get(i).getType().equals("22")) {
                    UserForYouVideoContent sectionItem = null;

                    int count = 0;
                    // Example with contents a, b, c, d, e: only a to d are used, giving rows (a,
                    // b) and (c, d); with three contents the rows are (a, b) and (c, empty).
                    for (int j = 0; j < listHomeList.size() && j < 4; j++) {

                        HomeListingContent item = listHomeList.get(j);
                        // Position is 1-based within the section and is what the click analytics
                        // report.
                        item.setPosition(j + 1);

                        // Each item receives a fresh list of the same first four contents of its
                        // section; the click handlers later look the item up in this list to get
                        // its start index. Any exception while copying is swallowed and the item
                        // keeps whatever list it had.
                        try {
                            List<HomeListingContent> list1 = new ArrayList<>();

                            for (int k = 0; k < listHomeList.size() && (k < 4); k++) {
                                list1.add(listHomeList.get(k));
                            }
                            item.setItems(list1);

                        } catch (Exception e) {
                        }


                        // Section tagging runs after setItems so each item is labelled with its
                        // play type before the parent title is attached.
                        applyContentSection(item);
                        item.setParentTitle(list.get(i).getTitle());

                        // count alternates 0, 1, 0, 1: on 0 a new pair is started and added to the
                        // row list at once, so a trailing odd item still gets a row with an empty
                        // second slot.
                        if (count == 0) {
                            sectionItem = new UserForYouVideoContent();
                            sectionItem.setFirst(item);
                            count++;
                            listVideoItems.add(sectionItem);
                        } else if (count == 1) {
                            if (sectionItem != null) {
                                sectionItem.setSecond(item);
                                count = 0;
                            }

                        }

                    }
                    // Video rows are appended after the section header only when at least one row
                    // was built, so an empty section leaves just its header.
                    if (!AppUtils2.isNullOrEmpty(listVideoItems))
                        tempList.addAll(listVideoItems);
                } else {
                    UserForYouContent userForYouContent = null;


                    int count = 0;

                    // Same scheme with triples: count cycles 0, 1, 2. Example with seven contents
                    // a to g: only six are read, giving rows (a, b, c) and (d, e, f); with four
                    // contents the rows are (a, b, c) and (d, empty, empty).
                    for (int j = 0; j < listHomeList.size() && j < 6; j++) {

                        HomeListingContent item = listHomeList.get(j);
                        item.setPosition(j + 1);
                        try {
                            List<HomeListingContent> list1 = new ArrayList<>();

                            for (int k = 0; k < listHomeList.size() && (k < 6); k++) {
                                list1.add(listHomeList.get(k));
                            }
                            item.setItems(list1);

                        } catch (Exception e) {
                        }

                        applyContentSection(item);
                        item.setParentTitle(list.get(i).getTitle());


                        // check if item is first of the row
                        if (count == 0) {
                            userForYouContent = new UserForYouContent();
                            userForYouContent.setFirst(item);
                            count++;
                            listItems.add(userForYouContent);
                        } else if (count == 1) {
                            // The second item is only stored while a row is open; count moves to 2
                            // so the next item becomes the third.
                            if (userForYouContent != null) {
                                userForYouContent.setSecond(item);
                                count++;
                            }
                        } else if (count == 2) {
                            // The third item closes the row; resetting count to 0 makes the next
                            // item start a new triple.
                            if (userForYouContent != null) {
                                userForYouContent.setThird(item);
                                count = 0;
                            }
                        }
                    }
                    if (!AppUtils2.isNullOrEmpty(listItems))
                        tempList.addAll(listItems);
                }
                // Example with five sections (i from 0 to 4): slots are added after sections 2 and
                // 4, giving keys with 2 and 4 appended; together with the one added at i == 1 the
                // list holds three ad rows.
                if (i > 1 && (i) % 2 == 0 && isAdvertisementEnable)
                    tempList.add(adUnitIdPrefix + i);
            }
            // tempList always holds at least "maintitle" here, so items is always replaced on this
            // path.
            if (!AppUtils2.isNullOrEmpty(tempList)) {
                items.clear();
                items.addAll(tempList);
            }
        } else {
            // With no sections, a logged-in user gets an empty list; a logged-out user keeps the
            // single sign-in row set above.
            if(loggedIn){
                items.clear();
            }

        }


    }

    /**
     * Tags each item with a section name and play type based on its content type. Types not listed
     * keep "music_home" and ScreenSource.music. Type is compared with equals, so it must be
     * non-null.
     */
    private void applyContentSection(HomeListingContent item) {
        String sectionName = "music_home";
        String contentPlayType = ScreenSource.music.toString();

        if (item.getType().equals("1")) {
            sectionName = "recommended_albums";
            contentPlayType = ScreenSource.recommended_album.toString();
        } else if (item.getType().equals("playlist")) {
            sectionName = "recommended_playlists";
            contentPlayType = ScreenSource.recommended_playlist.toString();
        } else if (item.getType().equals("artist_detail")) {
            sectionName = "recommended_artists";
            contentPlayType = ScreenSource.recommended_artist_radio.toString();
        } else if (item.getType().equals("21")) {
            sectionName = "recommended_songs";
            contentPlayType = ScreenSource.recommended_song.toString();
        }
        item.setContentPlayType(contentPlayType);
        item.setSectionName(sectionName);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are matched by class rather than by view type; the main title and sign-in rows
        // need no binding because their layouts are static.
        if (holder instanceof ListingTitleViewHolder) {
            final HomeListingData data = (HomeListingData) items.get(position);
            final List<HomeListingContent> beans = data.getContents();

            final ListingTitleViewHolder titleHolder = (ListingTitleViewHolder) holder;
            titleHolder.title.setText(data.getTitle());
            // The section is stored as the tag so the click listener reads the header's data back
            // from the view.
            titleHolder.moreButton.setTag(data);

            // The more button appears only when the section has at least as many contents as one
            // block shows: four for video, six otherwise. Example: a non-video section with five
            // contents shows all five in rows and hides the button.
            int desiredItems = (data.getType().equalsIgnoreCase("22")) ? 4 : 6;
            if (beans.size() >= desiredItems) {
                titleHolder.moreButton.setVisibility(View.VISIBLE);
                titleHolder.moreButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (v.getTag() != null) {

                            // Video sections open the more-listing screen; all others open the
                            // bucket view. Both calls need the host to be HomeActivity and do
                            // nothing otherwise.
                            if (data.getType().equalsIgnoreCase("22")) {
                                if (activity instanceof HomeActivity) {
                                    ((HomeActivity) activity).openMoreListingFragment(((HomeListingData) v.getTag()), "home", true);
                                }
                            } else {
                                if (activity instanceof HomeActivity) {
                                    ((HomeActivity) activity).showMoreBucket(((HomeListingData) v.getTag()), true, false);

                                }
                            }
                        }
                    }
                });
            } else {
                // Hidden with GONE so the recycled title row does not keep a button left from an
                // earlier section.
                titleHolder.moreButton.setVisibility(View.GONE);

            }
        } else if (holder instanceof AlbumViewHolder) {
            // Rows reaching this holder were built by rebuildItems as UserForYouContent, since
            // view type 1 is only given to those.
            UserForYouContent bean = (UserForYouContent) items.get(position);
            AlbumViewHolder holder1 = (AlbumViewHolder) holder;
            holder1.bindAlbumContent(bean);
        } else if (holder instanceof ArtistViewHolder) {
            UserForYouContent bean = (UserForYouContent) items.get(position);
            ArtistViewHolder holder1 = (ArtistViewHolder) holder;
            holder1.bindArtistContent(bean);
        } else if (holder instanceof VideoViewHolder) {
            UserForYouVideoContent bean = (UserForYouVideoContent) items.get(position);
            VideoViewHolder holder1 = (VideoViewHolder) holder;
            holder1.bindVideoContent(bean);
        } else if (holder instanceof SignInViewHolder) {

        } else if (holder instanceof AdViewHolder) {
            // Ad rows are keyed by their marker string, which selects both the banner unit and the
            // cached container.
            final AdViewHolder adHolder = (AdViewHolder) holder;
            adHolder.adLayout.setVisibility(View.VISIBLE);

            String key = ((String) items.get(position));
            RelativeLayout adLayoutTemp = null;
            if (adLayouts.containsKey(key)) {
                adLayoutTemp = adLayouts.get(key);
            }

            // First bind for this key: a new container is created, a load starts into it, and it
            // is cached so later binds skip loading.
            if (adLayoutTemp == null) {
                adLayoutTemp = new RelativeLayout(activity);
                // Given the keys rebuildItems makes, the key ending in 1 maps to Banner_1, the key
                // ending in 2 to Banner_2, and every later key (4, 6 and on) to Banner_3.
                AdUnit adUnit = key.equals(adUnitIdPrefix + 1) ? AdUnit.Home_User_For_Banner_1 : key.equals(adUnitIdPrefix + 2) ? AdUnit.Home_User_For_Banner_2 : AdUnit.Home_User_For_Banner_3;

                adManager.loadBannerWithListener(activity, adLayoutTemp, adUnit, new AdManager.AdLoadListener() {
                    @Override
                    public void onloadcomplete(AdUnit n, RelativeLayout adLayout) {
                        AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadcomplete");

                        // On a successful load the holder's frame gets a top gap of margin_16dp;
                        // on failure the gap is removed so an empty slot takes no extra space.
                        if (activity != null) {
                            if (adHolder.adLayout != null) {
                                adHolder.adLayout.setPadding(0, (int) activity.getResources().getDimension(R.dimen.margin_16dp), 0, 0);
                            }
                        }
                    }

                    @Override
                    public void onloadfail(AdUnit n, RelativeLayout adLayout) {
                        AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadfail");

                        if (adHolder.adLayout != null) {
                            adHolder.adLayout.setPadding(0, 0, 0, 0);
                        }
                    }
                });

                // Cached right after the request is made, before the load finishes, so a rebind
                // during loading reuses this container instead of starting a second request.
                adLayouts.put(key, adLayoutTemp);

            } else {
                // For a cached container, a child view is taken to mean a banner is present and
                // the 16dp top gap is restored; otherwise the frame gets no padding.
                if (adLayoutTemp.getChildCount() > 0) {
                    if (activity != null) {
                        adHolder.adLayout.setPadding(0, (int) activity.getResources().getDimension(R.dimen.margin_16dp), 0, 0);
                    }

                } else {
                    adHolder.adLayout.setPadding(0, 0, 0, 0);
                }
            }
            // An Android view can have only one parent, so the cached container is detached from
            // the row it last sat in before being added here.
            if (adLayoutTemp.getParent() != null)
                ((RelativeLayout) adLayoutTemp.getParent()).removeView(adLayoutTemp);

            // Clears whatever container the recycled holder showed for a different key.
            adHolder.adLayout.removeAllViews();

            adHolder.adLayout.addView(adLayoutTemp);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type from getItemViewType maps to one layout and holder: 3 title, 1 album, 5
        // artist, 2 video, 0 main title, 4 sign-in, 6 ad.
        if (viewType == 3) {
            // Inflated without a parent, so layout params from the XML root are not applied; the
            // sign-in and ad rows set theirs explicitly below.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_for_you_like_title, null);
            RecyclerView.ViewHolder listingTitle = new ListingTitleViewHolder(v);
            return listingTitle;
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_for_you_like_grid, null);
            RecyclerView.ViewHolder listingTitle = new AlbumViewHolder(v);
            return listingTitle;
        } else if (viewType == 5) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_for_you_like_artist_grid, null);
            RecyclerView.ViewHolder listingTitle = new ArtistViewHolder(v);
            return listingTitle;
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_for_you_like_video_grid, null);
            RecyclerView.ViewHolder listingTitle = new VideoViewHolder(v);
            return listingTitle;
        } else if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_for_you_like_main_title, null);
            RecyclerView.ViewHolder listingTitle = new MainTitleViewHolder(v);
            return listingTitle;
        } else if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_for_listing_signin, null);

            RecyclerView.ViewHolder listingTitle = new SignInViewHolder(v);
            // Full width and content height, set by hand because inflation with a null root leaves
            // the view without RecyclerView layout params.
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return listingTitle;
        } else if (viewType == 6) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listing_banner_ad, null);

            RecyclerView.ViewHolder adViewHolder = new AdViewHolder(v);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return adViewHolder;
        }


        // Only the seven types above get a holder.
        return null;
    }

    /**
     * Section header row: the section title and the more button, whose visibility and click are
     * set per bind.
     */
    public static class ListingTitleViewHolder extends RecyclerView.ViewHolder {
        public BoldItalicTitleTextView title;
        public LanguageTextView moreButton;

        public ListingTitleViewHolder(View itemView) {
            super(itemView);
            title = (BoldItalicTitleTextView) itemView.findViewById(R.id.text_title);
            moreButton = (LanguageTextView) itemView.findViewById(R.id.text_more);

        }

    }

    /**
     * Ad row; adLayout is the frame that receives the cached banner container at bind time.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout adLayout;

        public AdViewHolder(View itemView) {
            super(itemView);
            adLayout = (RelativeLayout) itemView.findViewById(R.id.rl_promo_ad);

        }
    }

    /**
     * Main title row; nothing is bound, so it shows its layout as inflated.
     */
    public static class MainTitleViewHolder extends RecyclerView.ViewHolder {
        public MainTitleViewHolder(View itemView) {
            super(itemView);
            BoldItalicTitleTextView title = (BoldItalicTitleTextView) itemView.findViewById(R.id.text_title);
        }

    }

    /**
     * Non-static so the click handler can reach the adapter's activity.
     */
    private class SignInViewHolder extends RecyclerView.ViewHolder {
        public SignInViewHolder(View itemView) {
            super(itemView);
            View button = itemView.findViewById(R.id.button_signin);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens login with source extras for analytics; the flag suppresses the
                    // transition animation.
                    Intent openLogin = new Intent(activity, LoginActivity.class);
                    openLogin.putExtra("login_source", "Recommended For You");
                    openLogin.putExtra("argument_home_activity", "home_activity");


                    openLogin.putExtra("flurry_source", "Recommended For You");
                    openLogin.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    // Started for result with request code 1002, so the result is delivered to the
                    // hosting activity's onActivityResult.
                    activity.startActivityForResult(openLogin, 1002);
                }
            });
        }
    }

    /**
     * Album and playlist row of up to three square cards; click listeners are set once and read
     * the content field, so they always act on the row last bound.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by bindAlbumContent; null until the first bind, which the click handlers check.
         */
        private UserForYouContent content;
        public RelativeLayout itemLayout1, itemLayout2, itemLayout3;
        public ImageView poster1, poster2, poster3;
        public LanguageTextView title1, title2, title3;

        public ImageView playIcon1, playIcon2, playIcon3;

        public ImageView podcastIcon1, podcastIcon2, podcastIcon3;


        public AlbumViewHolder(View itemView) {
            super(itemView);

            itemLayout1 = (RelativeLayout) itemView.findViewById(R.id.ll_item1);
            poster1 = (ImageView) itemLayout1.findViewById(R.id.iv_poster);
            title1 = (LanguageTextView) itemLayout1.findViewById(R.id.text_title);
            playIcon1 = (ImageView) itemLayout1.findViewById(R.id.iv_play);


            podcastIcon1 = (ImageView) itemLayout1.findViewById(R.id.iv_podcast);


            itemLayout2 = (RelativeLayout) itemView.findViewById(R.id.ll_item2);
            poster2 = (ImageView) itemLayout2.findViewById(R.id.iv_poster);
            title2 = (LanguageTextView) itemLayout2.findViewById(R.id.text_title);
            playIcon2 = (ImageView) itemLayout2.findViewById(R.id.iv_play);

            podcastIcon2 = (ImageView) itemLayout2.findViewById(R.id.iv_podcast);


            itemLayout3 = (RelativeLayout) itemView.findViewById(R.id.ll_item3);
            poster3 = (ImageView) itemLayout3.findViewById(R.id.iv_poster);
            title3 = (LanguageTextView) itemLayout3.findViewById(R.id.text_title);
            playIcon3 = (ImageView) itemLayout3.findViewById(R.id.iv_play);

            podcastIcon3 = (ImageView) itemLayout3.findViewById(R.id.iv_podcast);


            // Card size: three cards and four gaps of content_padding share the screen width.
            // Example: width 1080 and padding 24 give (1080 - 96) / 3 = 328 px per card.
            int screenWidth = AppUtils2.getScreenWidth(activity);
            int cardWidth = ((screenWidth - (4 * (int) (itemView.getResources().getDimension(R.dimen.content_padding)))) / 3);

            RelativeLayout parentRL = (RelativeLayout) itemLayout1.findViewById(R.id.rlParent);
            parentRL.getLayoutParams().width = cardWidth;
            // Height equals width so the posters are square.
            parentRL.getLayoutParams().height = cardWidth;

            RelativeLayout rlBottom = (RelativeLayout) itemLayout1.findViewById(R.id.rlBottom);
            // The text area below the poster is held to the card width so long titles wrap instead
            // of widening the column.
            rlBottom.getLayoutParams().width = cardWidth;

            parentRL = (RelativeLayout) itemLayout2.findViewById(R.id.rlParent);
            parentRL.getLayoutParams().width = cardWidth;
            parentRL.getLayoutParams().height = cardWidth;

            rlBottom = (RelativeLayout) itemLayout2.findViewById(R.id.rlBottom);
            rlBottom.getLayoutParams().width = cardWidth;

            parentRL = (RelativeLayout) itemLayout3.findViewById(R.id.rlParent);
            parentRL.getLayoutParams().width = cardWidth;
            parentRL.getLayoutParams().height = cardWidth;

            rlBottom = (RelativeLayout) itemLayout3.findViewById(R.id.rlBottom);
            rlBottom.getLayoutParams().width = cardWidth;

            // Opens the item with its section list and start index, then logs the click with the
            // 1-based position; the log runs even when the host is not HomeActivity.
            itemLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (content != null && content.getFirst() != null) {
                        if (activity instanceof HomeActivity) {
                            int pos = indexOfContent(content.getFirst());
                            if (HomeActivity.instance != null) {
                                HomeActivity.instance.openContentWithList(content.getFirst(), content.getFirst().getItems(), pos);
                            }
                        }

                        AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), content.getFirst().getLabel(), AppUtils2.getContentType(content.getFirst()), content.getFirst().getPosition());


                    }
                }
            });

            itemLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (content != null && content.getSecond() != null) {
                        if (activity instanceof HomeActivity) {
                            int pos = indexOfContent(content.getSecond());
                            if (HomeActivity.instance != null) {
                                HomeActivity.instance.openContentWithList(content.getSecond(), content.getSecond().getItems(), pos);
                            }
                        }

                        AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), content.getSecond().getLabel(), AppUtils2.getContentType(content.getSecond()), content.getSecond().getPosition());

                    }
                }
            });

            itemLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (content != null && content.getThird() != null) {
                        if (activity instanceof HomeActivity) {
                            int pos = indexOfContent(content.getThird());
                            if (HomeActivity.instance != null) {
                                HomeActivity.instance.openContentWithList(content.getThird(), content.getThird().getItems(), pos);
                            }
                        }

                        AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), content.getThird().getLabel(), AppUtils2.getContentType(content.getThird()), content.getThird().getPosition());

                    }
                }
            });
        }

        /**
         * Returns the item's index inside its own section list (set in rebuildItems), or 0 when
         * the track is null or not found. Example: list a, b, c and track c gives 2.
         */
        public int indexOfContent(HomeListingContent track) {
            int index = 0;
            if (track != null) {
                List<HomeListingContent> tracks = track.getItems();
                for (int i = 0; i < tracks.size(); i++) {
                    // Ids are compared with ==, so the first entry with the same id wins.
                    if (tracks.get(i).getId() == track.getId()) {
                        index = i;
                        break;
                    }
                }
            }
            return index;
        }


        /**
         * Each slot is shown or hidden from the three fields of the row; a slot with no item
         * becomes INVISIBLE, not GONE, so the remaining cards keep their columns.
         */
        public void bindAlbumContent(UserForYouContent bean) {
            this.content = bean;

            if (bean != null && bean.getFirst() != null) {
                // Type "21" cards show a play icon and type "110" cards a podcast icon; both are
                // reset on every bind because holders are recycled.
                if (bean.getFirst().getType().equals("21")) {
                    playIcon1.setVisibility(View.VISIBLE);
                } else {
                    playIcon1.setVisibility(View.GONE);
                }

                if (bean.getFirst().getType().equals("110")) {
                    podcastIcon1.setVisibility(View.VISIBLE);
                } else {
                    podcastIcon1.setVisibility(View.GONE);
                }
                itemLayout1.setVisibility(View.VISIBLE);
                title1.setText(bean.getFirst().getTitle());
                // The default tile image is shown until the poster loads or if it fails.
                imageManager.loadImage(null, bean.getFirst().getImageUrl(), poster1, R.drawable.background_home_tile_album_default);


            } else {
                itemLayout1.setVisibility(View.INVISIBLE);
            }
            if (bean != null && bean.getSecond() != null) {
                if (bean.getSecond().getType().equals("21")) {
                    playIcon2.setVisibility(View.VISIBLE);
                } else {
                    playIcon2.setVisibility(View.GONE);
                }

                if (bean.getSecond().getType().equals("110")) {
                    podcastIcon2.setVisibility(View.VISIBLE);
                } else {
                    podcastIcon2.setVisibility(View.GONE);
                }

                itemLayout2.setVisibility(View.VISIBLE);
                title2.setText(bean.getSecond().getTitle());
                imageManager.loadImage(null, bean.getSecond().getImageUrl(), poster2, R.drawable.background_home_tile_album_default);

            } else {
                itemLayout2.setVisibility(View.INVISIBLE);
            }
            if (bean != null && bean.getThird() != null) {
                if (bean.getThird().getType().equals("21")) {
                    playIcon3.setVisibility(View.VISIBLE);
                } else {
                    playIcon3.setVisibility(View.GONE);
                }

                if (bean.getThird().getType().equals("110")) {
                    podcastIcon3.setVisibility(View.VISIBLE);
                } else {
                    podcastIcon3.setVisibility(View.GONE);
                }
                itemLayout3.setVisibility(View.VISIBLE);
                title3.setText(bean.getThird().getTitle());
                imageManager.loadImage(null, bean.getThird().getImageUrl(), poster3, R.drawable.background_home_tile_album_default);

            } else {
                itemLayout3.setVisibility(View.INVISIBLE);
            }


        }
    }


    /**
     * Artist row of up to three square portraits, each with a follow button; like the album row,
     * its listeners are set once and read the content field.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder {

        private UserForYouContent content;
        public LinearLayout itemLayout1, itemLayout2, itemLayout3;
        public ImageView poster1, poster2, poster3;
        public ImageView selector1, selector2, selector3;
        public LanguageTextView title1, title2, title3;

        // follow buttons
        CustomFavoriteView favorite1, favorite2, favorite3;


        public ArtistViewHolder(View itemView) {
            super(itemView);

            itemLayout1 = (LinearLayout) itemView.findViewById(R.id.ll_item1);
            poster1 = (ImageView) itemLayout1.findViewById(R.id.iv_poster);
            selector1 = (ImageView) itemLayout1.findViewById(R.id.iv_selector);
            title1 = (LanguageTextView) itemLayout1.findViewById(R.id.text_title);
            favorite1 = (CustomFavoriteView) itemLayout1.findViewById(R.id.iv_follow_state);

            itemLayout2 = (LinearLayout) itemView.findViewById(R.id.ll_item2);
            poster2 = (ImageView) itemLayout2.findViewById(R.id.iv_poster);
            selector2 = (ImageView) itemLayout2.findViewById(R.id.iv_selector);
            title2 = (LanguageTextView) itemLayout2.findViewById(R.id.text_title);
            favorite2 = (CustomFavoriteView) itemLayout2.findViewById(R.id.iv_follow_state);

            itemLayout3 = (LinearLayout) itemView.findViewById(R.id.ll_item3);
            poster3 = (ImageView) itemLayout3.findViewById(R.id.iv_poster);
            selector3 = (ImageView) itemLayout3.findViewById(R.id.iv_selector);
            title3 = (LanguageTextView) itemLayout3.findViewById(R.id.text_title);
            favorite3 = (CustomFavoriteView) itemLayout3.findViewById(R.id.iv_follow_state);

            // Follow buttons are always shown in artist rows; their state comes from setData at
            // bind time.
            favorite1.setVisibility(View.VISIBLE);
            favorite2.setVisibility(View.VISIBLE);
            favorite3.setVisibility(View.VISIBLE);

            int pad = (int) itemView.getResources().getDimension(R.dimen.content_padding);
            // Same width rule as album cards: three cards with four content_padding gaps across
            // the screen.
            int cardWidth = (AppUtils2.getScreenWidth(activity) - (4 * pad)) / 3;

            RelativeLayout parentView1 = (RelativeLayout) itemLayout1.findViewById(R.id.rlParent);
            parentView1.getLayoutParams().width = cardWidth;
            parentView1.getLayoutParams().height = cardWidth;
            LanguageTextView textView1 = (LanguageTextView) itemLayout1.findViewById(R.id.text_title);
            // The title is fixed to the card width so long names do not stretch their column.
            textView1.getLayoutParams().width = cardWidth;

            RelativeLayout parentView2 = (RelativeLayout) itemLayout2.findViewById(R.id.rlParent);
            parentView2.getLayoutParams().width = cardWidth;
            parentView2.getLayoutParams().height = cardWidth;
            LanguageTextView textView2 = (LanguageTextView) itemLayout2.findViewById(R.id.text_title);
            textView2.getLayoutParams().width = cardWidth;

            RelativeLayout parentView3 = (RelativeLayout) itemLayout3.findViewById(R.id.rlParent);
            parentView3.getLayoutParams().width = cardWidth;
            parentView3.getLayoutParams().height = cardWidth;
            LanguageTextView textView3 = (LanguageTextView) itemLayout3.findViewById(R.id.text_title);
            textView3.getLayoutParams().width = cardWidth;


            // Tapping the selector overlay forwards to the card's own click handler, so both areas
            // open the artist the same way.
            selector1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemLayout1.performClick();
                }
            });
            selector2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemLayout2.performClick();
                }
            });
            selector3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemLayout3.performClick();
                }
            });
            // Same flow as the album cards: open the artist with its section list and start index,
            // then log the click with its 1-based position.
            itemLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    if (content != null && content.getFirst() != null) {
                        if (activity instanceof HomeActivity) {
                            int pos = indexOfContent(content.getFirst());
                            if (HomeActivity.instance != null) {
                                HomeActivity.instance.openContentWithList(content.getFirst(), content.getFirst().getItems(), pos);
                            }
                        }

                        AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), content.getFirst().getLabel(), AppUtils2.getContentType(content.getFirst()), content.getFirst().getPosition());

                    }

                }
            });

            itemLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (content != null && content.getSecond() != null) {
                        if (activity instanceof HomeActivity) {
                            int pos = indexOfContent(content.getSecond());
                            if (HomeActivity.instance != null) {
                                HomeActivity.instance.openContentWithList(content.getSecond(), content.getSecond().getItems(), pos);
                            }
                        }

                        AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), content.getSecond().getLabel(), AppUtils2.getContentType(content.getSecond()), content.getSecond().getPosition());

                    }
                }
            });

            itemLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (content != null && content.getThird() != null) {
                        if (activity instanceof HomeActivity) {
                            int pos = indexOfContent(content.getThird());
                            if (HomeActivity.instance != null) {
                                HomeActivity.instance.openContentWithList(content.getThird(), content.getThird().getItems(), pos);
                            }
                        }

                        AnalyticsTracker.trackContentClick(AnalyticsTracker2.getCurrentScreen(), content.getThird().getLabel(), AppUtils2.getContentType(content.getThird()), content.getThird().getPosition());
                    }
                }
            });

            // Follow only: the state is refreshed from FavoriteArtistService by id, and an artist
            // already followed returns at once, so this button never unfollows.
            favorite1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeListingContent item = content.getFirst();
                    item.setFollowState(FavoriteArtistService.isFollowed("" + item.getId()) ? 1 : 0);
                    if (item.getFollowState() == 1) {
                        return;
                    }

                    // Reached only with state 0, so the flip sets 1 and the followed icon is drawn
                    // before HomeActivity is asked to apply the follow.
                    item.setFollowState(item.getFollowState() == 0 ? 1 : 0);

                    if (item.getFollowState() == 1) {
                        favorite1.setImageResource(R.drawable.ic_artist_followed);
                    } else {
                        favorite1.setImageResource(R.drawable.ic_artist_add_follow);
                    }

                    // The listing item is converted to a MediaItem, the form the follow call
                    // takes, along with the artist's index in its section.
                    MediaItem mediaItem = AppUtils2.toMediaItem(item);

                    if (HomeActivity.instance != null) {
                        HomeActivity.instance.toggleArtistFollow(mediaItem, indexOfContent(item));
                    }


                }
            });

            // Same follow flow as the first slot, for the second artist.
            favorite2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeListingContent item = content.getSecond();

                    item.setFollowState(FavoriteArtistService.isFollowed("" + item.getId()) ? 1 : 0);
                    if (item.getFollowState() == 1) {
                        return;
                    }

                    item.setFollowState(item.getFollowState() == 0 ? 1 : 0);

                    if (item.getFollowState() == 1) {
                        favorite2.setImageResource(R.drawable.ic_artist_followed);
                    } else {
                        favorite2.setImageResource(R.drawable.ic_artist_add_follow);
                    }

                    MediaItem mediaItem = AppUtils2.toMediaItem(item);

                    if (HomeActivity.instance != null) {
                        HomeActivity.instance.toggleArtistFollow(mediaItem, indexOfContent(item));
                    }


                }
            });

            // Same follow flow as the first slot, for the third artist.
            favorite3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeListingContent item = content.getThird();
                    item.setFollowState(FavoriteArtistService.isFollowed("" + item.getId()) ? 1 : 0);
                    if (item.getFollowState() == 1) {
                        return;
                    }

                    item.setFollowState(item.getFollowState() == 0 ? 1 : 0);

                    if (item.getFollowState() == 1) {
                        favorite3.setImageResource(R.drawable.ic_artist_followed);
                    } else {
                        favorite3.setImageResource(R.drawable.ic_artist_add_follow);
                    }

                    MediaItem mediaItem = AppUtils2.toMediaItem(item);

                    if (HomeActivity.instance != null) {
                        HomeActivity.instance.toggleArtistFollow(mediaItem, indexOfContent(item));
                    }


                }
            });
        }

        /**
         * Same lookup as in the album holder: index of the artist in its section list, 0 when
         * absent or null.
         */
        public int indexOfContent(HomeListingContent track) {
            int index = 0;
            if (track != null) {
                List<HomeListingContent> tracks = track.getItems();
                for (int i = 0; i < tracks.size(); i++) {
                    if (tracks.get(i).getId() == track.getId()) {
                        index = i;
                        break;
                    }
                }
            }
            return index;
        }

        /**
         * Binds up to three artists; missing slots turn INVISIBLE so the row keeps its
         * three-column layout.
         */
        public void bindArtistContent(UserForYouContent bean) {
            this.content = bean;
            if (bean != null && bean.getFirst() != null) {
                itemLayout1.setVisibility(View.VISIBLE);
                title1.setText(bean.getFirst().getTitle());
                imageManager.loadImage(activity, null, bean.getFirst().getImageUrl(), poster1, R.drawable.ic_artist_default, null);

                // The follow view receives the artist id and media type so it can show that
                // artist's follow state.
                favorite1.setData(bean.getFirst().getId(), MediaType.ARTIST_OLD);

            } else {
                itemLayout1.setVisibility(View.INVISIBLE);
            }

            if (bean != null && bean.getSecond() != null) {
                itemLayout2.setVisibility(View.VISIBLE);
                title2.setText(bean.getSecond().getTitle());
                imageManager.loadImage(activity, null, bean.getSecond().getImageUrl(), poster2, R.drawable.ic_artist_default, null);

                favorite2.setData(bean.getSecond().getId(), MediaType.ARTIST_OLD);

            } else {
                itemLayout2.setVisibility(View.INVISIBLE);
            }

            if (bean != null && bean.getThird() != null) {
                itemLayout3.setVisibility(View.VISIBLE);
                title3.setText(bean.getThird().getTitle());
                imageManager.loadImage(activity, null, bean.getThird().getImageUrl(), poster3, R.drawable.ic_artist_default, null);

                favorite3.setData(bean.getThird().getId(), MediaType.ARTIST_OLD);

            } else {
                itemLayout3.setVisibility(View.INVISIBLE);
            }


        }
    }


    /**
     * Video row of up to two 16:9 cards; clicks hand the item to HomeActivity with no analytics
     * call.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private UserForYouVideoContent content;
        public LinearLayout itemLayout1, itemLayout2;
        public ImageView poster1, poster2;
        public LanguageTextView title1, subtitle1, title2, subtitle2;

        public VideoViewHolder(View itemView) {
            super(itemView);

            itemLayout1 = (LinearLayout) itemView.findViewById(R.id.ll_item1);
            poster1 = (ImageView) itemLayout1.findViewById(R.id.iv_poster);
            title1 = (LanguageTextView) itemLayout1.findViewById(R.id.text_title);
            subtitle1 = (LanguageTextView) itemLayout1.findViewById(R.id.text_sub_title);

            itemLayout2 = (LinearLayout) itemView.findViewById(R.id.ll_item2);
            poster2 = (ImageView) itemLayout2.findViewById(R.id.iv_poster);
            title2 = (LanguageTextView) itemLayout2.findViewById(R.id.text_title);
            subtitle2 = (LanguageTextView) itemLayout2.findViewById(R.id.text_sub_title);

            // Card size: two screen-edge margins of 16dp plus half that between the cards.
            // Example: width 1080 and padding 48 give (1080 - 96 - 24) / 2 = 480 px wide and 480 *
            // 9 / 16 = 270 px high.
            int padding = (int) activity.getResources().getDimension(R.dimen.margin_16dp);
            int cardWidth = (AppUtils2.getScreenWidth(activity) - (2 * padding) - (padding / 2)) / 2;
            int cardHeight = (((cardWidth) * 9) / 16);

            RelativeLayout parentView1 = (RelativeLayout) itemLayout1.findViewById(R.id.rlParent);
            parentView1.getLayoutParams().width = cardWidth;
            parentView1.getLayoutParams().height = cardHeight;

            RelativeLayout parentView2 = (RelativeLayout) itemLayout2.findViewById(R.id.rlParent);
            parentView2.getLayoutParams().width = cardWidth;
            parentView2.getLayoutParams().height = cardHeight;

            // The text area below each video card matches its width so titles wrap inside the
            // card.
            RelativeLayout rlBottom1 = (RelativeLayout) itemLayout1.findViewById(R.id.rlBottom);
            rlBottom1.getLayoutParams().width = cardWidth;
            RelativeLayout rlBottom2 = (RelativeLayout) itemLayout2.findViewById(R.id.rlBottom);
            rlBottom2.getLayoutParams().width = cardWidth;

            // Each card opens its own item in HomeActivity; nothing happens when the host is
            // another activity or the slot is empty.
            itemLayout1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (content != null && content.getFirst() != null) {
                        if (activity instanceof HomeActivity) {
                            ((HomeActivity) activity).openHomeListingItem(content.getFirst(), true);

                        }


                    }


                }
            });

            itemLayout2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (content != null && content.getSecond() != null) {


                        if (activity instanceof HomeActivity) {
                            ((HomeActivity) activity).openHomeListingItem(content.getSecond(), true);

                        }


                    }


                }
            });
        }

        /**
         * Binds the pair; a missing second item leaves that card INVISIBLE so the first keeps its
         * half-width slot.
         */
        public void bindVideoContent(UserForYouVideoContent bean) {
            this.content = bean;

            if (bean != null && bean.getFirst() != null) {
                itemLayout1.setVisibility(View.VISIBLE);


                title1.setText(bean.getFirst().getTitle());
                imageManager.loadImage(null, bean.getFirst().getImageUrl(), poster1, R.drawable.background_home_tile_video_default);

                // TextUtils.isEmpty treats null and "" alike, so the subtitle line is hidden for
                // both and reshown for recycled holders that get a subtitle.
                String subtitle = bean.getFirst().getSubtitle();
                if (!TextUtils.isEmpty(subtitle)) {
                    subtitle1.setVisibility(View.VISIBLE);
                    subtitle1.setText(subtitle);
                } else {
                    subtitle1.setVisibility(View.GONE);
                }

            } else {
                itemLayout1.setVisibility(View.INVISIBLE);
            }

            // Same handling as the first card, for the second video in the pair.
            if (bean != null && bean.getSecond() != null) {
                itemLayout2.setVisibility(View.VISIBLE);

                title2.setText(bean.getSecond().getTitle());
                imageManager.loadImage(null, bean.getSecond().getImageUrl(), poster2, R.drawable.background_home_tile_video_default);

                String subtitle = bean.getSecond().getSubtitle();
                if (!TextUtils.isEmpty(subtitle)) {
                    subtitle2.setVisibility(View.VISIBLE);
                    subtitle2.setText(subtitle);
                } else {
                    subtitle2.setVisibility(View.GONE);
                }


            } else {
                itemLayout2.setVisibility(View.INVISIBLE);
            }


        }
    }
}

/*
 * Renders the home screen's vertical list of content buckets, with a promo banner, inline
 * banner-ad rows, recommendation rows and a sign-in row, all driven by one shared list of
 * HomeListingData. Ad rows are real entries in that list: insertAdItems strips and re-inserts them
 * at fixed offsets whenever the adapter is built or bulk-appended. setPromoUnit places or removes
 * one reusable promo entry near the top. Loaded ad views are cached by container name and moved
 * between recycled holders, so each ad slot is loaded once until removeAdViews drops the cache.
 * Content rows each host a nested horizontal RecyclerView with its own HomeListingAdapter4.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.LoginActivity;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeContentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list passed to the constructor, stored by reference, so ad and promo rows inserted here
     * also appear in the caller's list.
     */
    private List<HomeListingData> items;
    private Activity activity;
    private ImageLoader imageLoader;
    private HomeListingListener contentListener;
    private PromoUnit promoUnit;
    /**
     * Single placeholder row reused across setPromoUnit calls, so indexOf can find and remove the
     * same object later.
     */
    private HomeListingData promoItem;
    /**
     * Shared by every promo bind, so the view event is sent once per adapter instance, not once
     * per bind.
     */
    private boolean firstPromoImpression;
    private AdManager adManager;
    /**
     * Keyed by container name; a cached view survives holder recycling and is re-parented into
     * whichever holder binds that slot.
     */
    private HashMap<String, RelativeLayout> adViewCache = null;

    /**
     * Inner (non-static) so the click handler can reach the adapter's activity.
     */
    private class SignInViewHolder extends RecyclerView.ViewHolder {

        public SignInViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.button_signin).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("login_source", "Home Page End");
                    intent.putExtra("argument_home_activity", "home_activity");

                    intent.putExtra("flurry_source", "Home Page End");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The result comes back through the activity's onActivityResult with request
                    // code 1002, not through this adapter.
                    activity.startActivityForResult(intent, 1002);
                }
            });
        }
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {

        public ContentViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks the view up on every bind rather than caching it, so the same holder works for all
         * three content layouts.
         */
        public void bindTitle(String title) {
            TextView textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textTitle.setText(title);
        }
    }

    public static class PromoViewHolder extends RecyclerView.ViewHolder {

        public ImageView promoImage;

        public PromoViewHolder(View itemView) {
            super(itemView);

            promoImage = (ImageView) itemView.findViewById(R.id.iv_promo);
        }
    }

    public static class AdBannerViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout adContainer;

        public AdBannerViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_promo_ad);
        }
    }

    /**
     * Ad rows are inserted into the supplied list right away, before any observer is attached, so
     * no notify call is needed here.
     */
    public HomeContentAdapter2(Activity activity, List<HomeListingData> items, boolean isHomeTab) {
        this.activity = activity;
        this.imageLoader = ImageLoader.getInstance(activity);
        this.adManager = AdManager.getInstance(activity);
        this.adViewCache = new HashMap<>();
        this.firstPromoImpression = true;
        this.items = items;
        insertAdItems();
    }

    /**
     * Detaches every cached ad view and empties the cache, so the next bind of each ad row creates
     * and loads a fresh ad.
     */
    public void removeAdViews() {
        boolean isRemoved = false;
        if (adViewCache != null) {
            for (RelativeLayout adView : adViewCache.values()) {
                if (adView.getParent() != null) {
                    ((RelativeLayout) adView.getParent()).removeView(adView);
                    AppLogger.logMessage("Removed ad view :::::::::::::");
                    isRemoved = true;
                }
            }
            adViewCache.clear();

            // Skips the full redraw when no cached view was attached anywhere.
            if(isRemoved)
                notifyDataSetChanged();
        }
    }

    /**
     * Removes every row whose container name contains "ad_unit_", which covers all three names
     * insertAdItems uses; observers are not notified here.
     */
    private boolean removeAdItems() {
        boolean isRemoved = false;
        for (int i = 0; i < items.size(); i++) {
            HomeListingData adObject = items.get(i);
            if (!TextUtils.isEmpty(adObject.getContainerName())) {
                String container_name = adObject.getContainerName();
                if (container_name.contains("ad_unit_")) {
                    items.remove(i);
                    isRemoved = true;
                    AppLogger.logInfo("VideoContentListAdapter", "Removed VideoPlage Ads Position:" + adObject.getContainerName());
                    // Steps back so the element shifted into index i is checked too; with ads at 2
                    // and 3, removing 2 moves the next ad to 2, which would otherwise be skipped.
                    i--;
                }
            }
        }
        return isRemoved;
    }

    /**
     * Does nothing on an empty list; the promo row needs at least one item to decide its position.
     */
    private void updatePromoUnitItem() {
        if (items != null && items.size() > 0) {
            if (promoItem == null) {
                promoItem = new HomeListingData();
                promoItem.setType("promo_unit");
            }

            // The cast means the activity must be a HomeActivity whenever a promo unit with an id
            // other than -1 is set.
            if (promoUnit != null && promoUnit.getId() != -1
                    && ((HomeActivity) activity).canShowPromoUnit()) {

                // view type 1: featured item, view type 2: promo unit
                if (items.get(0).getViewType() == 1) {
                    // An existing view-type-2 row is only refreshed, so repeated setPromoUnit
                    // calls never add a second promo row.
                    if (items.size() > 1 && items.get(1).getViewType() == 2) {
                        notifyItemChanged(1);
                    } else {
                        // Inserting shifts every later row down by one, including ad rows already
                        // placed by insertAdItems.
                        items.add(1, promoItem);
                        notifyItemInserted(1);
                    }
                } else {
                    if (items.get(0).getViewType() == 2) {
                        notifyItemChanged(0);
                    } else {
                        items.add(0, promoItem);
                        notifyItemInserted(0);
                    }
                }
            } else {
                // Runs when there is no usable promo or the activity refuses it; indexOf returns
                // -1 if the placeholder was never inserted.
                int promoIndex = items.indexOf(promoItem);
                if (promoIndex != -1) {
                    items.remove(promoIndex);
                    notifyItemRemoved(promoIndex);
                }

                if (AppLogger.canShowAds(activity.getApplicationContext())) {
                    if (AppLogger.shouldShowAdsForNewUsers(activity.getApplicationContext())) {
                        // Checks the row where the promo would have gone (index 1 after a featured
                        // item, else 0) and re-shows a banner ad sitting there.
                        int pos = 0;
                        if (items.get(0).getViewType() == 1)
                            pos = 1;
                        HomeListingData item = pos < items.size() ? items.get(pos) : null;
                        if (item != null) {
                            // view type 4: banner ad
                            if (item.getViewType() == 4) {
                                item.setAdVisible(true);
                                notifyItemChanged(pos);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The recommendation flags are checked before the item's own view type, so a recommended row
     * always uses a recommendation layout.
     */
    @Override
    public int getItemViewType(int position) {
        // 6: sign-in footer, 8: recommendations with title, 7: recommendations
        if (position == items.size())
            return 6;
        else if (items.get(position).isRecommendationWithTitle())
            return 8;
        else if (items.get(position).isRecommended())
            return 7;
        else
            return items.get(position).getViewType();
    }

    /**
     * Re-running insertAdItems over the whole list keeps ads at their fixed offsets counted from
     * the top, not spread into the new items.
     */
    public void addItems(List<HomeListingData> itemsList) {
        AppLogger.logInfo("updateSignInBucket", "HomeContentAdapter :: addItems");

        items.addAll(itemsList);
        insertAdItems();
        notifyDataSetChanged();
    }

    /**
     * Unlike addItems, this leaves ad rows where they are; it also redraws the whole list.
     */
    public void addRecItems(List<HomeListingData> itemsList) {
        AppLogger.logInfo("updateSignInBucket", "HomeContentAdapter :: addRecItems");

        items.addAll(itemsList);
        notifyDataSetChanged();
    }

    public void onReset() {

    }

    /**
     * Dispatches on the holder class created by onCreateViewHolder rather than on the view type
     * code.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PromoViewHolder) {
            final PromoViewHolder promoHolder = (PromoViewHolder) holder;
            // promoUnit must be non-null when a promo row is bound; the promo row only enters the
            // list after setPromoUnit sets it.
            Map<String, List<String>> promoId = promoUnit.getImages();
            String[] images = ImageUrlBuilder.getImageUrls(promoId,
                    6, DataManager.getCachedDensityBucket());

            // Only the first URL is used; with no URL the image keeps whatever the recycled view
            // last showed.
            if (images != null && images.length > 0 && !TextUtils.isEmpty(images[0])) {
                if (activity != null && !activity.isFinishing()) {
                    // Loading is skipped while the activity is finishing, so no callback runs
                    // against a closing screen.
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onSuccess() {

                            // The click handler is attached only after the image loads, so a
                            // banner that failed to load cannot be tapped.
                            promoHolder.promoImage.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // A promo without a link still shows but ignores taps, and no
                                    // click event is tracked.
                                    if (TextUtils.isEmpty(promoUnit.getLinkUrl())) {
                                        return;
                                    }
                                    AppUtils2.openDeepLink(activity, promoUnit.getLinkUrl());
                                    AnalyticsTracker.trackPromoUnitEvent(activity, promoUnit, "banner_click", "music_new");
                                }
                            });

                            if (firstPromoImpression) {
                                firstPromoImpression = false;
                                if (promoUnit != null && promoUnit.getId() != -1) {
                                    AnalyticsTracker.trackPromoUnitEvent(activity, promoUnit, "banner_view", "music_new");
                                }
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    }, images[0], promoHolder.promoImage, R.drawable.background_home_tile_default, ImageLoader.REQUEST_TAG);
                }
            }
        } else if (holder instanceof AdBannerViewHolder) {
            // Rows not flagged as visible are not bound at all.
            if (items.get(position).isAdVisible()) {
                AdBannerViewHolder adBannerHolder = (AdBannerViewHolder) holder;
                adBannerHolder.adContainer.setVisibility(View.VISIBLE);

                RelativeLayout adView = null;
                String container_name = items.get(position).getContainerName();

                if (adViewCache.containsKey(container_name))
                    adView = adViewCache.get(container_name);

                AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + (adView == null) + " :: " + container_name);

                // No cached view for this slot: create one, start its load and cache it before it
                // is attached below.
                if (adView == null) {
                    adView = new RelativeLayout(activity);
                    AdUnit adUnit = AdUnit.Video_Loading_page_Banner;
                    // ad_unit_banner1 gets Banner1; any other name, including ad_unit_large2 from
                    // insertAdItems, gets Banner2.
                    if (container_name.equals("ad_unit_banner")) {
                        adUnit = AdUnit.Video_Loading_page_Banner;
                    } else if (container_name.equals("ad_unit_banner1")) {
                        adUnit = AdUnit.Video_Loading_page_Banner1;
                    } else {
                        adUnit = AdUnit.Video_Loading_page_Banner2;
                    }

                    AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + container_name + " :: " + adUnit.get_ad_unit_id());
                    // The listener captures this holder, so the top padding is set on the
                    // container that was showing the slot when the load began.
                    adManager.loadBannerWithListener(activity, adView, adUnit, new AdManager.AdLoadListener() {

                        @Override
                        public void onloadcomplete(AdUnit adUnit, RelativeLayout adView) {
                            AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadcomplete");
                            if (activity != null) {
                                if (adBannerHolder.adContainer != null)
                                    adBannerHolder.adContainer.setPadding(0, (int) activity.getResources().getDimension(R.dimen.margin_16dp), 0, 0);
                            }
                        }

                        @Override
                        public void onloadfail(AdUnit adUnit, RelativeLayout adView) {
                            AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadfail");
                            if (adBannerHolder.adContainer != null)
                                adBannerHolder.adContainer.setPadding(0, 0, 0, 0);
                        }
                    });

                    // Cached immediately, before the load finishes, so a rebind during loading
                    // reuses this view instead of starting a second request.
                    adViewCache.put(container_name, adView);
                } else {
                    // A cached view with children counts as a loaded ad and gets the 16dp top gap;
                    // an empty one gets none, matching the load callbacks.
                    if (adView.getChildCount() > 0) {
                        if (activity != null) {
                            adBannerHolder.adContainer.setPadding(0, (int) activity.getResources().getDimension(R.dimen.margin_16dp), 0, 0);
                        }
                    } else {
                        adBannerHolder.adContainer.setPadding(0, 0, 0, 0);
                    }
                }

                // A view can have only one parent, so it must leave the holder it was last shown
                // in before being added here, or addView throws.
                if (adView.getParent() != null)
                    ((RelativeLayout) adView.getParent()).removeView(adView);

                // Clears whatever ad this recycled container held for another slot.
                adBannerHolder.adContainer.removeAllViews();
                adBannerHolder.adContainer.addView(adView);
            }
        } else if (holder instanceof SignInViewHolder) {

        } else {
            // Every type other than promo, ad and sign-in falls here, so the content layouts must
            // all contain text_title, text_more and recycler_view_continue_listening.
            ContentViewHolder contentHolder = (ContentViewHolder) holder;
            contentHolder.bindTitle(items.get(position).getTitle());

            RecyclerView bucketRecyclerView = (RecyclerView) holder.itemView.findViewById(R.id.recycler_view_continue_listening);
            final TextView textMore = (TextView) holder.itemView.findViewById(R.id.text_more);

            // Recommendation rows never show the more link and never read getContents, while other
            // rows need a non-null contents list.
            if (items.get(position).isRecommended()) {
                textMore.setVisibility(View.GONE);
            } else {
                List dataList = items.get(position).getContents();
                AppLogger.logInfo("HomeListingAdapter", "Name:" + items.get(position).getTitle() + " :: Content Size:" + dataList.size());
                // The more link appears only for buckets with at least ten items: a bucket of 9
                // hides it, one of 10 shows it.
                if (dataList.size() >= 10) {
                    textMore.setVisibility(View.VISIBLE);
                    // The tag carries the bucket, so the click handler reads the row it was last
                    // bound to even after the holder is recycled.
                    textMore.setTag(items.get(position));
                    textMore.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (contentListener != null && v.getTag() != null) {
                                contentListener.openListing((HomeListingData) v.getTag(), "video");
                            }
                            // Leaving for the full listing drops all ad views, so ads are reloaded
                            // when the home rows are bound again.
                            removeAdViews();
                        }
                    });
                } else {
                    textMore.setVisibility(View.GONE);
                }
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            bucketRecyclerView.setLayoutManager(layoutManager);
            // A new nested adapter is built on every bind, so the horizontal scroll position of a
            // recycled row is not kept.
            HomeListingAdapter4 bucketListingAdapter = new HomeListingAdapter4(activity, items.get(position));
            bucketListingAdapter.setListener(contentListener);
            bucketRecyclerView.setAdapter(bucketListingAdapter);

            AnalyticsHelper.trackBucketScroll(activity, bucketRecyclerView, items.get(position).getTitle());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listing_promo_unit, null);
            holder = new PromoViewHolder(v);
            // The banner spans the screen width minus one tile margin on each side; for example,
            // 1080 px with a 32 px margin gives 1016 px wide.
            int promoWidth = (int) ((HomeActivity.displayMetrics.widthPixels
                    - (2 * activity.getResources().getDimension(R.dimen.home_music_tile_margin))));
            ((PromoViewHolder) holder).promoImage.getLayoutParams().width = promoWidth;
            // promo banner keeps a 4:1 aspect ratio
            int promoHeight = promoWidth / 4;
            ((PromoViewHolder) holder).promoImage.getLayoutParams().height = promoHeight;
        } else if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listing_banner_ad, null);
            holder = new AdBannerViewHolder(v);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else if (viewType == 6) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listing_signin, null);
            holder = new SignInViewHolder(v);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else if (viewType == 8) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing_rec_with_title, null);
            holder = new ContentViewHolder(v);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else if (viewType == 7) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing_rec, null);
            holder = new ContentViewHolder(v);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
            holder = new ContentViewHolder(v);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        return holder;
    }

    public void setContentListener(HomeListingListener listener) {
        this.contentListener = listener;
    }

    public void setPromoUnit(PromoUnit promoUnit) {
        this.promoUnit = promoUnit;
        updatePromoUnitItem();
    }

    /**
     * Always strips existing ad rows first, so calling it again moves ads back to their offsets
     * instead of duplicating them.
     */
    public void insertAdItems() {

        boolean isRemoved = removeAdItems();
        if (AppLogger.canShowAds(activity.getApplicationContext())) {
            if (AppLogger.shouldShowAdsForNewUsers(activity.getApplicationContext())) {
                // First ad goes at index 2, or at 3 when the first row is the promo placeholder,
                // so at least two content rows precede it.
                int pos1 = 2;
                if (items.size() > 0) {
                    String promo_id = items.get(0).getType();
                    if (!TextUtils.isEmpty(promo_id)) {
                        if (promo_id.equals("promo_unit"))
                            pos1 = 3;
                    }
                }

                // Strict check, so the first ad needs a row after it: with exactly three items and
                // no promo, no ads are inserted.
                if (items.size() > pos1) {
                    HomeListingData adObject = new HomeListingData();
                    adObject.setAdVisible(true);
                    adObject.setContainerName("ad_unit_banner");
                    adObject.setType("banner_ad");
                    items.add(pos1, adObject);

                    // each further ad goes after the next three buckets
                    pos1 += 3 + 1;
                    // Uses >= because adding at index size appends; with ten items the ads land at
                    // 2, 6 and 10, leaving three buckets between each pair.
                    if (items.size() >= pos1) {
                        adObject = new HomeListingData();
                        adObject.setAdVisible(true);
                        adObject.setContainerName("ad_unit_banner1");
                        adObject.setType("banner_ad");
                        items.add(pos1, adObject);
                    }

                    pos1 += 3 + 1;
                    if (items.size() >= pos1) {
                        adObject = new HomeListingData();
                        adObject.setAdVisible(true);
                        adObject.setContainerName("ad_unit_large2");
                        adObject.setType("banner_ad");
                        items.add(pos1, adObject);
                    }
                }
            }
        } else {
            // When ads are disabled, only a removal changes the list, so a redraw is needed only
            // then; the ads-enabled path leaves notifying to its callers.
            if (isRemoved)
                notifyDataSetChanged();
        }

    }

}

/*
 * Builds and keeps the rows of the home feed in the caller's list, which is shared and changed in
 * place. The leading carousel and brand hub rows come first; the continue-listening row, the promo
 * row and the recommended rows are inserted after them, at the position getFirstContentPosition
 * finds. Each row type gets its own holder. Buckets get a new horizontal adapter on every bind,
 * and the carousel gets a banner adapter. The last bound carousel pager is advanced by a
 * self-reposting task on the main thread between startAutoScroll and stopAutoScroll. pause, resume
 * and destroy map the screen's lifecycle onto that task.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.carousal.RecyclerViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the music home feed (HomeContentFragment): the banner carousel ("carousel"), the
 * brand hub's place ("brand_hub"), the continue-listening row, the promo banner ("promo_unit"),
 * the recommended buckets (setCarouselItems) and the buckets, each a horizontal list of tiles
 * (HomeListingAdapter3) with a "more" link when it holds ten or more.
 */
public class HomeContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_BUCKET = 0;
    private static final int TYPE_CAROUSEL = 1;
    private static final int TYPE_BRAND_HUB = 2;
    private static final int TYPE_CONTINUE_LISTENING = 3;
    private static final int TYPE_PROMO = 4;
    private static final int TYPE_RECOMMENDED = 5;

    private static final String TYPE_KEY_CONTINUE_LISTENING = "continue_listening";
    /**
     * The time between carousel steps, in milliseconds.
     */
    private static final long AUTO_SCROLL_DELAY = 5000L;
    /**
     * The carousel's banners keep this width to height ratio.
     */
    private static final float SLIDER_RATIO = 2.5f;

    private final Activity activity;
    private final List<HomeListingData> items;
    private final ImageLoader imageLoader;
    /**
     * Bound to the main looper, so the scroll task always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same list object is handed to each ContinueListeningAdapter, so that adapter reads
     * whatever was last copied in here.
     */
    private final List<ContinueListeningItem> continueListeningItems = new ArrayList<ContinueListeningItem>();
    /**
     * Remembers the rows last inserted, so the next setCarouselItems can take them out of items.
     */
    private final List<HomeListingData> recommendedRows = new ArrayList<HomeListingData>();
    private HomeListingListener listener;
    private PromoUnit promoUnit;
    /**
     * Created once and reused. Its place in items is found again with indexOf on each update.
     */
    private HomeListingData continueListeningRow;
    private boolean continueListeningVisible = true;
    private boolean autoScroll;
    /**
     * The pager bound last; the scroll task moves only this one.
     */
    private RecyclerViewPager carouselPager;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // The task stops for good once autoScroll is off or the pager or its adapter is gone.
            if (!autoScroll || carouselPager == null || carouselPager.getAdapter() == null) {
                return;
            }
            int count = carouselPager.getAdapter().getItemCount();
            if (count > 1) {
                // A position of -1 is treated as 0. For example, with 4 banners, current 3 moves
                // to (3 + 1) % 4 = 0, which wraps back to the first banner.
                int current = Math.max(carouselPager.getCurrentPosition(), 0);
                carouselPager.smoothScrollToPosition((current + 1) % count);
            }
            // The task posts itself again even with one banner or none, so scrolling starts once
            // more banners are bound.
            handler.postDelayed(this, AUTO_SCROLL_DELAY);
        }
    };

    /**
     * items is kept by reference: the rows added here (continue listening, recommended) go into
     * it. isLoggedIn and fragment (the home screen showing the feed) are the state it starts in;
     * refresh tells it of later sign-ins and outs.
     */
    public HomeContentAdapter(Activity activity, List<HomeListingData> items, boolean isLoggedIn, HomeContentFragment fragment) {
        this.activity = activity;
        this.items = items;
        this.imageLoader = ImageLoader.getInstance(activity);
    }

    /**
     * The height of the carousel's banners on this screen.
     */
    public static int getSliderHeight(Activity activity) {
        // For example, a screen 1080 pixels wide gives banners 1080 / 2.5 = 432 pixels high.
        return (int) (AppUtils2.getScreenWidth(activity) / SLIDER_RATIO);
    }

    public void setListener(HomeListingListener listener) {
        this.listener = listener;
    }

    public List<HomeListingData> getItems() {
        return items;
    }

    /* ------------------------------------------------------------------ rows */

    /**
     * The rows go after the carousel and the brand hub's place, which lead the feed.
     */
    private int getFirstContentPosition() {
        // Only the leading carousel and brand hub rows count. For [carousel, brand_hub, bucket]
        // the result is 2, and a carousel further down is not counted.
        int position = 0;
        while (position < items.size()
                && ("carousel".equals(items.get(position).getType()) || "brand_hub".equals(items.get(position).getType()))) {
            position++;
        }
        return position;
    }

    /**
     * Adds the rows of the next page at the end.
     */
    public void appendItems(List<HomeListingData> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        // New rows start at the old size, and that is where the inserted range is reported.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    /**
     * The buckets' contents changed in place (downloads, playlists).
     */
    public void notifyContentChanged() {
        notifyDataSetChanged();
    }

    /**
     * The user signed in (isRealUser) or out: the rows are drawn again for that user.
     */
    public void refresh(boolean isRealUser) {
        // Signing out empties the continue-listening items, which removes their row. Signing in
        // keeps the rows as they are and only redraws them.
        if (!isRealUser) {
            continueListeningItems.clear();
            updateContinueListeningRow();
        }
        notifyDataSetChanged();
    }

    /**
     * The recommended buckets: they replace the ones set before and go right after the leading
     * rows.
     */
    public void setCarouselItems(List<HomeListingData> rows) {
        // The previous recommended rows are removed by equality before the new set is added.
        items.removeAll(recommendedRows);
        recommendedRows.clear();
        if (rows != null) {
            for (HomeListingData row : rows) {
                // This flag gives the rows the recommended view type and tells openMore they are
                // recommended.
                row.setRecommended(true);
                recommendedRows.add(row);
            }
        }
        // The rows go after the leading rows, and one further when the continue-listening row is
        // in the list. For example, [carousel, continue, bucket] gives 1 + 1 = 2. The min keeps
        // the index within the list.
        items.addAll(Math.min(getFirstContentPosition() + (continueListeningRow != null && items.contains(continueListeningRow) ? 1 : 0), items.size()), recommendedRows);
        notifyDataSetChanged();
    }

    /**
     * The promo banner: its row is shown first among the content rows while the home screen may
     * show the unit to this user, and taken away otherwise.
     */
    public void setPromoUnit(PromoUnit promoUnit) {
        this.promoUnit = promoUnit;
        int promoPosition = -1;
        // Only the first promo row is looked for.
        for (int i = 0; i < items.size(); i++) {
            if ("promo_unit".equals(items.get(i).getType())) {
                promoPosition = i;
                break;
            }
        }
        // The row shows only when the unit is set, its id is not -1 and the activity is a
        // HomeActivity that allows the unit.
        boolean show = promoUnit != null && promoUnit.getId() != -1
                && activity instanceof HomeActivity && ((HomeActivity) activity).canShowPromoUnit();
        // The row is added when it is missing, rebound when it is present, and removed when it
        // should not show.
        if (show && promoPosition == -1) {
            HomeListingData promoRow = new HomeListingData();
            promoRow.setType("promo_unit");
            int position = getFirstContentPosition();
            // The promo row goes ahead of any row already at the first content position.
            items.add(position, promoRow);
            notifyItemInserted(position);
        } else if (show) {
            notifyItemChanged(promoPosition);
        } else if (promoPosition != -1) {
            items.remove(promoPosition);
            notifyItemRemoved(promoPosition);
        }
    }

    /**
     * The items of the continue-listening row (a copy is kept); the row shows while it has items
     * and is not hidden.
     */
    public void updateContinueListening(List<ContinueListeningItem> data) {
        continueListeningItems.clear();
        if (data != null) {
            continueListeningItems.addAll(data);
        }
        updateContinueListeningRow();
    }

    /**
     * Shows or hides the continue-listening row.
     */
    public void setContinueListeningVisible(boolean visible) {
        continueListeningVisible = visible;
        updateContinueListeningRow();
    }

    private void updateContinueListeningRow() {
        // The row shows only while it is visible and has items; hiding it or emptying it takes the
        // row out.
        boolean show = continueListeningVisible && !continueListeningItems.isEmpty();
        // -1 means the row was never made or is not in the list now.
        int position = continueListeningRow == null ? -1 : items.indexOf(continueListeningRow);
        if (show && position == -1) {
            if (continueListeningRow == null) {
                continueListeningRow = new HomeListingData();
                continueListeningRow.setType(TYPE_KEY_CONTINUE_LISTENING);
            }
            int insertAt = getFirstContentPosition();
            // Inserted right after the leading rows, ahead of the promo and recommended rows
            // already there.
            items.add(insertAt, continueListeningRow);
            notifyItemInserted(insertAt);
        } else if (show) {
            notifyItemChanged(position);
        } else if (position != -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
        // Whether the row shows is saved to preferences on every update, including updates that
        // change nothing.
        AppPreferences.getInstance(activity).setContinueListeningShown(show);
    }

    /* ------------------------------------------------------------------ carousel scrolling */

    public void startAutoScroll() {
        autoScroll = true;
        // The pending task is removed first, so repeated starts never run two chains at once.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(autoScrollTask);
    }

    /**
     * The home screen is shown again: the carousel turns again.
     */
    public void resume() {
        startAutoScroll();
    }

    /**
     * The home screen is left: the carousel stops.
     */
    public void pause() {
        stopAutoScroll();
    }

    /**
     * The home screen's view goes away: nothing runs or refers to it any more.
     */
    public void destroy() {
        // Stopping the task and dropping the pager and listener means no later tick or tap reaches
        // the old screen.
        stopAutoScroll();
        carouselPager = null;
        listener = null;
    }

    /* ------------------------------------------------------------------ adapter */

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        HomeListingData row = items.get(position);
        // A null type is treated as empty and falls through to the bucket types.
        String type = row.getType() == null ? "" : row.getType();
        if (type.equals("carousel")) {
            return TYPE_CAROUSEL;
        } else if (type.equals("brand_hub")) {
            return TYPE_BRAND_HUB;
        } else if (type.equals(TYPE_KEY_CONTINUE_LISTENING)) {
            return TYPE_CONTINUE_LISTENING;
        } else if (type.equals("promo_unit")) {
            return TYPE_PROMO;
        } else if (row.isRecommended()) {
            return TYPE_RECOMMENDED;
        }
        return TYPE_BUCKET;
    }

    /**
     * A plain holder for rows whose whole view is the item, such as the pager or the empty frame.
     */
    private static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View view) {
            super(view);
        }
    }

    private static class BucketHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView more;
        final RecyclerView list;

        BucketHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_title);
            more = view.findViewById(R.id.text_more);
            // Every bucket layout, recommended or plain, is expected to have a list with this id.
            list = view.findViewById(R.id.recycler_view_continue_listening);
        }
    }

    private static class PromoHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PromoHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_promo);
        }
    }

    private static RecyclerView.LayoutParams fullWidth() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_CAROUSEL: {
                // The pager is built in code, full width, with horizontal paging.
                RecyclerViewPager pager = new RecyclerViewPager(parent.getContext());
                pager.setLayoutParams(fullWidth());
                pager.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
                return new RowHolder(pager);
            }
            case TYPE_BRAND_HUB: {
                // The brand hub's banner shows in the home screen's own banner place, so this row
                // keeps no height.
                FrameLayout empty = new FrameLayout(parent.getContext());
                empty.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0));
                return new RowHolder(empty);
            }
            case TYPE_PROMO: {
                View view = inflater.inflate(R.layout.item_home_listing_promo_unit, parent, false);
                PromoHolder holder = new PromoHolder(view);
                // The banner spans the screen minus a tile margin on each side. For example, 1000
                // pixels wide gives a height of 1000 / 4 = 250.
                int width = AppUtils2.getScreenWidth(activity)
                        - 2 * (int) activity.getResources().getDimension(R.dimen.home_music_tile_margin);
                holder.image.getLayoutParams().width = width;
                // promo banners keep a 4:1 ratio
                holder.image.getLayoutParams().height = width / 4;
                return holder;
            }
            case TYPE_RECOMMENDED: {
                View view = inflater.inflate(R.layout.list_item_home_content_listing_rec_with_title, parent, false);
                view.setLayoutParams(fullWidth());
                return new BucketHolder(view);
            }
            default: {
                View view = inflater.inflate(R.layout.list_item_home_content_listing, parent, false);
                view.setLayoutParams(fullWidth());
                return new BucketHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeListingData row = items.get(position);
        switch (getItemViewType(position)) {
            case TYPE_CAROUSEL:
                bindCarousel((RecyclerViewPager) holder.itemView, row);
                break;
            case TYPE_BRAND_HUB:
                // Nothing to bind, because the row has no height.
                break;
            case TYPE_CONTINUE_LISTENING:
                bindContinueListening((BucketHolder) holder);
                break;
            case TYPE_PROMO:
                bindPromo((PromoHolder) holder);
                break;
            default:
                bindBucket((BucketHolder) holder, row);
                break;
        }
    }

    private void bindCarousel(RecyclerViewPager pager, HomeListingData row) {
        // Null contents act as an empty list, and an empty carousel is hidden.
        final List<HomeListingContent> banners = row.getContents() == null
                ? new ArrayList<HomeListingContent>() : row.getContents();
        pager.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
        // The pager bound last replaces the earlier one as the target of auto-scroll.
        carouselPager = pager;
        final int height = getSliderHeight(activity);
        // Each bind sets a new banner adapter over this row's contents.
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return banners.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each banner is one screen wide and getSliderHeight tall.
                image.setLayoutParams(new RecyclerView.LayoutParams(AppUtils2.getScreenWidth(activity), height));
                return new RowHolder(image);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                final HomeListingContent banner = banners.get(position);
                ImageView image = (ImageView) holder.itemView;
                image.setContentDescription(banner.getTitle());
                imageLoader.loadImage(null, banner.getImageUrl(), image, R.drawable.background_home_tile_default);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at tap time, so after destroy a tap does nothing.
                        if (listener != null) {
                            listener.onContentClick(banner);
                        }
                    }
                });
            }
        });
    }

    private void bindContinueListening(BucketHolder holder) {
        holder.title.setText(AppUtils2.translateText(activity, "Continue listening"));
        holder.more.setVisibility(View.GONE);
        holder.list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The adapter reads the shared item list, and the activity serves as its item and playlist
        // listener when it implements those interfaces.
        ContinueListeningAdapter adapter = new ContinueListeningAdapter(activity, continueListeningItems);
        if (activity instanceof MediaItemOptionListener) {
            adapter.setMediaItemListener((MediaItemOptionListener) activity);
        }
        if (activity instanceof MediaDetailsOptionListener) {
            adapter.setPlaylistListener((MediaDetailsOptionListener) activity);
        }
        holder.list.setAdapter(adapter);
    }

    private void bindPromo(final PromoHolder holder) {
        if (promoUnit == null) {
            // With no unit or no usable first image URL, the holder is left unbound.
            return;
        }
        String[] images = ImageUrlBuilder.getImageUrls(promoUnit.getImages(), 6, DataManager.getCachedDensityBucket());
        if (images == null || images.length == 0 || TextUtils.isEmpty(images[0])) {
            return;
        }
        imageLoader.loadImage(null, images[0], holder.image, R.drawable.background_home_tile_default);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a banner with a link opens it, and the click is tracked after the deep link
                // is opened.
                if (!TextUtils.isEmpty(promoUnit.getLinkUrl())) {
                    AppUtils2.openDeepLink(activity, promoUnit.getLinkUrl());
                    AnalyticsTracker.trackPromoUnitEvent(activity, promoUnit, "banner_click", "music_new");
                }
            }
        });
    }

    private void bindBucket(BucketHolder holder, final HomeListingData row) {
        holder.title.setText(row.getTitle());
        List<HomeListingContent> contents = row.getContents();
        int count = contents == null ? 0 : contents.size();
        // An empty bucket keeps its place in the list but is hidden.
        holder.itemView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        // For example, 10 tiles show the link and 9 do not; isMoreHidden suppresses it in either
        // case.
        if (count >= 10 && !row.isMoreHidden()) {
            holder.more.setVisibility(View.VISIBLE);
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMore(row);
                }
            });
        } else {
            holder.more.setVisibility(View.GONE);
        }
        if (count == 0) {
            return;
        }
        holder.list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // A new adapter is made on every bind and gets the listener that is current at that time.
        HomeListingAdapter3 adapter = new HomeListingAdapter3(activity, row);
        adapter.setListener(listener);
        holder.list.setAdapter(adapter);
        AnalyticsHelper.trackBucketScroll(activity, holder.list, row.getTitle());
    }

    /**
     * "more": downloads open the saved music, the other buckets their full listing.
     */
    private void openMore(HomeListingData row) {
        try {
            // Download buckets, matched case-insensitively, go to the static home instance. Other
            // buckets use the hosting HomeActivity when there is one, and otherwise fall back to
            // the listener.
            if ("userMydownload".equalsIgnoreCase(row.getType())) {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.showOfflineFragment();
                }
            } else if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).showMoreBucket(row, row.isRecommended(), false);
            } else if (listener != null) {
                listener.openListing(row, "home");
            }
        } catch (Exception e) {
            // Any failure while opening the listing is logged, and the tap is dropped.
            AppLogger.logException(e);
        }
    }
}

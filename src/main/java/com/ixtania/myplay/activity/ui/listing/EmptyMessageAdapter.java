/*
 * Fills an empty download list with a message row, an optional upgrade button and suggestion rows.
 * Positions are mapped to these three view types by getItemViewType, and suggestionIndex turns a
 * position into an index in the suggestion list. The upgrade row appears only when showsUpgrade
 * holds, and that check runs again on every count, type and index lookup. Suggestions are copied
 * into a list owned by the adapter. Tapping one opens its details through the home activity.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in the download lists while they are empty: the message, an upgrade button for users
 * without a subscription (not for songs on the device, mode 7) and the suggested songs set
 * through setItems.
 */
public class EmptyMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The message row is always at position 0, the upgrade button at 1 when shown, and suggestions
     * fill the rest.
     */
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_UPGRADE = 1;
    private static final int TYPE_SUGGESTION = 2;

    private final Activity activity;
    private final String message;
    private final UpgradeListener upgradeListener;
    private int mode;
    private HomeActivity homeActivity;
    /**
     * A copy that belongs to the adapter; setItems replaces its contents.
     */
    private final List<MediaItem> suggestions = new ArrayList<>();

    public EmptyMessageAdapter(Activity activity, String message, UpgradeListener upgradeListener) {
        this.activity = activity;
        this.message = message;
        this.upgradeListener = upgradeListener;
    }

    /**
     * The list the message stands for: 0 songs, 3 videos, 7 songs on the device...
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * The activity that opens a tapped suggestion.
     */
    public void setActivity(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    /**
     * The suggested songs shown under the message; null clears them.
     */
    public void setItems(List<MediaItem> items) {
        suggestions.clear();
        if (items != null) {
            suggestions.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Checked again on each call, so the subscription state is read fresh whenever the rows are
     * counted or typed.
     */
    private boolean showsUpgrade() {
        return mode != 7 && upgradeListener != null && !AppUtils2.isSubscribedUser();
    }

    @Override
    public int getItemCount() {
        // For example, a user without a subscription and 3 suggestions gives 1 + 1 + 3 = 5 rows. A
        // subscriber gets 4.
        return 1 + (showsUpgrade() ? 1 : 0) + suggestions.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_MESSAGE;
        }
        // Position 1 is the upgrade button only when it is shown; otherwise it is the first
        // suggestion.
        if (position == 1 && showsUpgrade()) {
            return TYPE_UPGRADE;
        }
        return TYPE_SUGGESTION;
    }

    private int suggestionIndex(int position) {
        // With the button shown, position 2 is suggestion 0; without it, position 1 is suggestion
        // 0.
        return position - (showsUpgrade() ? 2 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_UPGRADE) {
            // The button is built in code and spans the full width, because there is no layout
            // file for it.
            Button button = new Button(parent.getContext());
            button.setText(R.string.upgrade_now_button);
            button.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(button) {
            };
        } else if (viewType == TYPE_SUGGESTION) {
            return new SuggestionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_downloads, parent, false));
        }
        // Any other type gets the message layout, whose txt_heading view is cast to
        // LanguageTextView when bound.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.text_layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_MESSAGE) {
            ((LanguageTextView) holder.itemView.findViewById(R.id.txt_heading)).setText(message);
        } else if (type == TYPE_UPGRADE) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is not null here, because showsUpgrade requires it before this
                    // row exists.
                    upgradeListener.onUpgrade();
                }
            });
        } else {
            final MediaItem item = suggestions.get(suggestionIndex(position));
            SuggestionViewHolder row = (SuggestionViewHolder) holder;
            row.title.setText(item.getTitle());
            row.subtitle.setText(item.getArtistName());
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                Glide.with(activity).load(item.getImageUrl()).into(row.image);
            } else {
                // The image is cleared so a recycled row does not show the previous suggestion's
                // art.
                row.image.setImageDrawable(null);
            }
            row.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (homeActivity != null) {
                        // The details screen gets a copy of the list, so later calls to setItems
                        // do not change it.
                        homeActivity.onShowDetails(item, false, new ArrayList<MediaItem>(suggestions));
                    }
                }
            });
        }
    }

    private static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final ImageView image;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.player_queue_line_top_text);
            subtitle = itemView.findViewById(R.id.player_queue_text_media_type_and_name);
            image = itemView.findViewById(R.id.player_queue_media_image);
        }
    }

    /**
     * Told when the user taps the upgrade button.
     */
    public interface UpgradeListener {
        void onUpgrade();
    }
}

/*
 * Shows a long-press menu of actions for one MediaItem, either as a popup or, through
 * showAsDialog, as a dialog built from the same content view. The constructor stores the flags and
 * then calls inflateLayout. That method picks the option labels and icons from the queue-only,
 * extended and deletable flags, attaches OfflineOptionsAdapter and fills or hides the header. A
 * row click dismisses the popup and passes the index, optionType, label and extended flag to the
 * OptionSelectListener. Dismissal forwards to the DismissListener when one is set and detaches the
 * adapter.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;

/**
 * Pop up window that contains a list of options that can be chosen.<br>
 */
public class MediaOptionsPopup extends BasePopup implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {
	private View root;
	ListView listView;
	OfflineOptionsAdapter adapter;
	OptionSelectListener listener;
	private LayoutInflater inflater;
	Activity activity;
	private DismissListener dismissListener;
	/**
	 * Parallel to iconIds: getView reads iconIds[position] for each label, so both arrays must
	 * keep the same length and order.
	 */
	private String[] optionLabels;
	private int layoutType;
	/**
	 * Returned unchanged in every onOptionChosen call, so the caller can tell which menu produced
	 * the choice.
	 */
	private int optionType = 0;
	private int[] iconIds;
	private boolean callbackDisabled;
	/**
	 * Read once in the constructor; in offline mode getView shows the disable overlay on the
	 * download, view details, view album and add to playlist rows.
	 */
	private boolean offlineMode = false;
    private MediaItem mediaItem;
	private boolean showExtended;
	private boolean isQueueOnly;
	private boolean isDeletable;

	/**
	 * All flags are assigned before inflateLayout runs, because it reads isQueueOnly,
	 * showExtended, isDeletable and mediaItem to build the list; inflating earlier would use
	 * default field values.
	 */
	public MediaOptionsPopup(Activity context, int type, 
			OptionSelectListener listenor, boolean extended,
			boolean queueOnly, int optionType,boolean deletable,
			MediaItem mediaItem) {
		super(context);
		this.activity = context;
        this.mediaItem = mediaItem;
		offlineMode = DataManager.getInstance(activity).getAppSettings()
				.isOfflineMode();
		listener = listenor;
		layoutType = type;
		showExtended = extended;
		isQueueOnly = queueOnly;
		this.optionType = optionType;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isDeletable = deletable;

		// Type 0 picks the horizontal layout; any other value, including the 1 passed by the
		// shorter constructor, picks the vertical one.
		if(layoutType == 0) {// horizontal
			inflateLayout(R.layout.popup_horizontal);
		} else {
			inflateLayout(R.layout.popup_vertical);
		}

	}

	public MediaOptionsPopup(Activity context,
			OptionSelectListener listenor, boolean extended,
			boolean queueOnly, int optionType,boolean deletable,
			MediaItem mediaItem) {
		this(context, 1, listenor, extended, queueOnly, optionType, deletable, mediaItem);
	}

	void updateHeader() {
        // Without a media item the header row is hidden; otherwise bindItem fills it from the
        // item.
        if (mediaItem == null) {
            root.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
        } else {
            bindItem(root,mediaItem);
        }
	}

	void setupList() {
		adapter = new OfflineOptionsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Registers this popup as its own dismiss callback so onDismiss can forward to the given
	 * listener.
	 */
	public void setDismissListener(DismissListener listener) {
		setOnDismissListener(this);
		dismissListener = listener;
	}

	@Override
	public void onDismiss() {
		if(!callbackDisabled) {
			if(dismissListener != null) {
				dismissListener.onDismiss();
			}
		}
		// Detaching the adapter drops the list's hold on it once the popup closes; any exception
		// here is printed and ignored.
		try {
			listView.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppLogger.logMessage("onItemClick");
		dismiss2();
		// The label passed back is the resource text chosen in inflateLayout, so a listener may
		// match on either text or position.
		listener.onOptionChosen(position,optionType, optionLabels[position],
				showExtended);
	}

	public void inflateLayout(int layout) {
		root = inflater.inflate(layout, null);
		listView = (ListView) root.findViewById(R.id.listview_hd_options);
		RelativeLayout scroller = (RelativeLayout) root.findViewById(R.id.scroller);
		root.setLayoutParams(new ViewGroup.LayoutParams
				(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		// First match wins: queue-only gives play next and add to queue; extended and deletable
		// gives six entries; extended alone gives add to queue and view details; deletable alone
		// gives only delete; otherwise the list is empty. Icon ids are string resources passed to
		// GlymphTextView.setImageResource.
		if (isQueueOnly) {
			optionLabels = new String[] {
					activity.getString(R.string.music_detial_3dot_for_playnext),
					activity.getString(R.string.media_details_custom_dialog_long_click_add_to_queue) };
			iconIds = new int[] { R.string.drawable_next,
					R.string.drawable_add_to_queue };
		} else if(showExtended) {
			if(isDeletable){
				optionLabels = new String[] {
						activity.getString(R.string.music_detial_3dot_for_playnext),
						activity.getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
						activity.getString(R.string.more_menu_add_to_playlist),
						activity.getString(R.string.music_detial_3dot_for_viewalbum),
						activity.getString(R.string.media_details_custom_dialog_long_click_view_details),
						activity.getString(R.string.media_details_custom_dialog_long_click_delete)};
				iconIds = new int[] { R.string.drawable_next, R.string.drawable_add_to_queue, R.string.drawable_add_to_playlist, R.string.drawable_album, R.string.drawable_view_detail, R.string.drawable_delete };
			}else{
			optionLabels = new String[] {
					activity.getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
					activity.getString(R.string.media_details_custom_dialog_long_click_view_details) };

			iconIds = new int[] { R.string.drawable_add_to_queue,
					R.string.drawable_view_detail};
			}
		} else if(isDeletable) {
    		optionLabels = new String[] { activity.getString(R.string.media_details_custom_dialog_long_click_delete)};			
			iconIds = new int[] { R.string.drawable_delete };
    	} else {
			optionLabels = new String[] {};
			iconIds = new int[] {};
		}
		// The adapter is attached only after both arrays exist, because getCount reads
		// optionLabels.
		setupList();
		updateHeader();
	}

	public void showAsDialog(final View anchor) {
        try {
            buildPopup();
            // The dialog reuses the popup's content view, so buildPopup must run first to create
            // popupWindow.
            final View contentView = popupWindow.getContentView();

            dialog = new Dialog(activity) {
                @Override
                public void dismiss() {
                    super.dismiss();
                }
            };

            if (dismissable) {
                // use dialog animation
                dialog.getWindow().setWindowAnimations(R.style.PopUpDialogAnimation);
                // requestFeature must come before setContentView below, or Android throws.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }

            dialog.setContentView(contentView);
            dialog.setCancelable(true);
            // Color 0 is fully transparent, leaving the popup layout to draw its own background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
            // Cancel (back press or outside touch) clears popupWindow, re-enables the anchor and
            // runs this popup's onDismiss; a plain dismiss only re-enables the anchor.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog1) {
                    dialog1.dismiss();
                    popupWindow = null;
                    anchor.setEnabled(true);
                    onDismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialog1) {
                    anchor.setEnabled(true);
                    dialog1.dismiss();
                }
            });
        } catch(Exception e){
        	AppLogger.logException(e);
        }
	}

	public interface OptionSelectListener {
		public void onOptionChosen(int position, int menuType,
				String label, boolean isExtended);
	}

	public class OfflineOptionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return optionLabels.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;	
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			OfflineOptionViewHolder holder = new OfflineOptionViewHolder();

			// New rows are inflated and their views looked up once; recycled rows take their
			// holder from the tag instead.
			if (rowView == null) {
				rowView = LayoutInflater.from(activity).inflate(R.layout.list_item_options_offline, parent, false);
				holder.label = (LanguageTextView) rowView.findViewById(R.id.tv_option_item);
				holder.icon = (GlymphTextView) rowView.findViewById(R.id.img_option_item);
				holder.disableView = (LinearLayout) rowView.findViewById(R.id.llDisableView);
				holder.rowLayout = (RelativeLayout) rowView.findViewById(R.id.rlmain);
				
				rowView.setTag(holder);
			} else {
				holder = (OfflineOptionViewHolder) rowView.getTag();
			}

			String label = optionLabels[position];
			// Every branch sets both the overlay visibility and the row background, so a recycled
			// row never keeps the look of the option it last showed.
			if(offlineMode){
				// Rows are matched by their localized string text, so a label counts as one of
				// these only if it was built from the same string id.
				if(label.equals(activity.getString(R.string.general_download))){
					holder.disableView.setVisibility(View.VISIBLE);
				holder.rowLayout.setBackgroundColor(Color.WHITE);
				}else if(label.equals(activity.getString(R.string.media_details_custom_dialog_long_click_view_details))){
					holder.rowLayout.setBackgroundColor(Color.WHITE);
					holder.disableView.setVisibility(View.VISIBLE);
				}else if(label.equals(activity.getString(R.string.music_detial_3dot_for_viewalbum))){
					holder.rowLayout.setBackgroundColor(Color.WHITE);
					holder.disableView.setVisibility(View.VISIBLE);
				}else if(label.equals(activity.getString(R.string.more_menu_add_to_playlist))){
					holder.rowLayout.setBackgroundColor(Color.WHITE);
					holder.disableView.setVisibility(View.VISIBLE);
				}else{
					holder.disableView.setVisibility(View.GONE);
					if(AppPreferences.getInstance(MediaOptionsPopup.this.activity).isDarkMode()){
						holder.rowLayout.setBackgroundResource(R.drawable.background_media_details_long_press_menu_item_selector_dark);
					}else{
						holder.rowLayout.setBackgroundResource(R.drawable.background_media_details_long_press_menu_item_selector);	
					}
				}
			}else{
				holder.disableView.setVisibility(View.GONE);
				if(AppPreferences.getInstance(MediaOptionsPopup.this.activity).isDarkMode()){
					holder.rowLayout.setBackgroundResource(R.drawable.background_media_details_long_press_menu_item_selector_dark);
				}else{
					holder.rowLayout.setBackgroundResource(R.drawable.background_media_details_long_press_menu_item_selector);	
				}
			}

			holder.label.setText(AppUtils2.translateText(activity, label));
			holder.icon.setImageResource(iconIds[position]);

			return rowView;
		}
	}

	/**
	 * Holds a row's child views in its tag so recycled rows skip findViewById.
	 */
	static class OfflineOptionViewHolder {
		LanguageTextView label;
		GlymphTextView icon;
		LinearLayout disableView;
		RelativeLayout rowLayout;
	}

	public interface DismissListener {
		/**
		 * Called on dismiss.
		 */
		public void onDismiss();
	}
}

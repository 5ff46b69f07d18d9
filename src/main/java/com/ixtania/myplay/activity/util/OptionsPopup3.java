/*
 * Popup that lists two actions, view album and trend this, each with an icon, and shows a header
 * bound from a MediaItem when one is given. The constructor stores the context, inflater and item,
 * then inflates the horizontal layout for type 0 and the vertical one for any other type.
 * inflateLayout sets the content view, fills the parallel options and iconResIds arrays, attaches
 * OptionsAdapter and sets up the header. A row click passes the option's text to the selection
 * listener and then calls dismiss2. showDialog moves the popup's content into a transparent,
 * cancelable Dialog.
 */
package com.ixtania.myplay.activity.util;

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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;

/**
 * A popup window that displays a list of options
 */
public class OptionsPopup3 extends BasePopup implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {


	private String[] options;
	private int[] iconResIds;
	OptionsAdapter adapter;
	ListView listView;
	private View popupView;
	private LayoutInflater inflater;
	private MediaItem mediaItem;
	Context context;
	public interface OptionSelectedListener {
		public void onItemSelected(String option);
	}

	public interface DismissCallback
	{
		public void onDismiss();
	}

	private OptionSelectedListener selectionListener;
	private DismissCallback dismissCallback;
	private int layoutType = 0;
	private boolean dismissed;


	public OptionsPopup3(final Context context, int layout_type, boolean calibrations_available, MediaItem item) {
		super(context);

		// These fields must be set before inflateLayout runs, because it reads context and
		// inflater and then updateHeader reads mediaItem.
		this.mediaItem = item;
		this.context = context;
		this.layoutType = layout_type;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(layoutType==0)
			inflateLayout(R.layout.popup_horizontal);
		else
			inflateLayout(R.layout.popup_vertical_fullplayer_setting);
	}
	
	void updateHeader()
	{
		// With no media item the header row is hidden rather than left empty.
		if(mediaItem==null)
		{
			popupView.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
			return;
		}

		bindItem(popupView, mediaItem);
	}
	
	void setupAdapter()
	{
		adapter = new OptionsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void setDismissCallback(DismissCallback callback)
	{
		// Registers this object as its own dismiss listener so that onDismiss can forward to the
		// callback.
		setOnDismissListener(this);
		dismissCallback = callback;
	}

	public void setSelectionListener(OptionSelectedListener listener)
	{
		selectionListener = listener;
	}

	@Override
	public void onDismiss() {

		// The callback fires only while dismissed is false and a callback has been set.
		if(!dismissed && dismissCallback!=null)
			dismissCallback.onDismiss();
		
		try {
			// Detaches the adapter once the popup closes; any exception is printed, not rethrown.
			listView.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        // position indexes the same options array the adapter draws, so the listener gets the
        // row's displayed text.
        selectionListener.onItemSelected(options[position]);
        dismiss2();
	}
	
	/**
	 * Inflate the given layout and set up the option list.
	 */
	public void inflateLayout(int layout_id) {

		popupView = inflater.inflate(layout_id, null);
		listView =  (ListView) popupView.findViewById(R.id.listview_hd_options);
		RelativeLayout image = (RelativeLayout)popupView.findViewById(R.id.scroller);
		 
		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		setContentView(popupView);
		
		String trendThis = context.getString(R.string.full_player_setting_menu_Trend_This);
		
		// options and iconResIds are parallel by index: 0 is the album entry and 1 is trend this.
		// Any new option needs a matching icon, because getView reads iconResIds[position] for
		// every position counted from options.length.
		options = new String[] { context.getString(R.string.music_detial_3dot_for_viewalbum), trendThis };
		iconResIds = new int[] { R.string.drawable_album,R.string.drawable_tweet_this};
		 
		setupAdapter();
		updateHeader();
	}

	
	
	public class OptionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return options.length;
		}

		@Override
		public Object getItem(int position) {

			// Returns the boxed position, not the option string.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			OptionViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the tag is reused.
			if (view == null) {
				holder = new OptionViewHolder();

				view = LayoutInflater.from(context).inflate(R.layout.list_item_options, parent, false);
				holder.titleView = (LanguageTextView) view.findViewById(R.id.tv_option_item);
				holder.iconView = (GlymphTextView) view.findViewById(R.id.img_option_item);
				holder.cacheProgressBar = (CustomCacheStateProgressBar) view.findViewById(R.id.media_details_progress_cache_state);

				view.setTag(holder);
			} else {
				holder = (OptionViewHolder) view.getTag();
			}

			TextView titleView = holder.titleView;
			String option = options[position];
			AppUtils2.translateText(context, option);
			titleView.setText(option);
			GlymphTextView iconView = holder.iconView;
			iconView.setImageResource(iconResIds[position]);
			// Each bind hides the cache progress bar and shows the icon, so a recycled row always
			// ends up in the same state.
			holder.cacheProgressBar.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			return view;
		}
	}
 
	static class OptionViewHolder {
		
		LanguageTextView titleView;
		GlymphTextView iconView;
		CustomCacheStateProgressBar cacheProgressBar;
	}

	public void showDialog(final View anchorView)  {

		// Any exception while building or showing the dialog ends the method quietly.
		try {
			buildPopup();

			// The popup's content view is read right after buildPopup and becomes the dialog's
			// content.
			View v = popupWindow.getContentView();
			dialog = new Dialog(context) {
				@Override
				public void dismiss() {
					super.dismiss();
				}
			};
			// Animations and the no-title feature apply only when dismissable is set;
			// requestFeature has to run before setContentView.
			if (dismissable) {
				dialog.getWindow().setWindowAnimations(R.style.PopUpDialogAnimation);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
			dialog.setContentView(v);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
			// Cancelling dismisses the dialog, clears popupWindow, re-enables the anchor and calls
			// this popup's onDismiss so the dismiss callback can run.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					popupWindow = null;
					anchorView.setEnabled(true);
					OptionsPopup3.this.onDismiss();
				}
			});
			// A plain dismissal only re-enables the anchor; it does not call onDismiss.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					anchorView.setEnabled(true);
					dialog.dismiss();
				}
			});
		} catch (Exception e0) {

		}
	}
}

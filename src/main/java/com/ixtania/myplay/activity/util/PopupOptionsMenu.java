package com.ixtania.myplay.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * To display popup options menu as list of Option views. PopupOptions can be of two
 * layout types, Horizontal and Vertical
 */
public class PopupOptionsMenu extends BasePopup implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {
	/** The Constant HORIZONTAL_LAYOUT. */
	public static final int HORIZONTAL_LAYOUT = 0, VERTICAL_LAYOUT = 1;

	/** Selection listener of options items. */
	public interface ItemSelectionListener {

		/**
		 * On options item selected.
		 * 
		 * @param itemString
		 *            the item string
		 */
		public void onItemSelected(String itemString);

		/**
		 * On position selected.
		 * 
		 * @param position
		 *            the position
		 */
		public void onPositionSelected(int position);
	}

	/** Dismiss listener given to the popup. */
	public interface DismissListener{

		/**
		 * On dismiss.
		 */
		public void onDismiss();
	}

	/** The options as Strings */
	private String[] options;
	String sourceSection;

	MediaItem mediaItem;

	/**
	 * The options as icons, in case we want to include icons in the popupMenu.
	 */
	private int[] iconIds;

	/**
	 * ItemListener to call back on a click on a one of the options.
	 */
	private ItemSelectionListener itemListener;

	/** ListView that contains the Options items views. */
	ListView listView;
	/** Adapter of list view options. */
	OptionsAdapter adapter;
	/** Layout inflater to create the list items from a custom layout. */
	private LayoutInflater inflater;
	/** Context used to display the popup. */
	Context context6;

	private DismissListener dismissListener;

	private int layoutType;

	private View rootView;

	private boolean keepOpen;

	/**
	 * Instantiates a new popup options menu.
	 * 
	 * @param context
	 *            the context
	 * @param options
	 *            the options in String format
	 * @param iconIds
	 *            the icon ids. You can pass null if you dont want views to contain icons next to the options text.
	 * @param sourceSection
	 *            the source section reported on option selection
	 * @param mediaItem
	 *            the media item shown in the header, or null to hide the header
	 */
	public PopupOptionsMenu(Context context, String[] options, int[] iconIds, String sourceSection, MediaItem mediaItem) {
		// BasePopup is constructed before any field is set here, so its construction cannot use
		// options, the media item or rootView.
		super(context);
		this.context6 = context;
		// Only the vertical layout is used.
		layoutType = VERTICAL_LAYOUT;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sourceSection = sourceSection;
		this.options = options;
		this.iconIds = iconIds;
		this.mediaItem = mediaItem;

		
		// layoutType is fixed just above, so the vertical full player layout is the one inflated.
		if (layoutType == HORIZONTAL_LAYOUT){
			inflateLayout(R.layout.popup_horizontal);
		}
		else
			inflateLayout(R.layout.popup_vertical_fullplayer_setting);
	}

	/**
	 * Needs rootView, so it runs only after inflateLayout has inflated it. With no media item the
	 * header row is set GONE rather than left empty.
	 */
	void bindHeader() {
		if (mediaItem == null) {
			rootView.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
		} else
			bindItem(rootView, mediaItem);
	}

	/**
	 * Setup the list of options.
	 */
	void setupList() {
		// listView must already be found in rootView. Each call makes a new adapter over the
		// current options array.
		adapter = new OptionsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Sets the options view select listener, nofifies when a view is clicked.
	 * 
	 * @param listener
	 *            the new item selected listener
	 */
	public void setItemListener(ItemSelectionListener listener) {
		this.itemListener = listener;
	}

	/**
	 * Sets a listener that will be called whenever the popup is dismissed.
	 * 
	 * @param listener
	 *            listener to fire when dismissing the view
	 */
	public void setDismissListener(DismissListener listener) {
		// The popup's own dismiss callback reaches onDismiss only after a listener has been set
		// here.
		setOnDismissListener(this);
		dismissListener = listener;
	}

	@Override
	public void onDismiss() {
		// While keepOpen is set the outside listener is not told, but the adapter is still cleared
		// below.
		if (!keepOpen) {
			if (dismissListener != null)
				dismissListener.onDismiss();
		}

		try {
			// Every dismiss empties the list, so showing the same menu again needs setupList
			// first. onDismiss also runs straight from onItemClick and from the dialog cancel
			// handler, so one close can reach it more than once.
			listView.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put(AnalyticsKey.SourceSection.toString(), sourceSection);
		// position indexes options directly, which holds because the adapter has exactly
		// options.length rows.
		infoMap.put(AnalyticsKey.OptionSelected.toString(), options[position]);
		AnalyticsTracker.logEvent(AnalyticsEvent.ThreeDotsClicked.toString(), infoMap);
		

		// setItemListener must be called before the menu can be clicked, as there is no null check
		// here.
		itemListener.onItemSelected(options[position]);
		itemListener.onPositionSelected(position);
		// The dismiss listener is told and the list cleared before the popup itself is closed.
		onDismiss();
		dismiss2();

	}

	public class OptionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return options.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the option text; callers read options[position] themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This new holder is used only for a fresh row; a recycled row uses the holder stored
			// in its tag.
			OptionViewHolder holder = new OptionViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context6).inflate(R.layout.list_item_options_fullplayer, parent, false);
				holder.textView = (LanguageTextView) convertView.findViewById(R.id.tv_option_item);
				holder.iconView = (GlymphTextView) convertView.findViewById(R.id.img_option_item);
				convertView.setTag(holder);

			} else {
				holder = (OptionViewHolder) convertView.getTag();
			}

			AppUtils2.translateText(context, options[position]);
			holder.textView.setText(options[position]);

			// When given, iconIds needs at least as many entries as options, or a row throws on
			// its index.
			if (iconIds == null)

				/**
				 * No icons were given, so the icon view is hidden.
				 */
				holder.iconView.setVisibility(View.GONE);
			else
				holder.iconView.setImageResource(iconIds[position]);
			return convertView;
		}
	}

	/**
	 * A view holder that contains two views. Text view and Icon view.
	 */
	static class OptionViewHolder {

		/** Text view to contain options names which are Strings */
		LanguageTextView textView;

		/** Icons of options if needed. */
		GlymphTextView iconView;
	}

	/**
	 * Inflate the inflate layout of the Option Menu depending on the layout type.
	 * 
	 * @param layoutId
	 *            the layout id
	 */
	public void inflateLayout(int layoutId) {
		// Inflated with no parent, so the root's XML layout params are dropped; the WRAP_CONTENT
		// params below replace them.
		rootView = inflater.inflate(layoutId, null);

		listView = (ListView) rootView.findViewById(R.id.listview_hd_options);
		RelativeLayout scroller = (RelativeLayout) rootView.findViewById(R.id.scroller);

		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The content is set before the list and header are bound. setupList relies on listView
		// having been found above.
		setContentView(rootView);
		setupList();
		bindHeader();
	}
	
	/**
	 * Shows the popup content inside a dialog.
	 * 
	 * @param anchor
	 *            the anchor view
	 */
	public void showAsDialog(final View anchor) {
		try {
			buildPopup();

			View contentView = popupWindow.getContentView();

			dialog = new Dialog(context6) {
				@Override
				public void dismiss() {
					super.dismiss();
				}
			};

			// requestFeature must come before setContentView, or Android throws.
			if (dismissable) {
				dialog.getWindow().setWindowAnimations(R.style.PopUpDialogAnimation);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
			dialog.setContentView(contentView);

			dialog.setCancelable(true);
			// Transparent window background, so only the layout's own drawables show around the
			// options.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.show();

			// Cancel (back key or outside touch) clears popupWindow, re-enables the anchor and
			// runs onDismiss. A plain dismiss only re-enables the anchor.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					popupWindow = null;
					anchor.setEnabled(true);
					onDismiss();
				}
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					anchor.setEnabled(true);
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			// Any failure is only logged; the caller gets no error and no dialog.
			AppLogger.logException(e);
		}
	}

}

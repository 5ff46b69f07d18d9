/*
 * Shows a list of options supplied by the caller for one Track, either as a popup or, through
 * showAsDialog, as a dialog built from the same content view. The constructor stores the labels,
 * icon ids, track and media item, then inflateLayout picks a layout, attaches OptionsAdapter and
 * fills or hides the header. A row click reports both the label and the index to the
 * OptionListener, then dismisses. Dismissal forwards to the DismissListener when one is set and
 * detaches the adapter.
 */
package com.ixtania.myplay.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.ui.widgets.GlymphTextView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;

public class OptionsPopup extends BasePopup implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {
	private View root;
	ListView listView;
	OptionsAdapter adapter;
	private OptionListener optionListener;
	private LayoutInflater inflater;
	private DismissListener dismissListener;
	private String[] optionLabels;
	private int optionType;
	private int[] iconIds;
	private boolean callbackDisabled;
	Track track;
    private MediaItem mediaItem;
	Context context2;

	/**
	 * options and iconIds must have the same length, since getCount counts the labels while
	 * getView reads iconIds at the same position; type 0 picks the horizontal layout, and any
	 * other value picks the vertical one.
	 */
	public OptionsPopup(Context context, int type, String[] options, int[] iconIds, Track track, MediaItem mediaItem) {
		super(context);
        this.mediaItem = mediaItem;
		this.context2 = context;
		optionType = type;
		this.track = track;
		this.iconIds = iconIds;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.optionLabels = options;

		if(optionType == 0) {// horizontal
			inflateLayout(R.layout.popup_horizontal);
		} else {
			inflateLayout(R.layout.popup_vertical);
		}
	}
	
	/**
	 * Defaults to the vertical layout by passing type 1.
	 */
	public OptionsPopup(Context context, String[] options, int[] iconIds, Track track, MediaItem mediaItem) {
		this(context, 1, options, iconIds, track, mediaItem);
	}

	/**
	 * Needs showAsDialog to have run first. Dialog.cancel runs the cancel listener set there, so
	 * the anchor is re-enabled and onDismiss runs.
	 */
	public void cancelDialog() {
		dialog.cancel();
	}

	void updateHeader() {
        if (mediaItem == null) {
            root.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
        } else {
            bindItem(root,mediaItem);
        }
	}

	void setupList() {
		adapter = new OptionsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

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
		try {
			listView.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// setOptionListener must be called before any row is clicked; both callbacks get the same
		// track, label first and index second, and the popup is dismissed only after them.
		optionListener.onLabelSelected(track, optionLabels[position]);
		optionListener.onIndexSelected(track, position);
		dismiss2();
	}

	public void setOptionListener(OptionListener optionListener) {
		this.optionListener = optionListener;
	}

	public void inflateLayout(int type) {
		root = inflater.inflate(type, null);
		
		listView = (ListView) root.findViewById(R.id.listview_hd_options);
		RelativeLayout scroller = (RelativeLayout) root.findViewById(R.id.scroller);
		root.setLayoutParams(new ViewGroup.LayoutParams
				(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		setupList();
		updateHeader();
	}

	public void showAsDialog(final View anchor) {
        try {
            buildPopup();
            // The dialog reuses the popup's content view, so buildPopup must run first to create
            // popupWindow.
            final View contentView = popupWindow.getContentView();

            dialog = new Dialog(context2) {
                @Override
                public void dismiss() {
                    super.dismiss();
                }

            };
            if (dismissable) {
                // use dialog animation
                dialog.getWindow().setWindowAnimations(R.style.PopUpDialogAnimation);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            dialog.setContentView(contentView);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                // The parameter named dialog shadows the dialog field, so dismiss here acts on the
                // DialogInterface passed in.
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    popupWindow = null;
                    anchor.setEnabled(true);
                    onDismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {
                    anchor.setEnabled(true);
                    dialog.dismiss();
                }
            });
        }catch (Exception e){}

	}

	public class OptionsAdapter extends BaseAdapter {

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
			OptionViewHolder holder = new OptionViewHolder();

			// New rows are inflated and their views looked up once; recycled rows take their
			// holder from the tag instead.
			if (rowView == null) {
				rowView = LayoutInflater.from(context2).inflate(R.layout.list_item_options, parent, false);
				holder.label = (LanguageTextView) rowView.findViewById(R.id.tv_option_item);
				holder.icon = (GlymphTextView) rowView.findViewById(R.id.img_option_item);

				rowView.setTag(holder);
			} else {
				holder = (OptionViewHolder) rowView.getTag();
			}

			// Labels go through AppUtils2.translateText before display; the icon comes from the
			// parallel iconIds array.
			holder.label.setText(AppUtils2.translateText(context2, optionLabels[position]));
			holder.icon.setImageResource(iconIds[position]);

			return rowView;
		}
	}

	static class OptionViewHolder {
		LanguageTextView label;
		GlymphTextView icon;
	}

	/**
	 * Both methods fire for a single click, so an implementation can react to the label text or to
	 * the position.
	 */
	public interface OptionListener {
		public void onLabelSelected(Track track, String label);

		public void onIndexSelected(Track track, int position);
	}

	public interface DismissListener {
		/**
		 * Called on dismiss.
		 */
		public void onDismiss();
	}
}

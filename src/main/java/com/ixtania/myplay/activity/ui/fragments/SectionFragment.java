/*
 * Builds, in code, a search field above a plain list of titles and keeps the titles in step with
 * items. The field's search action passes its text to the parent MediaActionsFragment's
 * performSearch. A tapped row's position indexes into items, and the matching MediaItem goes to
 * the activity when it implements MediaActionsFragment.MediaActionListener. bindItems may run
 * before or after the view exists: it always stores the list and rebuilds the titles once the
 * adapter is built, which onCreateView then does with the stored list.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The section page of the search screen: the search input and a list of items (suggestions).
 * A search typed here is run by the search screen it belongs to; a tapped item goes to the
 * activity as a MediaActionListener.
 */
public class SectionFragment extends BaseFragment {

    /**
     * The items the page lists.
     */
    public List<MediaItem> items = new ArrayList<MediaItem>();

    private EditText inputView;
    private ArrayAdapter<String> titlesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        inputView = new EditText(inflater.getContext());
        inputView.setSingleLine(true);
        inputView.setHint(AppUtils2.translateText(getActivity(), "Search"));
        inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks the action handled; any other action, or a parent that is
                // not a MediaActionsFragment, returns false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && getParentFragment() instanceof MediaActionsFragment) {
                    ((MediaActionsFragment) getParentFragment()).performSearch(v.getText().toString(), "", null);
                    return true;
                }
                return false;
            }
        });
        content.addView(inputView);

        ListView list = new ListView(inflater.getContext());
        titlesAdapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(titlesAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound check skips a row with no item behind it, as can happen when the
                // public items field is reassigned without bindItems.
                if (position < items.size() && getActivity() instanceof MediaActionsFragment.MediaActionListener) {
                    ((MediaActionsFragment.MediaActionListener) getActivity()).onMediaItemClick(items.get(position));
                }
            }
        });
        content.addView(list);
        // Shows any items bound before the view existed.
        bindItems(items);
        return content;
    }

    /**
     * Lists itemsToShow (kept as items).
     */
    public void bindItems(List<MediaItem> itemsToShow) {
        // Passing the current list keeps it as is; null becomes a new empty list, so items is not
        // null after this call.
        if (itemsToShow != items) {
            items = itemsToShow != null ? itemsToShow : new ArrayList<MediaItem>();
        }
        if (titlesAdapter != null) {
            // Titles are rebuilt from scratch, one per item in list order, so each row position
            // matches its index in items.
            titlesAdapter.clear();
            for (MediaItem item : items) {
                titlesAdapter.add(item.getTitle());
            }
        }
    }

    /**
     * The search input, once the page's view exists.
     */
    public View getInputView() {
        return inputView;
    }
}

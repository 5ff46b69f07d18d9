/*
 * Lists music categories in a dialog and returns the chosen name through a StringCallback. setData
 * must be called before the view is created, since loadCategories uses the stored context and
 * callback. The categories come from the passed response if it has any, otherwise from the
 * categories JSON held in the app settings. Tapping a row sets itemClicked, dismisses the dialog
 * and reports that row's string; the back key dismisses it and reports null. The itemClicked flag
 * keeps the dismiss listener from firing when a row was picked.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixtania.myplay.activimd.R;
import com.google.gson.JsonSyntaxException;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.ui.StringCallback;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    protected DataManager dataManager;
    /**
     * Receives the picked category, or null when the dialog is closed with the back key.
     */
    StringCallback listener;
    Context context;
    private ListView listView;
    /**
     * True once a row has been picked; it is reset on each view creation and checked in onDismiss.
     */
    private boolean itemClicked = false;
    private MusicCategoriesResponse response;
    private CategoryAdapter adapter;
    private List<String> categories;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * The arguments bundle is empty; all data is supplied later through setData.
     */
    public static LanguageDialogFragment newInstance() {
        LanguageDialogFragment fragment = new LanguageDialogFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Exceptions from the superclass dismiss are logged instead of propagating to the caller.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading runs inside view creation, so listView exists before showCategories uses it.
        View view = inflater.inflate(com.ixtania.myplay.activimd.R.layout.fragment_language_dialog, container);
        AppUtils2.setupViewStyle(view, getActivity());
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listView = (ListView) view.findViewById(com.ixtania.myplay.activimd.R.id.list_view);
        listView.setOnItemClickListener(this);
        loadCategories();
        // Returns true for every key, so all key events are consumed. Only the back key acts,
        // dismissing first and then reporting null.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if (listener != null) {
                        listener.onResult(null);
                    }
                }
                return true;
            }
        });
        itemClicked = false;
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A picked row has already reported its result, so the dismiss listener hears only about
        // closes that produced no pick.
        if (!itemClicked) {
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            itemClicked = true;
            dismiss();
            if (listener != null) {
                // The position indexes categories directly, because the adapter shows that list in
                // order.
                listener.onResult(categories.get(position));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadCategories() {
        // Uses the context from setData, so setData must have run first.
        dataManager = DataManager.getInstance(context);
        // A non-empty list from setData is shown without parsing; an empty or missing list falls
        // through to the settings JSON.
        if (categories != null && categories.size() > 0) {
            showCategories();
            return;
        }
        String catRes = dataManager.getAppSettings().getCategoriesJson();
        JSONObject obj = null;
        try {
            obj = new JSONObject(catRes);
            // Only the object under the "response" key is given to Gson, so a settings string
            // shaped like {"response":{...}} yields the categories of that inner object.
            response = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(obj.getJSONObject("response").toString(), MusicCategoriesResponse.class);
            categories = response.getCategories();
        } catch (JsonSyntaxException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // If parsing fails, categories stays null and the list is left without an adapter.
        if (categories != null) {
            showCategories();
        }
    }

    public void setData(Context context, MusicCategoriesResponse response, StringCallback listener) {
        this.response = response;
        this.listener = listener;
        this.context = context;
        if (response != null) {
            categories = response.getCategories();
        }
    }

    /**
     * An empty list hides the list view instead of showing an empty adapter.
     */
    public void showCategories() {
        if (categories != null && !categories.isEmpty()) {
            adapter = new CategoryAdapter(getActivity());
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the fragment's categories field on every call, so it always reflects the current list.
     */
    public class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CategoryAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reports zero rows when the list is null.
            return categories != null ? categories.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            // New rows store a ViewHolder in their tag, and recycled rows take it back from there,
            // so each row looks up its text view only once.
            if (convertView == null) {
                view = inflater.inflate(com.ixtania.myplay.activimd.R.layout.itemable_row_item, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(com.ixtania.myplay.activimd.R.id.row_item_name);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.nameText.setText(categories.get(position));
            return view;
        }

        class ViewHolder {
            TextView nameText;
        }
    }
}

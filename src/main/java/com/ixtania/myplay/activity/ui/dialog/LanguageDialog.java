/*
 * Shows a list of app languages fetched through DataManager and reports the user's pick to a
 * listener. The constructor inflates the layout and requests the user details right away, before
 * any listener can be set. onStart, onSuccess and onFailure toggle the progress bar only for
 * request id 200459. On success an inner adapter fills the RecyclerView and checks the row whose
 * display name equals the saved app language. Tapping a row's text, or pressing its radio button,
 * sends the display name, code and language id to the listener and closes the dialog.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.LocalLanguage;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;

import java.util.List;
import java.util.Map;

public class LanguageDialog extends Dialog implements ResponseListener {
    private RecyclerView languageList;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Read only when a row is tapped, so setListener may be called any time before the user picks
     * a language.
     */
    private LanguageSelectedListener listener;
    private LanguageAdapter adapter;

    public LanguageDialog(Context context) {
        super(context);
        this.context=context;
        getWindow();
        // Must come before setContentView; a window feature can't be requested once content is
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_language_layout);
        initViews();
    }

    private void initViews() {
        languageList=(RecyclerView) findViewById(R.id.app_language_recycleView);
        progressBar=(ProgressBar)findViewById(R.id.progressbar);
        // This dialog receives the fetch result through its ResponseListener methods.
        DataManager.getInstance(context).fetchUserDetails(context, this);
    }
    public void setListener(LanguageSelectedListener lis){
        this.listener=lis;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
        if (requestId == 200459) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart(int requestId) {
        if(requestId == 200459){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        if (requestId == 200459){
            // If the key is missing, the list stays empty but the progress bar is still hidden.
            if(response.containsKey("result_key_object_language_items")){
                List<LocalLanguage> items=(List<LocalLanguage>)response.get("result_key_object_language_items");
                adapter = new LanguageAdapter(context, items);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                languageList.setLayoutManager(layoutManager);
                languageList.setAdapter(adapter);
            }
            progressBar.setVisibility(View.GONE);
        }
    }
    public interface LanguageSelectedListener{
        void onLanguageSelected(String displayName,String language,String id);
    }

    private class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private Context context;
        private List<LocalLanguage> languages;
        /**
         * Captured once when the adapter is built and compared with each row's display name, not
         * with its code.
         */
        private String selectedLanguage;

        public LanguageAdapter(Context context, List<LocalLanguage> languages) {
            this.context = context;
            this.languages = languages;
            AppPreferences prefs = AppPreferences.getInstance(context);
            selectedLanguage=prefs.getAppLanguage();
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            if (viewHolder instanceof LanguageViewHolder) {
                LanguageViewHolder holder=(LanguageViewHolder)viewHolder;
                String displayName=languages.get(position).getDisplayName();
                // Exact, case-sensitive match: if the saved value matches no display name, no row
                // is checked.
                if(selectedLanguage.equals(displayName)){
                    holder.radioButton.setChecked(true);
                }else{
                    holder.radioButton.setChecked(false);
                }
                holder.languageText.setText(displayName);
                // One click listener serves every row, so the display name and position ride on
                // the view as tags to tell rows apart.
                holder.languageText.setTag(R.id.view_tag_object, displayName);
                holder.languageText.setTag(R.id.view_tag_position, position);
                holder.languageText.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.radio_txt) {
                // With no listener set, a tap still closes the dialog without reporting anything.
                if(listener!=null) {
                    String name=(String) view.getTag(R.id.view_tag_object);

                    int position = (int) view.getTag(R.id.view_tag_position);
                    listener.onLanguageSelected(name,languages.get(position).getCode(),languages.get(position).getLanguageId());
                }
                dismiss();
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_app_language_item, null);
            LanguageViewHolder viewHolder = new LanguageViewHolder(v);
            return viewHolder;
        }


        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            RadioButton radioButton;
            LanguageTextView languageText;

            public LanguageViewHolder(View itemView) {
                super(itemView);
                radioButton = (RadioButton) itemView.findViewById(R.id.radio_button);
                languageText = (LanguageTextView) itemView.findViewById(R.id.radio_txt);
                View main=itemView.findViewById(R.id.llmain);
                LinearLayout linearLayout=(LinearLayout)main;
                // isPressed separates a user press from the setChecked calls in onBindViewHolder,
                // so only a press that checks the button forwards a click to the row's text and
                // reuses the same selection path.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                          if(buttonView.isPressed()){
                              if(isChecked){
                                  languageText.performClick();
                              }
                          }
                    }
                });

            }

        }
    }

}

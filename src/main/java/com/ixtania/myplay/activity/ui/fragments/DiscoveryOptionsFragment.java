/*
 * Builds a panel where the user picks a mood, genre, tempo, language and year range for a mood
 * radio, editing a shared Discover object in place. setupViews, called from onCreateView, takes
 * the Discover and category data from a FullMusicPlayerFragment parent, falling back to the
 * running MusicService and the home cache. It snapshots the Discover into originalDiscover and
 * defers building the radio-button grids until the mood label can report a width. Each option
 * click writes into currentDiscover and then re-syncs the checked state of its whole group. Apply
 * runs hasSelectionChanged against the snapshot, which also sends analytics events, and asks the
 * parent to play; refresh reloads everything when the parent holds a different Discover.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.edmodo.rangebar.RangeBar;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.Era;
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoryGenre;
import com.ixtania.myplay.activity.data.dao.ixtania.Tempo;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.ui.StringCallback;
import com.ixtania.myplay.activity.ui.dialog.LanguageDialogFragment;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryOptionsFragment extends Fragment {
    private View rootView;
    /**
     * The Discover being edited, taken by reference from the parent or the player service, so
     * every option click changes that shared object directly.
     */
    private Discover currentDiscover;
    /**
     * Copy taken when the Discover is loaded; hasSelectionChanged compares against it to decide
     * whether Apply restarts playback.
     */
    private Discover originalDiscover;
    private Mood selectedMood;
    Era era;
    /**
     * Year bounds last chosen on the slider, parsed from yearTicks at the thumb indices.
     */
    private int eraFromYear, eraToYear;
    private TextView eraFromLabel, eraToLabel, eraSeparatorLabel, eraMinYearLabel, eraCurrentYearLabel;
    private RangeBar rangeBar;
    private String selectedGenre;
    private List<Mood> moods = new ArrayList<Mood>();
    private DataManager moodProvider;
    /**
     * Mood label width in pixels; every option button is sized to half of it, and 0 means the
     * width is not known yet.
     */
    int labelWidth;
    /**
     * Year string for each slider tick, indexed the same way as the RangeBar thumb indices; filled
     * by setupEraSlider.
     */
    String yearTicks[];
    private TextView languageLabel;
    private MusicCategoriesResponse musicCategories;
    private AppPreferences appPreferences;

    /**
     * AUTO, and any tempo other than LOW, MEDIUM or HIGH, falls back to the auto label set first.
     */
    private String getTempoLabel(Tempo tempo) {
        String tempoLabel = getActivity().getString(R.string.discovery_tempo_auto);
        if (tempo == Tempo.LOW) {
            tempoLabel = getActivity().getString(R.string.discovery_tempo_low);
        } else if (tempo == Tempo.MEDIUM) {
            tempoLabel = getActivity().getString(R.string.discovery_tempo_medium);
        } else if (tempo == Tempo.HIGH) {
            tempoLabel = getActivity().getString(R.string.discovery_tempo_high);
        }
        return tempoLabel;

    }

    private void setupViews() {
        appPreferences = AppPreferences.getInstance(getActivity());
        // Data from the player parent takes priority; the other sources are only consulted for
        // whatever it did not supply.
        if((getParentFragment() != null) && (getParentFragment() instanceof FullMusicPlayerFragment)){
            currentDiscover = ((FullMusicPlayerFragment) getParentFragment()).getDiscover();
            musicCategories = ((FullMusicPlayerFragment) getParentFragment()).getMusicCategoriesResponse();

        }
        // Falls back to the Discover held by the running player service when the parent had none.
        if (currentDiscover == null) {
            if (MusicService.playerService != null) {
                if (MusicService.playerService.discover != null) {
                    currentDiscover = MusicService.playerService.discover;
                }
            }
        }
        if(musicCategories == null){
            // Categories missing from the parent are loaded from the cache and handed back to the
            // parent, so later opens of this panel can take them from there.
            musicCategories = new HomeCacheStore(getActivity()).getMusicCategories();
            if((getParentFragment() != null) && (getParentFragment() instanceof FullMusicPlayerFragment)){
                ((FullMusicPlayerFragment)getParentFragment()).setCategoriesResponse(musicCategories);
            }

        }
        languageLabel = (TextView) rootView.findViewById(R.id.tvLanguage);
        moodProvider = DataManager.getInstance(getActivity());
        // A listener that does nothing still makes the container clickable, so taps on it are
        // consumed here instead of reaching views underneath.
        rootView.findViewById(R.id.llDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        rootView.findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Playback restarts only when something differs from the snapshot; the check
                // itself also sends the per-field analytics events.
                if (hasSelectionChanged()) {
                    AnalyticsTracker.trackEvent(AnalyticsCategory.MoodRadio.toString(), AnalyticsAction.Apply.toString(), "", 0);
                    if (getParentFragment() != null && getParentFragment() instanceof FullMusicPlayerFragment)
                        ((FullMusicPlayerFragment) getParentFragment()).playMoodRadio();
                }

            }
        });
        // The snapshot is taken before any option can be clicked, giving Apply a baseline; the
        // local selection fields start from the same values.
        if (currentDiscover != null) {
            originalDiscover = currentDiscover.copy();
            selectedMood = currentDiscover.getMood();
            selectedGenre = currentDiscover.getGenre();
            era = currentDiscover.getEra();
            languageLabel.setText(currentDiscover.getLanguage());
        }
        // At this point the view may not be laid out yet, so this can still return 0 when no
        // stored width exists.
        labelWidth = resolveLabelWidth();
        ((TextView) rootView.findViewById(R.id.tvMoodLable)).post(new Runnable() {
            @Override
            public void run() {
                try {
                    labelWidth = resolveLabelWidth();
                    populateMoods();
                    populateGenres();
                    populateTempos();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });
        rootView.findViewById(R.id.llLanguage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The language dialog needs the category data, so taps are ignored until it has
                // been loaded.
                if(musicCategories==null){
                    return;
                }
                showLanguageDialog();
            }
        });
        // The slider is set up immediately, unlike the grids, because its layout does not depend
        // on labelWidth.
        setupEraSlider();
    }

    /**
     * Looks in three places in order: the field, the saved preference, then the live label width,
     * which is saved once positive. Example: on a first launch before layout the label reports 0
     * and 0 is returned; the posted call later reads, say, 600, stores it, and later opens get 600
     * from preferences without measuring. A width of 0 is never saved.
     */
    private int resolveLabelWidth() {
        int width = this.labelWidth;
        if (width > 0) return width;
        width = appPreferences.getMoodLabelWidth();
        this.labelWidth = width;
        if (width > 0) return width;
        width = ((TextView) rootView.findViewById(R.id.tvMoodLable)).getWidth();
        this.labelWidth = width;
        if (width > 0) {
            appPreferences.setMoodLabelWidth(width);
        }
        return width;
    }

    private boolean hasEraChanged() {
        boolean isEraChanged = true;
        // Without both Discovers the method reports a change; with both, eras are first compared
        // by reference, so two null eras count as unchanged.
        if (originalDiscover != null && currentDiscover != null) {
            isEraChanged = originalDiscover.getEra() != currentDiscover.getEra();
            Era originalEra = originalDiscover.getEra();
            Era currentEra = currentDiscover.getEra();
            if (originalEra != null && currentEra != null) {
                // Two present eras are compared by value: original 1990–2000 against current
                // 1990–2005 gives true, while equal bounds give false even for different objects.
                isEraChanged = !(originalEra.getFrom() == currentEra.getFrom() && originalEra.getTo() == currentEra.getTo());
            }
            // An Era analytics event is sent, labelled with the current era's display name, each
            // time a change is detected.
            if (isEraChanged) {
                AnalyticsTracker.trackEvent(AnalyticsCategory.MoodRadio.toString(), AnalyticsAction.Era.toString(), currentEra.getDisplayName(), 0);
            }
        }
        return isEraChanged;
    }

    /**
     * The dialog is attached to the child fragment manager and reports the chosen language through
     * the callback.
     */
    private void showLanguageDialog() {

        LanguageDialogFragment languageDialog = LanguageDialogFragment.newInstance();
        languageDialog.setData(getActivity(), musicCategories, new StringCallback() {
            @Override
            public void onResult(String result) {
                // An empty result changes nothing; a real one clears the genre because genre lists
                // belong to a language, then rebuilds the genre grid for the new language.
                if (!TextUtils.isEmpty(result)) {
                    currentDiscover.setLanguage(result);
                    currentDiscover.setGenre("");
                    languageLabel.setText(result);
                    populateGenres();
                }
            }
        });
        languageDialog.show(getChildFragmentManager(), "LanguageSelectedDialog");
    }

    /**
     * Reads only the first tempo of the snapshot; a missing or empty list counts as AUTO, so it
     * compares equal to a current AUTO.
     */
    private Tempo getOriginalTempo() {
        if (originalDiscover != null) {
            List<Tempo> tempo = originalDiscover.getTempos();
            if (tempo != null && tempo.size() > 0) {
                return tempo.get(0);
            }
        }
        return Tempo.AUTO;
    }

    /**
     * Same rule as getOriginalTempo applied to the edited Discover, which must be non-null here.
     */
    private Tempo getCurrentTempo() {
        List<Tempo> tempo = currentDiscover.getTempos();
        if (tempo != null && tempo.size() > 0) {
            return tempo.get(0);
        }
        return Tempo.AUTO;
    }

    private void trackMoodChange() {
        if (currentDiscover == null) {
            return;
        }
        Mood currentMood = currentDiscover.getMood();
        if (currentMood == null) {
            return;
        }
        currentMood.getName();

    }

    /**
     * Sends one Tempo analytics event labelled by the first current tempo; only the four known
     * tempos produce an event.
     */
    private void trackTempoChange() {
        if (currentDiscover == null) {
            return;
        }
        Tempo currentTempo = currentDiscover.getTempos().get(0);
        if (currentTempo == null) {
            return;
        }
        if (currentTempo == Tempo.AUTO) {
            AnalyticsTracker.trackEvent(AnalyticsCategory.MoodRadio.toString(), AnalyticsAction.Tempo.toString(), AnalyticsLabel.Auto.toString(), 0);
        } else if (currentTempo == Tempo.HIGH) {
            AnalyticsTracker.trackEvent(AnalyticsCategory.MoodRadio.toString(), AnalyticsAction.Tempo.toString(), AnalyticsLabel.High.toString(), 0);
        } else if (currentTempo == Tempo.LOW) {
            AnalyticsTracker.trackEvent(AnalyticsCategory.MoodRadio.toString(), AnalyticsAction.Tempo.toString(), AnalyticsLabel.Low.toString(), 0);
        } else if (currentTempo == Tempo.MEDIUM) {
            AnalyticsTracker.trackEvent(AnalyticsCategory.MoodRadio.toString(), AnalyticsAction.Tempo.toString(), AnalyticsLabel.Medium.toString(), 0);
        }
    }

    /**
     * Rebuilds the genre grid for the current language; listA is captured by every button listener
     * so a click can re-sync the whole group. Any exception is printed and leaves the grid as far
     * as it got.
     */
    private void populateGenres() {
        final List<String> listA = new ArrayList<String>();
        try {
            FlowLayout flGenre = (FlowLayout) rootView.findViewById(R.id.flGenre);
            // Old buttons are removed first so repeated calls, for example after a language
            // change, do not stack duplicates.
            flGenre.removeAllViews();
            // Genres are only offered for English
            if (currentDiscover.getLanguage() == null || !currentDiscover.getLanguage().equals("English")) {
                flGenre.setVisibility(View.GONE);
                return;
            } else {
                flGenre.setVisibility(View.VISIBLE);
            }
            if (labelWidth == 0) {
                labelWidth = resolveLabelWidth();
            }
            List<MusicCategoryGenre> generesList = musicCategories.getGenres();
            // Each button gets half the label width; a width still 0 here gives zero-width
            // buttons.
            int width = labelWidth / 2;
            if (generesList != null ) {
                if(generesList.size() > 0) {
                    for (MusicCategoryGenre musicCategoryGenre : generesList) {

                        // The first category whose name equals the current language and that has a
                        // non-empty genre list supplies the genres; the loop stops there.
                        if (currentDiscover.getLanguage().equals(musicCategoryGenre.getCategory())
                                && musicCategoryGenre.getGenres() != null && musicCategoryGenre.getGenres().size() > 0) {
                            listA.addAll(musicCategoryGenre.getGenres());
                            break;
                        }

                    }
                }
            }
            if (listA.size() > 0) {
                for (int i = 0; i < listA.size(); i++) {
                    String genre = (String) listA.get(i);
                    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent, so the explicit layout params set next decide the
                    // width inside the FlowLayout.
                    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.item_mood_flow_layout, null);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(layoutParams);
                    final RadioButton button = (RadioButton) view.findViewById(R.id.rb);
                    // The genre string is the tag, which updateGenreSelection uses with
                    // findViewWithTag to find this button again.
                    button.setTag(genre);
                    button.setText(genre);
                    // A button is checked only when the current genre is non-empty and equal to
                    // it, so after a language change none is checked.
                    if (!TextUtils.isEmpty(currentDiscover.getGenre()) && genre.equals(currentDiscover.getGenre()))
                        button.setChecked(true);
                    else
                        button.setChecked(false);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each button sits in its own inflated layout rather than one shared
                            // group, so checking one leaves others checked until
                            // updateGenreSelection re-syncs all of them from currentDiscover.
                            if (button.isChecked()) {
                                selectedGenre = (String) button.getTag();
                                currentDiscover.setGenre(selectedGenre);
                                updateGenreSelection(listA);
                            }
                        }
                    });

                    flGenre.addView(view);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Equal bounds show a single year and hide the separator and end label; different bounds show
     * both formatted years.
     */
    private void updateEraLabels(int eraFrom, int eraTo) {
        if (eraFrom != eraTo) {
            eraSeparatorLabel.setVisibility(View.VISIBLE);
            eraToLabel.setVisibility(View.VISIBLE);
            String eraFromYear = Era.getYearLabel(eraFrom);
            String eraToYear = Era.getYearLabel(eraTo);
            eraFromLabel.setText(eraFromYear);
            eraToLabel.setText(eraToYear);

        } else {
            eraSeparatorLabel.setVisibility(View.GONE);
            eraToLabel.setVisibility(View.GONE);
            String eraFromYear = Era.getYearLabel(eraFrom);
            eraFromLabel.setText(eraFromYear);
        }

    }

    /**
     * Rebuilds the mood grid from the DataManager list and keeps that list in moods, which
     * updateMoodSelection later walks; exceptions are logged.
     */
    private void populateMoods() {
        try {
            if (labelWidth == 0) {
                labelWidth = resolveLabelWidth();
            }
            FlowLayout flMood = (FlowLayout) rootView.findViewById(R.id.flMood);
            flMood.removeAllViews();
            int width = labelWidth / 2;
            moods = moodProvider.getMoods();
            for (int i = 0; i < moods.size(); i++) {
                final Mood mood = moods.get(i);
                LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.item_mood_flow_layout, null);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                final RadioButton button = (RadioButton) view.findViewById(R.id.rb);
                // The Mood object itself is the tag, so updateMoodSelection can locate this button
                // with findViewWithTag.
                button.setTag(mood);
                button.setText(mood.getName());
                // A mood without id only matches by id and name; otherwise id or name is enough
                boolean isSame = selectedMood != null && (selectedMood.getId() == 0 ? (selectedMood.getId() == mood.getId()
                                        && selectedMood.getName().equals(mood.getName())) :
                        selectedMood.getId() == mood.getId() ||
                                selectedMood.getName().equals(mood.getName()));
                // Example: a selected mood with id 5 checks the mood with id 5 and any other mood
                // with the same name; a selected mood with id 0 checks only an entry with id 0 and
                // an equal name.
                if (isSame) {
                    button.setChecked(true);
                } else {
                    button.setChecked(false);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (button.isChecked()) {
                            selectedMood = (Mood) button.getTag();
                            currentDiscover.setMood(selectedMood);
                            // The re-sync requires both id and name to match, so after a click
                            // exactly the clicked entry's id and name decide which buttons stay
                            // checked.
                            updateMoodSelection();
                        }
                    }
                });

                flMood.addView(view);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the tempo grid in the fixed order AUTO, LOW, MEDIUM, HIGH, checking the first tempo
     * of the current Discover; exceptions are logged.
     */
    private void populateTempos() {
        try {
            if (labelWidth == 0) {
                labelWidth = resolveLabelWidth();
            }
            final ArrayList<Tempo> tempoArray = new ArrayList<Tempo>();
            tempoArray.add(Tempo.AUTO);
            tempoArray.add(Tempo.LOW);
            tempoArray.add(Tempo.MEDIUM);
            tempoArray.add(Tempo.HIGH);
            FlowLayout flTempo = (FlowLayout) rootView.findViewById(R.id.flTempo);
            flTempo.removeAllViews();
            int width = labelWidth / 2;
            Tempo currentTempo = getCurrentTempo();
            for (int i = 0; i < tempoArray.size(); i++) {
                final Tempo tempo = (Tempo) tempoArray.get(i);
                LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.item_mood_flow_layout, null);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                final RadioButton button = (RadioButton) view.findViewById(R.id.rb);
                // The enum value is the tag, each one unique, so updateTempoSelection finds
                // exactly one button per tempo.
                button.setTag(tempo);
                button.setText(getTempoLabel(tempo));
                if (currentTempo != null && currentTempo == tempo) {
                    button.setChecked(true);
                } else {
                    button.setChecked(false);
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (button.isChecked()) {
                            // A fresh one-element list replaces the old tempos, so getCurrentTempo
                            // and hasSelectionChanged read the clicked tempo as the first entry.
                            final List<Tempo> listB = new ArrayList<Tempo>();
                            listB.add(tempo);
                            currentDiscover.setTempos(listB);
                            updateTempoSelection(tempoArray);
                        }
                    }
                });

                flTempo.addView(view);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Binds the era labels, then fills yearTicks and places the RangeBar thumbs on the ticks
     * matching the loaded era.
     */
    private void setupEraSlider() {
        eraFromLabel = (TextView) rootView.findViewById(R.id.discovery_era_time_from);
        eraSeparatorLabel = (TextView) rootView.findViewById(R.id.discovery_era_time_separator);
        eraToLabel = (TextView) rootView.findViewById(R.id.discovery_era_time_to);
        eraMinYearLabel = (TextView) rootView.findViewById(R.id.discovery_era_slider_ruler_text_time_minumum_year);
        eraCurrentYearLabel = (TextView) rootView.findViewById(R.id.discovery_era_slider_ruler_text_time_current_year);
        rangeBar = (RangeBar) rootView.findViewById(R.id.rangebar1);

        // Thumb indices are mapped through yearTicks to years, and a new Era is written into
        // currentDiscover; any exception is swallowed, leaving the previous era in place.
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                try {
                    eraFromYear = Integer.parseInt(yearTicks[leftThumbIndex]);
                    eraToYear = Integer.parseInt(yearTicks[rightThumbIndex]);

                    eraFromLabel.setText(Era.getYearLabel(eraFromYear));
                    eraToLabel.setText("" + eraToYear);
                    era = new Era(eraFromYear, eraToYear);
                    currentDiscover.setEra(era);
                } catch (Exception e) {
                }
            }
        });

        // With no era from the Discover the slider shows the full default range; that era is only
        // written into currentDiscover once the thumbs move.
        if (era == null) {
            era = new Era(Era.getDefaultFrom(), Era.getDefaultTo());
        }

        eraFromYear = era.getFrom();
        eraToYear = era.getTo();
        eraMinYearLabel.setText(Era.getYearLabel(Era.getDefaultFrom()));
        eraCurrentYearLabel.setText(Era.getYearLabel(Era.getDefaultTo()));
        updateEraLabels(era.getFrom(), era.getTo());
        // One tick per decade up to the middle year, then one tick per year
        int tickCount = (Era.getDefaultTo() - Era.getDefaultMiddle()) + 1 + (Era.getDefaultMiddle() - Era.getDefaultFrom()) / 10;
        AppLogger.logDebug("mEra.getDefaultTo()", "" + Era.getDefaultTo());
        AppLogger.logDebug("mEra.getDefaultMiddle()", "" + Era.getDefaultMiddle());
        AppLogger.logDebug("mEra.getDefaultFrom()", "" + Era.getDefaultFrom());
        // Example with from 1950, middle 2000 and to 2020: (2020 − 2000) + 1 + (2000 − 1950) / 10
        // = 21 + 5 = 26 ticks.
        rangeBar.setTickCount(tickCount);
        rangeBar.setTickHeight(10f);
        yearTicks = new String[tickCount];
        AppLogger.logDebug("tickCount", "" + tickCount);
        int j = 0, eraFry = 0, eraTok = 0;
        // With the same numbers, ticks 0 to 4 hold 1950, 1960, …, 1990 and ticks 5 to 25 hold 2000
        // to 2020; j counts only the yearly ticks.
        for (int i = 0; i < tickCount; i++) {
            if (i < (Era.getDefaultMiddle() - Era.getDefaultFrom()) / 10) {
                yearTicks[i] = "" + (Era.getDefaultFrom() + i * ((10)));
            } else {
                yearTicks[i] = "" + (Era.getDefaultMiddle() + j);
                j++;
            }
            // Thumb positions are found by exact year match, so an era bound that falls on no tick
            // leaves that index at 0.
            if (era.getFrom() == Integer.parseInt(yearTicks[i])) {
                eraFry = i;
            }
            if (era.getTo() == Integer.parseInt(yearTicks[i])) {
                eraTok = i;
            }
            AppLogger.logDebug("era_year:" + i, "" + yearTicks[i]);

        }
        // Placing the thumbs after the loop ensures yearTicks is complete before any index is
        // applied.
        rangeBar.setThumbIndices(eraFry, eraTok);

    }

    /**
     * Checks the button whose genre equals the current non-empty genre and unchecks every other
     * button in the list.
     */
    private void updateGenreSelection(List<String> genresList) {
        for (int i = 0; i < genresList.size(); i++) {
            String genre = (String) (genresList.get(i));
            RadioButton button = (RadioButton) rootView.findViewWithTag(genre);
            if (!TextUtils.isEmpty(currentDiscover.getGenre()) && genre.equals(currentDiscover.getGenre()))
                button.setChecked(true);
            else
                button.setChecked(false);

        }

    }

    /**
     * Checks only buttons whose mood matches the selected one by both id and name and unchecks the
     * rest; selectedMood must be non-null.
     */
    private void updateMoodSelection() {
        for (int i = 0; i < moods.size(); i++) {
            Mood mood = (Mood) (moods.get(i));
            RadioButton button = (RadioButton) rootView.findViewWithTag(mood);
            if (selectedMood.getId() == mood.getId() &&
                    selectedMood.getName().equals(mood.getName())) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }
        }

    }

    /**
     * Checks the single button whose tempo equals the current first tempo and unchecks the rest.
     */
    private void updateTempoSelection(ArrayList<Tempo> tempoArray) {
        Tempo currentTempo = getCurrentTempo();
        for (int i = 0; i < tempoArray.size(); i++) {
            Tempo tempo = (Tempo) (tempoArray.get(i));
            RadioButton button = (RadioButton) rootView.findViewWithTag(tempo);
            if (currentTempo != null && currentTempo == tempo) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }

        }
    }

    /**
     * Returns the live edited object, so callers see every option clicked so far.
     */
    public Discover getCurrentDiscover() {
        return currentDiscover;
    }

    /**
     * Returns false when either Discover is missing or both are the same object. Otherwise mood
     * name, first tempo, language, genre and era are each compared against the snapshot, and any
     * difference makes the result true. Mood, tempo, language and era differences also trigger
     * their analytics paths, on every call.
     */
    public boolean hasSelectionChanged() {
        boolean isSelectionChanged = false;
        if (originalDiscover != null && currentDiscover != null) {
            if (originalDiscover == currentDiscover) {
                return false;
            }
            Mood originalMood = originalDiscover.getMood();
            Mood currentMood = currentDiscover.getMood();

            // Moods are compared by name only, so a current mood with a different id but the same
            // name counts as unchanged; a null mood on either side counts as changed.
            isSelectionChanged = originalDiscover.getMood() == null || currentDiscover.getMood() == null ? true : !originalDiscover.getMood().getName().equals(currentDiscover.getMood().getName());
            if (isSelectionChanged) {
                trackMoodChange();
            }

            // Tempos match when their first entries are equal, a missing list counting as AUTO.
            boolean shouldTrackTempo = getOriginalTempo() == getCurrentTempo();
            isSelectionChanged = shouldTrackTempo ? isSelectionChanged : true;
            if (!shouldTrackTempo) {
                trackTempoChange();
            }

            boolean shouldTrackLanguage = originalDiscover.getLanguage().equals(currentDiscover.getLanguage());
            isSelectionChanged = shouldTrackLanguage ? isSelectionChanged : true;
            if (!shouldTrackLanguage) {
                AnalyticsTracker.trackEvent(AnalyticsCategory.MoodRadio.toString(), AnalyticsAction.Language.toString(), currentDiscover.getLanguage(), 0);
            }
            // A genre difference changes the result but sends no analytics event.
            isSelectionChanged = originalDiscover.getGenre().equals(currentDiscover.getGenre()) ? isSelectionChanged : true;


            boolean isEraChanged = hasEraChanged();
            // hasEraChanged always runs, so its era event is sent even when an earlier field
            // already changed; an era change forces true and otherwise the earlier result stands.
            isSelectionChanged = isEraChanged ? isEraChanged : isSelectionChanged;
        }

        return isSelectionChanged;
    }

    /**
     * Skips everything when the parent still holds the exact Discover being edited; otherwise
     * reloads it, takes a new snapshot and rebuilds the three grids right away.
     */
    public void refresh() {
        if ((getParentFragment() != null) && (getParentFragment() instanceof FullMusicPlayerFragment)) {
            if(currentDiscover != null) {
                if (((FullMusicPlayerFragment) getParentFragment()).getDiscover() != null) {
                    if (currentDiscover == ((FullMusicPlayerFragment) getParentFragment()).getDiscover()) {
                        return;
                    }
                }
            }
        }
        appPreferences = AppPreferences.getInstance(getActivity());
        if ((getParentFragment() != null) && (getParentFragment() instanceof FullMusicPlayerFragment)) {
            // The parent's value replaces the current one even when it is null, and the player
            // service is then tried as in setupViews.
            currentDiscover = ((FullMusicPlayerFragment) getParentFragment()).getDiscover();
        }
        if (currentDiscover == null) {
            if (MusicService.playerService != null) {
                if (MusicService.playerService.discover != null) {
                    currentDiscover = MusicService.playerService.discover;
                }
            }
        }
        if (currentDiscover != null) {
            originalDiscover = currentDiscover.copy();
            selectedMood = currentDiscover.getMood();
            selectedGenre = currentDiscover.getGenre();
            era = currentDiscover.getEra();
            languageLabel.setText(currentDiscover.getLanguage());
            // The grids are built directly here, so their button widths come from whatever width
            // resolveLabelWidth finds at this point.
            labelWidth = resolveLabelWidth();
            populateMoods();
            populateGenres();
            populateTempos();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives recreation of the fragment's view, so a second call reuses the view
        // inflated earlier.
        View preView = rootView;
        if (preView == null) {
            rootView = inflater.inflate(R.layout.fragment_discovery_options_new, container, false);
            setupViews();
        } else {
            // Reusing the existing view: detach it from its old parent first
            ((ViewGroup)(AppUtils2.getParentView(preView))).removeView(rootView);
            // setupViews runs on reuse too, so the data, snapshot, listeners and grids reflect the
            // parent's current Discover.
            setupViews();
        }
        return rootView;
    }


}

/*
 * Builds the profile screen in code from the saved preferences each time its view is created. It
 * shows account lines for a signed-in user, or a sign-in button otherwise, then a membership line.
 * It then adds a title line for the requested section and, for badges, the badge text. The
 * membership TextView is kept in a field so refreshSubscription can rewrite it later without
 * rebuilding the screen. Each view creation also reports a screen name to the analytics tracker.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppUtils2;

/**
 * The user's profile, opened from the profile tab or an alert: the user's name and account, the
 * membership, and the section the "section" argument names ("badges", "leaderboard-7",
 * "leaderboard-all"; the badges section lists the badges the user earned). A signed-out user is
 * offered the sign-in.
 */
public class UserProfileFragment extends BaseFragment {

    /**
     * Null until onCreateView has run, which refreshSubscription checks before it writes.
     */
    private TextView subscriptionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppPreferences preferences = AppPreferences.getInstance(getActivity());
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        if (preferences.isLoggedIn()) {
            // nonNull keeps a missing part from appearing as the word null in the concatenation.
            // With only a first name set, the result is that name plus a space, which trim then
            // removes.
            String name = (nonNull(preferences.getUserFirstName()) + " " + nonNull(preferences.getUserLastName())).trim();
            addLine(content, name);
            // The e-mail is preferred; when it is null or empty, the msisdn is shown instead. This
            // line is added even if both values are empty.
            addLine(content, !TextUtils.isEmpty(preferences.getUserEmail()) ? preferences.getUserEmail() : preferences.getMsisdn());
        } else {
            addLine(content, AppUtils2.translateText(getActivity(), "You are not signed in."));
            Button signIn = new Button(getActivity());
            signIn.setText(AppUtils2.translateText(getActivity(), "Sign in"));
            signIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils2.showLoginScreen(getActivity());
                }
            });
            content.addView(signIn);
        }
        // Added empty here and filled by the refreshSubscription call just after it, which needs
        // the field to be set first.
        subscriptionView = addLine(content, "");
        refreshSubscription();

        String section = getArguments() != null ? getArguments().getString("section") : null;
        if (!TextUtils.isEmpty(section)) {
            // Known sections get a translated title; any other value is shown as it is given.
            addLine(content, sectionTitle(section));
        }
        if ("badges".equals(section)) {
            addLine(content, preferences.getUserBadges());
        }
        // The screen name is profile, or profile_ followed by the section, such as profile_badges.
        AnalyticsTracker2.trackScreen(TextUtils.isEmpty(section) ? "profile" : "profile_" + section);
        return content;
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    private TextView addLine(LinearLayout content, String text) {
        TextView line = new TextView(getActivity());
        line.setText(text);
        content.addView(line);
        return line;
    }

    private String sectionTitle(String section) {
        if (section.equals("badges")) {
            return AppUtils2.translateText(getActivity(), "Badges");
        } else if (section.equals("leaderboard-7")) {
            return AppUtils2.translateText(getActivity(), "Leaderboard: last 7 days");
        } else if (section.equals("leaderboard-all")) {
            return AppUtils2.translateText(getActivity(), "Leaderboard: all time");
        }
        return section;
    }

    /**
     * Shows the membership as it stands now (after a subscription change).
     */
    public void refreshSubscription() {
        if (subscriptionView == null || getActivity() == null) {
            return;
        }
        String type = AppPreferences.getInstance(getActivity()).getSubscriptionType();
        // An empty or null subscription type reads as free.
        subscriptionView.setText(AppUtils2.translateText(getActivity(), "Membership: ")
                + (TextUtils.isEmpty(type) ? "free" : type));
    }

    @Override
    public boolean consumeBackPress() {
        // Every back press returns false; when the host is MainActivity, it first calls
        // prepareHomeTab.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).prepareHomeTab();
        }
        return false;
    }
}

/*
 * Shows a coins-and-badges notification built from the BadgesAndCoins object in the fragment
 * arguments, and removes it after a four-second countdown or when it is tapped. onCreate keeps the
 * arguments and points a static weak reference at the host BadgesAndCoinsActivity. onCreateView
 * inflates the layout, reads the data and maps its display type to showNotification, which fills
 * the views, starts the timer and wires the tap handler. Both dismissal paths end the same way:
 * display types 3 and 4 with a listener set notify it, and every other case finishes the host
 * activity.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.BadgesAndCoins;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.BadgesAndCoinsActivity;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.lang.ref.WeakReference;

/**
 * Fragment that contains notification view.
 * <br>
 * The notification will be destroyed after 4 seconds automatically.
 */
public class BadgesCoinsNotificationFragment extends Fragment {
    private View rootView;
    private LinearLayout notificationLayout;
    /**
     * Reference to {@link BadgesAndCoinsActivity}
     */
    private static WeakReference<BadgesAndCoinsActivity> activityRef;
    private Bundle arguments;
    /**
     * Stays null when the argument is missing; then no views are filled, no timer starts and no
     * tap handler is set.
     */
    private BadgesAndCoins coinsData;
    private NotificationDismissListener dismissListener;

    /**
     * Show the notification only.
     *
     * @param type The type of the notification:
     *             2 - the bottom line of the notification is hidden;
     *             any other value - the bottom line is shown.
     */
    private void showNotification(int type) {
        final LanguageTextView txtMessageTop = rootView.findViewById(R.id.coins_notification_text_top);
        txtMessageTop.setText(coinsData.getTopMessage());
        LanguageTextView coinsCountImage = rootView.findViewById(R.id.coins_image);
        coinsCountImage.setText(String.valueOf(coinsData.getCoins()));
        LinearLayout lnr_coins_notify_bottom = rootView.findViewById(R.id.coins_notification_bottom);
        // onCreateView passes 2 for display types 1 and 3 and passes 3 for types 2 and 4, so only
        // the value 2 is ever tested here.
        if (type == 2) {
            lnr_coins_notify_bottom.setVisibility(View.GONE);

        } else {
            lnr_coins_notify_bottom.setVisibility(View.VISIBLE);
            final LanguageTextView txt_notify_bottom = rootView.findViewById(R.id.coins_notification_bottom_text);
            txt_notify_bottom.setText(coinsData.getBottomMessage());
        }

        notificationLayout = rootView.findViewById(R.id.coins_notification);
        // Four seconds in one-second ticks; onTick does nothing, so only onFinish has an effect.
        final CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                cancel();
                try {
                    // When the activity is gone or already finishing, the removal is skipped but
                    // the dismissal branch below still runs; any exception from the transaction is
                    // swallowed.
                    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                        FragmentManager fragmentManager = activityRef.get().getSupportFragmentManager();
                        fragmentManager.popBackStack();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(BadgesCoinsNotificationFragment.this);
                        // commitAllowingStateLoss lets the removal go through even if the activity
                        // has already saved its state when the timer fires.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                }
                // Example: display type 3 with a listener set calls onDismissed and leaves the
                // activity open; type 1, or type 3 with no listener, finishes the activity.
                if (dismissListener != null && (coinsData.getDisplayType() == 3 || coinsData.getDisplayType() == 4)) {
                    dismissListener.onDismissed();
                } else if (getActivity() != null)
                    getActivity().finish();
            }
        };
        countDownTimer.start();
        notificationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the timer so that its onFinish does not run a second dismissal after the
                // tap.
                countDownTimer.cancel();
                if (getActivity() != null) {
                    getFragmentManager().popBackStack();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(BadgesCoinsNotificationFragment.this);
                    fragmentTransaction.commit();

                }
                if (dismissListener != null && (coinsData.getDisplayType() == 3 || coinsData.getDisplayType() == 4)) {
                    dismissListener.onDismissed();
                } else if (getActivity() != null)
                    getActivity().finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // The cast throws ClassCastException when the host is not a BadgesAndCoinsActivity.
        activityRef = new WeakReference<BadgesAndCoinsActivity>((BadgesAndCoinsActivity) getActivity());
        AnalyticsTracker.trackScreen(getActivity(), BadgesCoinsNotificationFragment.class.getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppPreferences prefs = AppPreferences.getInstance(getActivity());
        rootView = inflater.inflate(R.layout.badge_coins_notification, container, false);

        if (prefs.getSelectedLanguage() != 0) {
            AppUtils2.applyLanguageFont(rootView, getActivity());
        }

        // The arguments must hold the data under this key; getArguments returns null when none
        // were set, and then this call throws.
        coinsData = (BadgesAndCoins) arguments.getSerializable("fragment_argument_badges_and_coins");


        // types 1 and 3 show a single line, types 2 and 4 show the bottom line too
        if (coinsData != null) {
            // A display type outside 1 to 4 leaves the layout unfilled and starts no timer, so
            // nothing removes the fragment from here.
            if (coinsData.getDisplayType() == 1) {
                showNotification(2);
            } else if (coinsData.getDisplayType() == 2) {
                showNotification(3);
            } else if (coinsData.getDisplayType() == 3) {
                showNotification(2);
            } else if (coinsData.getDisplayType() == 4) {
                showNotification(3);
            }
        }

        return rootView;
    }

    /**
     * Must be set before the timer ends or the tap happens; it is consulted only for display types
     * 3 and 4.
     */
    public void setDismissListener(NotificationDismissListener l) {
        dismissListener = l;
    }

    public static interface NotificationDismissListener {
        void onDismissed();
    }
}

/*
 * Shows the user's premium membership screen, either the plan details for a subscriber or an
 * upgrade offer for everyone else. onCreateView picks the layout from the stored subscribed flag,
 * and a matching setup method binds that layout's views into the fields. onActivityCreated asks
 * DataManager for the latest updates with this fragment as listener. The answers come back to
 * onSuccess, which branches on the request code to fill in the plan, or to handle auto-renewal and
 * unsubscribe results. One loading dialog is shared by the request callbacks and onDestroyView,
 * and onDestroy clears every field.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionPlan;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionUser;
import com.ixtania.myplay.activity.ui.IxtaniaPayActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.widgets.LanguageButton;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.ui.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Acts as its own ResponseListener, so every DataManager call made here reports back through
 * onStart(int), onSuccess and onFailure below.
 */
public class MembershipFragment extends Fragment implements ResponseListener {

    private AppPreferences userPreferences;

    /**
     * Set in onCreate before any view exists, and nulled in onDestroy.
     */
    private DataManager          dataManager;
    /**
     * Records that a status answer has filled the plan bar, so onStart can show it again after
     * onStop has hidden it.
     */
    private boolean              progressBarVisible;
    private ProgressBar          progressBar;
    private TextView             endDateView;
    private TextView             startDateView;
    private LanguageTextView     planTitleView;
    private TextView             userNameView;
    private ImageView            profilePicView;
    /**
     * Holds the unsubscribe button or the subscribe button, depending on which setup method bound
     * the layout. Later code that touches it acts on whichever one that was.
     */
    private LanguageButton       actionButton;
    /**
     * Local cache whose subscription status stands in when the network answer carries no
     * subscription.
     */
    private HomeCacheStore       subscriptionStore;
    private LinearLayout         benefitsLayout;
    private TextView             startDateLabel;
    private TextView             endDateLabel;
    private TextView             userPlanView;
    private TextView             planDateView;
    private TextView             remainingDaysView;
    /**
     * Non-null only between showProgressDialog and dismissProgressDialog; the null check in each
     * keeps a second dialog from being created or a closed one from being closed again.
     */
    private LoadingDialog        loadingDialog;

    /**
     * Binds the subscriber layout. Dates, labels and the progress bar stay hidden until a status
     * answer with a subscription arrives in onSuccess.
     */
    public void setupMembershipView(View layoutView) {

        planDateView = (TextView) layoutView.findViewById(R.id.membership_plan_date);


        actionButton = (LanguageButton) layoutView.findViewById(R.id.btn_unsubscribe);
        // Stays hidden until a status answer reports a cancel status of 1.
        actionButton.setVisibility(View.GONE);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps send no duplicate requests. The result branch in
                // onSuccess either hides the button or enables it again.
                v.setEnabled(false);
                // Unsubscribing turns off the auto renewal of the plan; the answer is 200066.
                dataManager.updateAutoRenewal(MembershipFragment.this, false);
            }
        });

        // Reads the cached benefits as a JSON array of entries, and logs any parse failure instead
        // of throwing.
        String benefits = userPreferences.getCachedBenefits();
        if (null != benefits) {
            try {
                JSONArray array = new JSONArray(benefits);
                String temp = "";
                for (int i = 0; i < array.length(); i++) {
                    temp += getString(R.string.membership_benefit_prefix) + String.valueOf(array.get(i)) + "\n";
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }



        // The down arrow acts like the system back action on the host activity.
        layoutView.findViewById(R.id.ivDownArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        layoutView.findViewById(R.id.ll_subscription_old).setVisibility(View.GONE);

        progressBar = (ProgressBar) layoutView.findViewById(R.id.main_membership_progress_bar_seek_bar_handle);

        // INVISIBLE rather than GONE, so the bar keeps its space and the layout does not jump when
        // data arrives.
        progressBar.setVisibility(View.INVISIBLE);
        startDateView = (TextView) layoutView.findViewById(R.id.txt_start_date);
        remainingDaysView = (TextView) layoutView.findViewById(R.id.txt_remaining_days);
        endDateView = (TextView) layoutView.findViewById(R.id.txt_end_date);
        startDateLabel = (TextView) layoutView.findViewById(R.id.lbl_start_date);
        startDateLabel.setVisibility(View.INVISIBLE);
        endDateLabel = (TextView) layoutView.findViewById(R.id.lbl_end_date);
        endDateLabel.setVisibility(View.INVISIBLE);
        benefitsLayout = (LinearLayout) layoutView.findViewById(R.id.ll_benefits);
        planTitleView = (LanguageTextView) layoutView.findViewById(R.id.text_plan_title);
        userNameView = (TextView) layoutView.findViewById(R.id.txt_user_name);
        userPlanView = (TextView) layoutView.findViewById(R.id.txt_user_plan);
        profilePicView = (ImageView) layoutView.findViewById(R.id.iv_profile_pic);
    }

    /**
     * Binds the non-subscriber layout. Its button records an analytics event with the source page
     * and the login state, then opens the payment activity.
     */
    public void setupUpgradeView(View layoutView) {
        actionButton = (LanguageButton) layoutView.findViewById(R.id.upgrade_button_subscribe);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                Boolean loggedIn = userPreferences.isLoggedIn();
            	Map<String, String> extraInfo=new HashMap<String, String>();

           	 	extraInfo.put( AnalyticsKey.SourcePage.toString(), AnalyticsKey.Membership.toString());
           	 	extraInfo.put( AnalyticsKey.LoggedIn.toString(), loggedIn.toString());
                AnalyticsTracker.logEvent(AnalyticsKey.TapsOnUpgrade.toString(), extraInfo);
                
                // Blocks a second launch while the payment activity is open. The button is not
                // enabled again here, because onActivityResult replaces the whole fragment.
                v.setEnabled(false);
                Intent i = new Intent(getActivity(), IxtaniaPayActivity.class);
                i.putExtra("Source", "Subscribe Button");
                // Request code 0. onActivityResult does not check the request or result code, so
                // any return from this activity triggers a refresh.
                startActivityForResult(i, 0);
            }
        });
    }

    /**
     * show Progress dialog
     */
    public void showProgressDialog(String message) {
        // Only creates the dialog when the host activity is not finishing and no dialog is already
        // held. The message argument is not used.
        if (!(getActivity().isFinishing()) && loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = AppUtils2.getUserId(getActivity());
        // Results arrive through the ResponseListener callbacks on this fragment. The views were
        // already bound in onCreateView, which runs before this method.
        dataManager.fetchLatestUpdates(this, userId);

        if (planDateView != null) {
            planDateView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on any return from the payment activity. It requests fresh data, pops the current
     * back-stack entry and pushes a new instance, so onCreateView chooses a layout again from the
     * current preferences.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String userId = AppUtils2.getUserId(getActivity());
        dataManager.fetchLatestUpdates(this, userId);
        getActivity().getSupportFragmentManager().popBackStack();
        replaceWithNewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These must be set here, before onCreateView reads userPreferences. The application
        // context keeps the shared DataManager from holding this activity.
        dataManager = DataManager.getInstance(getActivity().getApplicationContext());
        subscriptionStore = dataManager.getHomeCacheStore();
        userPreferences = dataManager.getAppSettings();
        AnalyticsTracker.trackScreen(getActivity(), MembershipFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        // The stored flag decides which layout and setup method are used, so every view field
        // filled later depends on this branch.
        if (userPreferences.isSubscribed()) {
            view = inflater.inflate(R.layout.fragment_membership_details, container, false);
            // The language font is applied only for a non-zero selected language.
            if (userPreferences.getSelectedLanguage() != 0) {
                AppUtils2.applyLanguageFont(view, getActivity());
            }
            setupMembershipView(view);
        } else {
            view = inflater.inflate(R.layout.fragment_no_membership_details, container, false);
            if (userPreferences.getSelectedLanguage() != 0) {
                AppUtils2.applyLanguageFont(view, getActivity());
            }

            setupUpgradeView(view);
        }
        // The title is set only when hosted by SettingsActivity; other hosts keep their own
        // toolbar title.
        if (getActivity() instanceof SettingsActivity) {
            
            String title = this.getResources().getString(R.string.premium_membership_title_new);
            
            ((SettingsActivity) getActivity()).setToolbarTitle(title);
        }
        return view;
    }

    /**
     * Drops the references to the views and managers held by this fragment. Callbacks arriving
     * after this see null fields, which only the auto-renewal branch checks for.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.dataManager = null;
        this.progressBar = null;
        this.actionButton = null;
        this.profilePicView = null;
        this.loadingDialog = null;
        this.benefitsLayout = null;
        this.startDateView = null;
        this.startDateLabel = null;
        this.endDateLabel = null;
        this.userNameView = null;
        this.userPlanView = null;
        this.planDateView = null;
        this.userPreferences = null;
        this.endDateView = null;
    }

    @Override
    public void onDestroyView() {
        // Closes any open loading dialog before the view hierarchy is torn down.
        dismissProgressDialog();
        super.onDestroyView();
    }

    /**
     * Any failed request only closes the loading dialog; the views keep whatever they showed
     * before.
     */
    @Override
    public void onFailure(int requestCode, ApiRequest.ErrorCode errorCode, String errorMessage) {
        dismissProgressDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with endSession in onStop.
        AnalyticsTracker.startSession(getActivity(), this);
        if (progressBarVisible && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listener hook called with a request code. It prepares the loading dialog with the translated
     * "processing" text, and logs any error rather than letting it escape.
     */
    @Override
    public void onStart(int requestCode) {
        try {
            showProgressDialog(AppUtils2.translateText(getActivity(), getActivity().getResources().getString(R.string.processing)));
        } catch (Exception e) {
            AppLogger.logDebug(MembershipFragment.class.getName() + ":141", e.toString());
        }
    }

    @Override
    public void onStop() {
        // Hidden while stopped; onStart brings it back if progressBarVisible is set.
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
        super.onStop();
        AnalyticsTracker.endSession(getActivity());
    }

    @Override
    public void onSuccess(int requestCode, Map<String, Object> responseObjects) {
        // Dispatches on the request code. Codes not listed here are ignored, and the loading
        // dialog stays open for them.
        switch (requestCode) {
        case 200073:
            try {

                // The view fields used in this branch are only bound by setupMembershipView. Any
                // exception thrown while filling them is logged in the catch, which still closes
                // the dialog.
                SubscriptionStatusResponse response = (SubscriptionStatusResponse) responseObjects.get("response_key_subscription_check");
                if (response == null || null == response.getSubscription()) {
                    // Falls back to the cached status when the response is missing or carries no
                    // subscription.
                    response = subscriptionStore.getSubscriptionStatus();
                }
                if (response != null && null != response.getSubscription()) {
                    SubscriptionPlan plan = response.getSubscription();
                    plan.getBenefits();
                    startDateView.setText(plan.getStartDate());
                    endDateView.setText(plan.getEndDate());
                    // The bar shows elapsed days out of the total. For example, 30 total days with
                    // 12 remaining gives a max of 30 and progress of 18, so the bar is 60 percent
                    // full.
                    progressBar.setMax(plan.getTotalDays());
                    remainingDaysView.setText(getString(R.string.membership_days_remaining, plan.getRemainingDays()));
                    progressBar.setProgress(plan.getTotalDays() - plan.getRemainingDays());
                    progressBar.setVisibility(View.VISIBLE);
                    progressBarVisible = true;
                    startDateLabel.setVisibility(View.VISIBLE);
                    endDateLabel.setVisibility(View.VISIBLE);
                    userPlanView.setText(plan.getPlanType());

                    if (!TextUtils.isEmpty(plan.getTitle())) {
                        planTitleView.setText(plan.getTitle());
                    }

                    // Rebuilds the benefit rows, then makes visible the parent container that
                    // wraps them.
                    showBenefits(plan.getBenefits());
                    ((LinearLayout) benefitsLayout.getParent()).setVisibility(View.VISIBLE);
                    // Only a cancel status of 1 offers the unsubscribe button; any other value
                    // hides it.
                    if (plan.getCancelStatus() == 1) {
                        actionButton.setVisibility(View.VISIBLE);
                    } else {
                        actionButton.setVisibility(View.GONE);
                    }
                }
                // User details are bound even when no subscription was found, provided the
                // response carries a user.
                if (response != null && response.getUser() != null) {
                    bindUserDetails(response.getUser());
                }
                dismissProgressDialog();
            } catch (Exception e) {
                AppLogger.logException(e);
                dismissProgressDialog();
            }
            break;
        case 200066:
            // Auto renewal answer: 0 means the plan no longer renews, so nothing is left to
            // cancel. Any other answer lets the user try again.
            if (actionButton != null) {
                // The value is compared with equals against a boxed 0. A missing, null or
                // non-Integer value therefore counts as nonzero, and the button is enabled again.
                if (Integer.valueOf(0).equals(responseObjects.get("auto_renew"))) {
                    actionButton.setVisibility(View.GONE);
                } else {
                    actionButton.setEnabled(true);
                }
            }
            dismissProgressDialog();
            break;
        case 200071:
            try {
                // A status of "1", compared without regard to case, means the unsubscribe
                // succeeded.
                SubscriptionResponse response = (SubscriptionResponse) responseObjects.get("response_key_subscription");
                if (response != null && response.getStatus().equalsIgnoreCase("1")) {
                    // Clears the stored subscribed flag, so the next onCreateView inflates the
                    // upgrade layout.
                    userPreferences.setSubscribed(false);
                    actionButton.setVisibility(View.GONE);
                    Toast.makeText(getActivity().getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                    getActivity().onBackPressed();
                }else{
                	// On any other status the button is shown and enabled for another try. The
                	// server message is shown when a response exists, and the analytics event
                	// records that a subscription message was served.
                	actionButton.setVisibility(View.VISIBLE);
                	actionButton.setEnabled(true);
                    if (response != null) {
                        Toast.makeText(getActivity().getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                	Map<String, String> extraInfo=new HashMap<String, String>();
                	extraInfo.put( AnalyticsKey.SourcePage.toString(), AnalyticsKey.Membership.toString());
                	AnalyticsTracker.logEvent(AnalyticsKey.SubscriptionMessgaeServed.toString(), extraInfo);
                }
                dismissProgressDialog();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            break;
        }
    }

    /**
     * dismiss Progress Dialog
     */
    public void dismissProgressDialog() {
        // Nulling the field after closing lets showProgressDialog create a fresh dialog for the
        // next request.
        if (loadingDialog != null) {
            loadingDialog.close();
            loadingDialog = null;
        }
    }

    /**
     * Swaps in a new MembershipFragment with slide animations, and adds it to the back stack.
     */
    private void replaceWithNewFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
        transaction.replace(R.id.main_fragmant_container, new MembershipFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Sets the user name and picture. It reloads the stored settings first, so the login state and
     * names reflect any change made since the fragment was created.
     */
    private void bindUserDetails(SubscriptionUser user) {
        userPreferences.loadSettings();
        if (userPreferences.isLoggedIn()) {
            // The server names are used when either one is non-empty. For example, a first name
            // "Ana" with an empty last name shows "Ana " with a trailing space.
            if (TextUtils.isEmpty(user.getFirstName()) && TextUtils.isEmpty(user.getLastName())) {
                // fall back to the stored account names, in order
                if (!userPreferences.getUserFirstName().equals("") || !userPreferences.getUserLastName().equals("")) {
                    userNameView.setText(userPreferences.getUserFirstName() + " " + userPreferences.getUserLastName());
                } else if (!userPreferences.getFbFirstName().equals("") || !userPreferences.getFbLastName().equals("")) {
                    userNameView.setText(userPreferences.getFbFirstName() + " " + userPreferences.getFbLastName());
                } else if (!userPreferences.getGoogleFirstName().equals("") || !userPreferences.getGoogleLastName().equals("")) {
                    userNameView.setText(userPreferences.getGoogleFirstName() + " " + userPreferences.getGoogleLastName());
                } else if (!userPreferences.getProfileFirstName().equals("") || !userPreferences.getProfileLastName().equals("")) {
                    userNameView.setText(userPreferences.getProfileFirstName() + " " + userPreferences.getProfileLastName());
                }
            } else {
                userNameView.setText(user.getFirstName() + " " + user.getLastName());
            }
        } else {
            // Logged-out users see a translated default name instead.
            userNameView.setText(AppUtils2.translateText(getActivity(), this.getResources().getString(R.string.upgrade_benefit_default_user_name)));
        }

        // The picture source is tried in order: stored profile URL, then social URL, then the
        // server's profile image. With none of them, the view falls back to the user_icon
        // background.
        if (!TextUtils.isEmpty(userPreferences.getProfileImageUrl())) {
            ImageLoader.getInstance(getActivity()).loadImage(new ImageLoader.ImageLoadCallback() {

                @Override
                public void onSuccess() {
                    try {
                        // Crops the loaded bitmap to a centred square before rounding it. For
                        // example, a 300x400 image starts at y = (400 - 300) / 2 = 50 and keeps
                        // 300x300. Square images are used as they are.
                        Bitmap bitmap = ((BitmapDrawable) profilePicView.getDrawable()).getBitmap();
                        if (bitmap.getWidth() < bitmap.getHeight()) {
                            bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getWidth());
                        } else if (bitmap.getWidth() > bitmap.getHeight()) {
                            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - bitmap.getHeight()) / 2, 0, bitmap.getHeight(), bitmap.getHeight());
                        }
                        // The circular copy replaces the square bitmap. Any cast or bitmap error
                        // is logged, and the loader's own image is left in place.
                        profilePicView.setImageBitmap(AppUtils2.getCircularBitmap(bitmap, getActivity()));
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onError() {
                }
            }, userPreferences.getProfileImageUrl(), profilePicView, R.drawable.user_icon);

        } else if (!TextUtils.isEmpty(userPreferences.getSocialImageUrl())) {
            ImageLoader.getInstance(getActivity()).loadImage(new ImageLoader.ImageLoadCallback() {

                @Override
                public void onSuccess() {
                    try {
                        // Same centred-square crop and circular rounding as the first branch,
                        // applied to the image from the social URL.
                        Bitmap bitmap = ((BitmapDrawable) profilePicView.getDrawable()).getBitmap();
                        if (bitmap.getWidth() < bitmap.getHeight()) {
                            bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getWidth());
                        } else if (bitmap.getWidth() > bitmap.getHeight()) {
                            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - bitmap.getHeight()) / 2, 0, bitmap.getHeight(), bitmap.getHeight());
                        }
                        profilePicView.setImageBitmap(AppUtils2.getCircularBitmap(bitmap, getActivity()));
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onError() {
                }
            }, userPreferences.getSocialImageUrl(), profilePicView, R.drawable.user_icon);

        } else if (!TextUtils.isEmpty(user.getProfileImage())) {
            ImageLoader.getInstance(getActivity()).loadImage(new ImageLoader.ImageLoadCallback() {

                @Override
                public void onSuccess() {
                    try {
                        // Same centred-square crop and circular rounding, applied to the image
                        // from the server's profile image.
                        Bitmap bitmap = ((BitmapDrawable) profilePicView.getDrawable()).getBitmap();
                        if (bitmap.getWidth() < bitmap.getHeight()) {
                            bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getWidth());
                        } else if (bitmap.getWidth() > bitmap.getHeight()) {
                            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - bitmap.getHeight()) / 2, 0, bitmap.getHeight(), bitmap.getHeight());
                        }
                        profilePicView.setImageBitmap(AppUtils2.getCircularBitmap(bitmap, getActivity()));
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onError() {
                }
            }, user.getProfileImage(), profilePicView, R.drawable.user_icon);
        } else {
            // Clears any earlier bitmap, so that the user_icon background is not covered by it.
            profilePicView.setImageBitmap(null);
            profilePicView.setBackgroundResource(R.drawable.user_icon);
        }

    }

    /**
     * Rebuilds the benefit rows from the plan's list. Each entry becomes one row prefixed with the
     * benefit prefix string, and a null or empty list leaves the container empty.
     */
    private void showBenefits(List<String> benifits) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clearing first keeps repeated status answers from stacking duplicate rows.
        benefitsLayout.removeAllViews();
        if (benifits != null && benifits.size() > 0) {
            for (int index = 0; index < benifits.size(); index++) {
                // Inflated with attachToRoot false, so only the text view is added to
                // benefitsLayout below.
                View benefitView = inflater.inflate(R.layout.pro_benefit_text, benefitsLayout, false);
                LanguageTextView textView = (LanguageTextView) benefitView.findViewById(R.id.text_benifits_new);
                String benefit = getString(R.string.membership_benefit_prefix) + benifits.get(index);
                if (!TextUtils.isEmpty(benefit)) {
                    textView.setText(benefit);
                    benefitsLayout.addView(textView);
                }
            }
        }
    }

}

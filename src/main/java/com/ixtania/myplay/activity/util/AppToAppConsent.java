package com.ixtania.myplay.activity.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.SecondaryActivity;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Consent screen for linking the account with Alexa.
 * Accepting or declining opens the answer at the link's redirect_uri, with its state.
 */
public class AppToAppConsent extends SecondaryActivity {
    // Query parameter keys read from the incoming uri
    private static String skillKey = "alexamusic";
    /**
     * Parameter names as they appear in the incoming uri query string.
     */
    private static String responseTypeKey = "response_type";
    private static String stateKey = "state";
    private static String userInfoKey = "userinfo";
    private static String redirectUriKey = "redirect_uri";

    /**
     * Passed as acceptOrDeclineValue to tell the two buttons apart.
     */
    private static String acceptValue = "ACCEPT";
    private static String denyValue = "DENY";

    /**
     * These are the values passed when building the url
     */
    private String skillName = null;
    private String responseType = null;
    private String state = null;
    private String userInfo = null;
    private String redirectUri = null;
    private Button acceptButton;
    private Button declineButton;
    private Toolbar toolbar;
    private Toolbar fragmentToolbar;

    /**
     * The only hosts an answer goes to: those of Alexa's account linking pages, over https. A link
     * naming any other redirect_uri is refused.
     */
    private static final Set<String> redirectHosts = new HashSet<String>(
            Arrays.asList("pitangui.amazon.com", "layla.amazon.com", "alexa.amazon.co.jp"));

    // The answer: redirect_uri with the state and, on accept, the user's sign-in token as the
    // code, or error=access_denied on decline. Null (refused) without redirect_uri or state, or
    // when redirect_uri is not one of Alexa's https pages.

    private String buildResponseUrl(String skillName, String responseType, String state, String userInfo, String redirectUri, String acceptOrDeclineValue) {
        if (TextUtils.isEmpty(redirectUri) || TextUtils.isEmpty(state)) {
            return null;
        }
        Uri redirect = Uri.parse(redirectUri);
        if (!"https".equals(redirect.getScheme()) || !redirectHosts.contains(redirect.getHost())) {
            return null;
        }
        Uri.Builder answer = redirect.buildUpon().appendQueryParameter(stateKey, state);
        if (acceptValue.equals(acceptOrDeclineValue)) {
            answer.appendQueryParameter("code", AppPreferences.getInstance(this).getAccessToken());
        } else {
            answer.appendQueryParameter("error", "access_denied");
        }
        return answer.build().toString();
    }

    // Bind the Accept/Decline buttons

    private void bindConsentButtons() {

        acceptButton = (Button) findViewById(R.id.btn_accept_linking);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accept and decline differ only in the value passed; the parsed query values are
                // null if onCreate could not read them.
                String responseUrl = buildResponseUrl(skillName, responseType, state, userInfo,
                        redirectUri, acceptValue);

                openLinkingStatus(responseUrl);
            }
        });

        declineButton = (Button) findViewById(R.id.btn_decline_linking);

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String responseUrl = buildResponseUrl(skillName, responseType, state, userInfo,
                        redirectUri, denyValue);

                openLinkingStatus(responseUrl);
            }
        });
    }

    /**
     * Opens the answer; a refused link (no answer) only closes the screen.
     */
    private void openLinkingStatus(String responseUrl) {
        if (responseUrl == null) {
            finish();
            return;
        }
        Intent returningResponse = new Intent(Intent.ACTION_VIEW, Uri.parse(responseUrl));

        startActivity(returningResponse);
    }

    /**
     * Both toolbars route the navigation icon to onBackPressed, so either one leaves the screen.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle("Link Account");
        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showTitle("Link Account");
    }

    private void setupFragmentToolbar() {
        fragmentToolbar = findViewById(R.id.toolbar_actionbar_fragment);
        fragmentToolbar.setTitle("");
        LanguageTextView headerView = fragmentToolbar.findViewById(R.id.header);
        LanguageTextView subHeaderView = fragmentToolbar.findViewById(R.id.header_sub);
        headerView.setText("Link Account");
        subHeaderView.setVisibility(View.GONE);
        fragmentToolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        fragmentToolbar.setElevation(5f);
        fragmentToolbar.setNavigationIcon(R.drawable.back_material_btn);
        fragmentToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AppUtils2.styleToolbar(this, fragmentToolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // The theme is chosen before setContentView so the layout inflates with it.
        if (AppPreferences.getInstance(this).isDarkMode()) {
            setTheme(R.style.Theme_App_dark);
        } else {
            setTheme(R.style.Theme_App_light);
        }
        setContentView(R.layout.activity_consent_screen);

        // Parse and hold the query string values
        Uri linkAccountUri = getIntent().getData();
        // If the intent carries no data uri, the exception is swallowed and every value stays
        // null.
        try {
            skillName = linkAccountUri.getQueryParameter(skillKey);
            responseType = linkAccountUri.getQueryParameter(responseTypeKey);
            state = linkAccountUri.getQueryParameter(stateKey);
            userInfo = linkAccountUri.getQueryParameter(userInfoKey);
            redirectUri = linkAccountUri.getQueryParameter(redirectUriKey);
        } catch (Exception ignored) {
            // do nothing
        }
        // This should bind the various event handlers to the page
        bindConsentButtons();
        setupToolbar();
        setupFragmentToolbar();
    }
}

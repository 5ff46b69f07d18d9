/*
 * Lets the user type a coupon code and redeem it through DataManager.validateCoupon, with answers
 * returned through the ResponseListener callbacks onStart(int), onSuccess and onFailure. One
 * LoadingDialog is shown when a request starts, dismissed on most outcomes, and released in
 * onDestroy. A redemption answer asking for login opens LoginActivity for request 2001, and a
 * successful login re-submits the code still in the field. Request code 200073 is handled as a
 * subscription status answer: it updates analytics, broadcasts "notify_adapter" and closes the
 * screen with RESULT_OK.
 */
package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuExtraData;
import com.ixtania.myplay.activity.data.dao.ixtania.RedeemCouponResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionPlan;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.dialog.LoadingDialog;
import com.ixtania.myplay.activity.ui.widgets.LanguageEditText;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsSource;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;

import java.util.HashMap;
import java.util.Map;

public class PromoCodeActivity extends SecondaryActivity
  implements View.OnClickListener, ResponseListener
{

  /**
   * Every submit path reads this field again and trims it, so the code sent is whatever the field
   * holds at that moment.
   */
  LanguageEditText couponEditText;
  LanguageTextView applyButton;
  private DataManager dataManager;
  /**
   * Created on the first request start and reused for later requests; onDestroy dismisses it and
   * clears the reference.
   */
  private LoadingDialog loadingDialog;
  /**
   * Optional menu data from the "extra_data" extra; when it has text it supplies the tappable line
   * under the form, otherwise that line keeps its layout visibility.
   */
  private LeftMenuExtraData extraData;
  LanguageTextView redeemExtraText;



  /**
   * The extras name this screen as the login source; the answer comes back to onActivityResult
   * under request 2001.
   */
  private void startLoginForResult()
  {
    Intent intent =  (new Intent(PromoCodeActivity.this, LoginActivity.class));
    intent.putExtra("login_source", " Promo Code");
    intent.putExtra("argument_upgrade_activity", "upgrade_activity");
    intent.putExtra("flurry_source", AnalyticsSource.RedeemCoupon.toString());
    startActivityForResult(intent, 2001);
  }

  /**
   * Requests 2001 (the login started here) and 2002 both re-run validation with the trimmed field
   * text, but only for result -1 (Activity.RESULT_OK); any other result leaves the screen
   * unchanged.
   */
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    if (paramInt1 == 2001)
    {
      if (paramInt2 == -1)
        dataManager.validateCoupon(PromoCodeActivity.this, couponEditText.getText().toString().trim());
    }
    else if ((paramInt1 == 2002) && (paramInt2 == -1))
    {
      dataManager.validateCoupon(PromoCodeActivity.this, couponEditText.getText().toString().trim());
    }
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  public void onClick(View view) {
    switch(view.getId()) {
      case R.id.btn_apply: {
        // Non-blank text is submitted trimmed and an empty field gets an inline error. Text made
        // only of spaces passes neither test, because the second check uses the untrimmed length,
        // so a tap then does nothing.
        if(couponEditText.getText().toString().trim().length()>0) {
          dataManager.validateCoupon(this,
                  couponEditText.getText().toString().trim());
        } else  if(couponEditText.getText().length()<=0) {
          couponEditText.setError("Please enter coupon code first");
          couponEditText.requestFocus();
        }
      }
      break;
    }
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_promo_code);
    initToolbar();
    dataManager = DataManager.getInstance(PromoCodeActivity.this);
    // extraData stays null for a plain launch, which skips the promo text set up at the end of
    // this method.
    if((getIntent().getExtras() != null)
            && getIntent().hasExtra("extra_data")) {
      extraData = (LeftMenuExtraData) getIntent().getSerializableExtra("extra_data");
    }

    View main_layout = (View) findViewById(com.ixtania.myplay.activimd.R.id.ll_main);
    // The language font is applied to the whole layout only when the stored language selection is
    // not 0.
    if (AppPreferences.getInstance(this).getSelectedLanguage() != 0) {
      AppUtils2.applyLanguageFont(main_layout, PromoCodeActivity.this);
    }

    couponEditText=(LanguageEditText)findViewById(R.id.edt_oupencode);
    // A "coupon_code" extra only pre-fills the field; nothing is submitted until apply is tapped.
    if((getIntent().getExtras() != null)
            && getIntent().getExtras().containsKey("coupon_code")
            && !TextUtils.isEmpty(getIntent().getExtras().getString("coupon_code"))) {
      couponEditText.setText(getIntent().getExtras().getString("coupon_code"));
    }

    applyButton = (LanguageTextView) findViewById(R.id.btn_apply);
    applyButton.setOnClickListener(this);

    this.redeemExtraText = (LanguageTextView) findViewById(R.id.text_redeem_extra);
    // LinkMovementMethod is what lets the ClickableSpan receive taps, and the transparent
    // highlight hides the press colour.
    redeemExtraText.setMovementMethod(LinkMovementMethod.getInstance());
   redeemExtraText.setHighlightColor(Color.TRANSPARENT);

    if ((this.extraData != null)
            && (!TextUtils.isEmpty(extraData.getText()))) {
      final SpannableString commentWithReadMore = new SpannableString(extraData.getText());

      ClickableSpan readMoreClickSpann = new ClickableSpan() {

        @Override
        public void onClick(View widget) {
          // Opens the link URL with ACTION_VIEW, so the system picks the app that handles it.
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(extraData.getLinkUrl()));
          PromoCodeActivity.this.startActivity(i);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
          super.updateDrawState(ds);
          // Keeps the span's link colour from the base class but drops the underline.
          ds.setUnderlineText(false);
        }

      };

      // The first occurrence of the link text sets the tappable range, so the link text must
      // appear inside the full text. Example: text "Terms apply, read more" with link text "read
      // more" gives start 13 and end 22.
      int startSpanPosition = extraData.getText().indexOf(extraData.getLinkText());
      commentWithReadMore.setSpan(readMoreClickSpann, startSpanPosition,
              startSpanPosition + extraData.getLinkText().length(), 33);
      this.redeemExtraText.setText(commentWithReadMore);
      this.redeemExtraText.setVisibility(View.VISIBLE);
    }
  }

  protected void onDestroy()
  {
    if (this.loadingDialog != null)
    {
      this.loadingDialog.dismiss();
      this.loadingDialog = null;
    }

    super.onDestroy();
  }

  public void onFailure(int requestCode, ApiRequest.ErrorCode errorCode, String msgResponse)
  {
    try {
      // For 200073 a failure marks the user as not subscribed; for every code the dialog is
      // closed, and any exception in this block is ignored.
      if (requestCode == 200073) {
        AnalyticsTracker.setSubscribed(false);
      }
      if ((loadingDialog != null) && (loadingDialog.isShowing()))
        loadingDialog.dismiss();
    }
    catch (Exception localException) {
    }

  }

  protected void onStart()
  {
    super.onStart();
    showTitle(getString(R.string.promocode));
  }

  /**
   * Runs when any request begins; the dialog is built once and is not shown while the activity is
   * finishing.
   */
  public void onStart(int requestCode)
  {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(this);
    }
    if (!(this.isFinishing())) {
      loadingDialog.show();
    }
  }


  public void onSuccess(int requestCode, Map<String, Object> dataMap)
  {
    // Any code other than 200073 is read as a coupon answer under "response_key_redeem_coupon"; if
    // that entry is missing, the exception is only logged and the dialog stays open.
    if(requestCode != 200073) {
      try {
      RedeemCouponResponse redeemCouponResponse = (RedeemCouponResponse) dataMap.get("response_key_redeem_coupon");
      if (redeemCouponResponse.getCode() == 200) {
        // Code 200: when getGadId on the settings is non-empty and isLoggedIn is true,
        // fetchLatestUpdates starts with an id read from AppUtils2.getGadId and the dialog stays
        // open; otherwise the dialog is closed here.
        String gadId = dataManager.getAppSettings().getGadId();
        Boolean isGadIdRegistered = dataManager.getAppSettings().isLoggedIn();
        if(!TextUtils.isEmpty(gadId) && isGadIdRegistered) {
          String gadId1 = AppUtils2.getGadId(PromoCodeActivity.this);
          dataManager.fetchLatestUpdates(PromoCodeActivity.this, gadId1);
        }else
        {
          if ((loadingDialog != null) && (loadingDialog.isShowing())) {
            loadingDialog.dismiss();
          }
        }
        // A payment deep link closes at once with RESULT_OK; otherwise the server message is shown
        // and the screen closes with RESULT_OK only after the user confirms.
        if(getIntent().getExtras() != null && getIntent().getBooleanExtra("is_payment_promo_deeplink", false)) {
          setResult(Activity.RESULT_OK);
          finish();
        } else {
          AppUtils2.showConfirmDialog(this, redeemCouponResponse.getMessage(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              PromoCodeActivity.this.setResult(Activity.RESULT_OK);
              PromoCodeActivity.this.finish();
            }
          });
        }

      } else if(redeemCouponResponse.getCode() == 201 || redeemCouponResponse.getCode() == 400) {
        // Codes 201 and 400 here, and 401 below, show the server message and keep the screen open
        // for another try; a code not listed in this chain leaves the dialog showing.
        AppUtils2.showMessageDialog(this, redeemCouponResponse.getMessage());
        if ((loadingDialog != null) && (loadingDialog.isShowing())) {
          loadingDialog.dismiss();
        }
      } else if(redeemCouponResponse.getCode() == 202) {  //user is not logged in
        // The code stays in the field, so a successful login re-submits it through
        // onActivityResult.
        startLoginForResult();
        if ((loadingDialog != null) && (loadingDialog.isShowing())) {
          loadingDialog.dismiss();
        }
      } else if(redeemCouponResponse.getCode() == 401) {
        AppUtils2.showMessageDialog(this, redeemCouponResponse.getMessage());
        if ((loadingDialog != null) && (loadingDialog.isShowing())) {
          loadingDialog.dismiss();
        }
      }
    } catch(Exception e) {
      AppLogger.logException(e);
    }
    }else {
       try {
         // The dialog closes first. A plan with status 1 is then reported to AppsFlyer and Appboy
         // and marked subscribed in the tracker.
         if ((loadingDialog != null) && (loadingDialog.isShowing()) && !(isFinishing())) {
           loadingDialog.dismiss();
         }

         SubscriptionStatusResponse subscriptionStatusResponse = (SubscriptionStatusResponse) dataMap.get("response_key_subscription_check");
         if (subscriptionStatusResponse != null) {
           SubscriptionPlan subscriptionPlan = subscriptionStatusResponse.getSubscription();
           if (subscriptionPlan != null
                   && subscriptionPlan.getStatus() == 1) {

             AppsFlyerHelper.trackSubscription(this.getApplicationContext(), subscriptionPlan.getPlanName(), subscriptionPlan.getPlanId(), subscriptionPlan.getPlanPrice(), subscriptionPlan.getPlanCurrency());

             Map<String, String> eventParams = new HashMap<String, String>();
             eventParams.put(AppboyEvents.confirmation, "True");
             AppboyEvents.logEvent(this, AppboyEvents.subscriptionSuccessful, eventParams);
             AnalyticsTracker.setSubscribed(true);
           }
         }

         // The broadcast is sent whether or not a plan was found; if anything above throws, the
         // method returns without finishing the screen.
         Intent intent = new Intent();
         intent.setAction("notify_adapter");
         sendBroadcast(intent);
       } catch(Exception e) {
         AppLogger.logException(e);
         return;
       }

        try {
          this.setResult(Activity.RESULT_OK);
          this.finish();
        } catch(Exception e1) {
        }
    }
  }
}

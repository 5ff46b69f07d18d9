/*
 * Hosts a RedeemFragment given an "argument_redeem" value of -1, shows the redeem title, and
 * reports pause and resume to IxtaniaApplication after refreshing the session on resume.
 */
package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.ui.fragments.RedeemFragment;
import com.ixtania.myplay.activity.util.SessionHelper;

public class RedeemActivity extends SecondaryActivity
{
  public void showRedeemFragment(Bundle paramBundle)
  {
    RedeemFragment redeemFragment = new RedeemFragment();
    redeemFragment.setArguments(paramBundle);
    // The four animations are enter, exit and the pair used when popping; this transaction is not
    // added to the back stack.
    FragmentTransaction localItemizePerformanceFragment = getSupportFragmentManager().beginTransaction();
    localItemizePerformanceFragment.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
    localItemizePerformanceFragment.add(R.id.main_fragmant_container, redeemFragment);
    localItemizePerformanceFragment.commit();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    // Window features must be requested before content is set, so this call comes before
    // super.onCreate and setContentView.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_redeem);
    initToolbar();
    Bundle bundle = new Bundle();
    bundle.putInt("argument_redeem", -1);

    // After recreation the fragment manager restores the fragment itself, so adding it again would
    // stack a duplicate.
    if (savedInstanceState == null)
      showRedeemFragment(bundle);
  }

  protected void onPause()
  {
    IxtaniaApplication.activityPaused();
    super.onPause();
  }

  protected void onResume()
  {
    SessionHelper.getInstance(getBaseContext()).refreshSession();
    IxtaniaApplication.activityResumed();
    super.onResume();
  }

  protected void onStart()
  {
    super.onStart();
    showTitle(getString(R.string.redeem_title));
  }
}

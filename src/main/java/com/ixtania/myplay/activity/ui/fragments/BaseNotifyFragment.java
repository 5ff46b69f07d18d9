/*
 * A base fragment that listens for broadcasts with the action "notify_adapter" from onCreate to
 * onDestroy. It turns their boolean extras into calls to overridable hooks for login, subscription
 * change and logout. It also holds at most one LoadingDialog, created on demand and dismissed when
 * the view is destroyed. Registering and unregistering both go through getContext(), so the
 * fragment must be attached in onCreate and in onDestroy.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.LoadingDialog;
import com.ixtania.myplay.activity.util.AppLogger;

import java.lang.ref.WeakReference;

public class BaseNotifyFragment extends Fragment {

    /**
     * Non-null exactly while the receiver is registered, so repeated register or unregister calls
     * do nothing.
     */
    private NotifyReceiver notifyReceiver;
    /**
     * The single held loading dialog; null when none is held, and reset to null by
     * hideLoadingDialog.
     */
    private LoadingDialog adapter;
    private void unregisterNotifyReceiver() {
        if (notifyReceiver != null) {
            getContext().unregisterReceiver(notifyReceiver);
            notifyReceiver = null;
        }
    }

    private void registerNotifyReceiver() {
        if (notifyReceiver == null) {
            notifyReceiver = new NotifyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("notify_adapter");
            getContext().registerReceiver(notifyReceiver, filter);
        }
    }


    public void showLoadingDialog(int i) {
        try {
            // A dialog is created only when none is held and the activity is not finishing, so
            // later calls keep the first instance.
            if (adapter == null) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    adapter = new LoadingDialog(getActivity());
                }
            }
        } catch (Exception e) {
            AppLogger.logError(
                    this.getClass().getName() + ":" + 54,
                    e.toString());
        } catch (Error err) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager();
        new WeakReference<MainActivity>((MainActivity)getActivity());
        registerNotifyReceiver();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the fragment that
        // owns the hooks.
        unregisterNotifyReceiver();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        hideLoadingDialog();
        super.onDestroyView();
    }

    protected void hideLoadingDialog() {
        try {
            if (adapter != null) {
                adapter.dismiss();
                adapter = null;
            }
        } catch (Exception | Error e) {
        }
    }

    /**
     * The hooks are empty here; subclasses override the ones they react to.
     */
    protected void onLogoutChanged(){

    }

    protected void onSubscriptionChanged(){

    }

    protected void onLoginChanged(){

    }

    private class NotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is checked on its own and a missing one counts as false, so a broadcast
            // with several true flags runs several hooks, in the order login, subscription,
            // logout.
            if(intent.getBooleanExtra("is_login",false)){

                onLoginChanged();
            }
            if(intent.getBooleanExtra("is_subscription_change",false)){

                onSubscriptionChanged();
            }
            if(intent.getBooleanExtra("is_from_logout",false)){
                onLogoutChanged();
            }
        }
    }
}

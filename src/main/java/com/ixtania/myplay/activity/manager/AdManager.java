/*
 * Loads Google Mobile Ads publisher banners and interstitials, attaches Facebook mediation extras
 * to each request, and reports the results to listeners. loadBannerOnly preloads a detached banner
 * into a static cache keyed by ad unit. loadBannerWithListener then does one of three things: it
 * rebinds the banner already in the container, moves a cached banner in, or requests a new one
 * sized from the unit's type string. Failures for two ad units are counted in a static map so
 * later calls can skip loading, and a success clears that count. Instance methods go through a
 * singleton, whose listeners come from the setters and whose context comes from the first
 * getInstance call.
 */
package com.ixtania.myplay.activity.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.util.AppLogger;

import java.util.HashMap;

public class AdManager {

    /**
     * Shared by all callers until release clears it; getInstance creates it lazily under the class
     * lock.
     */
    private static AdManager instance;

    /**
     * The one receiver of banner load and failure events from every loadBannerWithListener call on
     * this instance. Setting a new one replaces the old, and every callback checks it for null.
     */
    AdEventListener eventListener;

    /**
     * Taken from the first getInstance call only, so later calls that pass another context still
     * get this one. hideAdParent and loadBannerOnly read it, and release sets it to null.
     */
    private Context context;

    /**
     * Holds banners preloaded by loadBannerOnly, added only after they load, so every entry holds
     * a loaded view. It stays null until the first such load. Nothing shown here removes entries,
     * so one cached view can be moved between containers by later loadBannerWithListener calls.
     */
    private static HashMap<AdUnit, PublisherAdView> bannerCache;

    /**
     * Counts consecutive load failures per ad unit id string, kept only for Video_Home_Banner and
     * Player_Queue. A success removes the entry, and evictCache clears one entry or all of them.
     * Example: two failures in a row for the same id leave its count at 2.
     */
    private static HashMap<String, Integer> retryCounts = new HashMap<String, Integer>();

    /**
     * Receives interstitial results from loadInterstitial. It is read when each callback fires, so
     * setting it after loadInterstitial has started still takes effect.
     */
    InterstitialListener interstitialListener;

    private AdManager(Context context) {
        this.context = context;
    }

    /**
     * Every call returns the same object. The lock makes the null check and the creation atomic,
     * so two threads cannot each build one. After release, the next call builds a new instance
     * with the context it is given.
     */
    public static final AdManager getInstance(Context context) {
        synchronized (AdManager.class) {
            if (instance == null) {
                instance = new AdManager(context);
            }
            return instance;
        }
    }

    public static final void warmUp(Context context) {
    }

    /**
     *
     * Prepares a banner for the given ad unit and caches it once it has loaded.
     *
     * @param context     Activity context
     * @param ad          Ad unit
     */
    public static void loadBannerOnly(final Context context, final AdUnit ad) {
        // Marks the Facebook mediation extras as not a native banner; the bundle is attached to
        // the request so the Facebook adapter receives it.
        FacebookAdapter.FacebookExtrasBundleBuilder extras1 = new FacebookAdapter.FacebookExtrasBundleBuilder();
        extras1.setNativeBanner(false);
        Bundle extras = extras1.build();

        PublisherAdRequest request = new PublisherAdRequest.Builder().addNetworkExtrasBundle(FacebookAdapter.class,
                extras).build();

        // The view is never added to a layout here; it waits in bannerCache until
        // loadBannerWithListener places it in a container.
        final PublisherAdView banner = new PublisherAdView(context);
        banner.setAdUnitId(ad.get_ad_unit_id());
        // Matches the type string exactly. Any other value, including a reordered pair such as
        // "LARGE_BANNER,FLUID", falls back to the standard BANNER size. The combined strings
        // register both sizes, so either may be served.
        if (ad.get_ad_type().equals("MEDIUM_RECTANGLE")) {
            banner.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        } else if (ad.get_ad_type().equals("FLUID")) {
            banner.setAdSizes(AdSize.FLUID);
        } else if (ad.get_ad_type().equals("LARGE_BANNER")) {
            banner.setAdSizes(AdSize.LARGE_BANNER);
        } else if (ad.get_ad_type().equals("FLUID,LARGE_BANNER")) {
            banner.setAdSizes(AdSize.FLUID, AdSize.LARGE_BANNER);
        } else if (ad.get_ad_type().equals("FLUID,MEDIUM_RECTANGLE")) {
            banner.setAdSizes(AdSize.FLUID, AdSize.MEDIUM_RECTANGLE);
        } else {
            banner.setAdSizes(AdSize.BANNER);
        }
        // Failures are only logged: nothing is cached and no retry count changes.
        banner.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppLogger.logInfo("DFP ::",
                        "loadBannerOnly developer AD Fail ::: " + errorCode + " ::: " + ad.get_ad_unit_id() + ":::" +
                                ad.get_ad_type());
            }

            @Override
            public void onAdLoaded() {
                AppLogger.logInfo("DFP ::",
                        "loadBannerOnly developer onAdLoaded1 ::: " + ad.get_ad_unit_id());
                // put replaces any earlier banner for the same unit, so the newest loaded view
                // wins.
                if (bannerCache == null) {
                    bannerCache = new HashMap<AdUnit, PublisherAdView>();
                }
                bannerCache.put(ad, banner);

            }
        });
        // The request is sent only when AppLogger.shouldShowAdsForNewUsers allows it. That check
        // uses the singleton's context rather than the argument. When it fails, the banner is
        // built but never loaded or cached.
        if (AppLogger.shouldShowAdsForNewUsers(AdManager.getInstance(context).context))
            banner.loadAd(request);
    }

    /**
     * Clears the failure count of the given ad unit. If the ad unit is null, all failure counts are cleared.
     *
     * @param ad
     */
    public static void evictCache(AdUnit ad) {
        // Removing only the ad unit id key is enough to stop loadBannerWithListener skipping the
        // unit, because its skip check needs both the ad unit id key and the vmax unit id key. Any
        // count stored under the vmax id is left in place.
        if (ad == null) retryCounts.clear();
        else retryCounts.remove(ad.get_ad_unit_id());
    }

    /**
     * Acts only on a visible container whose first child is a banner view. Null, hidden or empty
     * containers and other child types are ignored, and any exception is logged rather than
     * thrown. The class argument is used only in the log line.
     */
    @SuppressWarnings("rawtypes")
    public static void destroyBanner(final Class clazz, RelativeLayout adContainer) {
        try {
            if (adContainer != null) {
                if (adContainer.getVisibility() == RelativeLayout.VISIBLE) {
                    if (adContainer.getChildCount() > 0) {
                        final View child = adContainer.getChildAt(0);
                        if (child instanceof PublisherAdView) {
                            AppLogger.logInfo("dfpOnDestroy", "*AD*DF::" + clazz);
                            ((PublisherAdView) child).destroy();
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same guards as destroyBanner, so a banner in an invisible or gone container is not paused.
     */
    @SuppressWarnings("rawtypes")
    public static void pauseBanner(final Class clazz, RelativeLayout adContainer) {
        try {
            if (adContainer != null) {
                if (adContainer.getVisibility() == RelativeLayout.VISIBLE) {
                    if (adContainer.getChildCount() > 0) {
                        final View child = adContainer.getChildAt(0);
                        if (child instanceof PublisherAdView) {
                            AppLogger.logInfo("dfpOnPause", "*AD*DF::" + clazz);
                            ((PublisherAdView) child).pause();
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same guards again, so a banner paused while its container was visible is not resumed if the
     * container has since been hidden.
     */
    @SuppressWarnings("rawtypes")
    public static void resumeBanner(final Class clazz, RelativeLayout adContainer) {
        try {
            if (adContainer != null) {
                if (adContainer.getVisibility() == RelativeLayout.VISIBLE) {
                    if (adContainer.getChildCount() > 0) {
                        final View child = adContainer.getChildAt(0);
                        if (child instanceof PublisherAdView) {
                            AppLogger.logInfo("dfpOnResume", "*AD*DF::" + clazz);
                            ((PublisherAdView) child).resume();
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Global listener for each banner outcome from loadBannerWithListener, set through
     * setEventListener.
     */
    public interface AdEventListener {
        public void onFailed(AdUnit ad);

        public void onLoaded(AdUnit ad);
    }

    /**
     * Per-call listener passed to loadBannerWithListener; it also receives the container so the
     * caller can adjust it.
     */
    public interface AdLoadListener {
        public void onloadcomplete(AdUnit ad, RelativeLayout mAdRelativeLayout);

        public void onloadfail(AdUnit ad, RelativeLayout mAdRelativeLayout);
    }

    /**
     * Drops the singleton and its context. Callbacks from earlier loads still reference this old
     * object and its listeners, while the next getInstance starts with no listeners set.
     */
    public void release() {
        instance = null;
        context = null;
    }

    /**
     * Each call creates a new interstitial and sends a request. On success the ad is wrapped in an
     * InterstitialHolder for the listener to show later; nothing is retained here.
     */
    public void loadInterstitial(final Context context, final AdUnit ad) {
        final PublisherInterstitialAd interstitial = new PublisherInterstitialAd(context);
        // Used only for the log line below.
        final String adType = ad.toString();
        AppLogger.logInfo("DFP TYPE ::", adType + " DFP ID::" + ad.get_ad_unit_id());
        interstitial.setAdUnitId(ad.get_ad_unit_id());

        FacebookAdapter.FacebookExtrasBundleBuilder extras1 = new FacebookAdapter.FacebookExtrasBundleBuilder();
        extras1.setNativeBanner(false);
        Bundle extras = extras1.build();

        PublisherAdRequest request = new PublisherAdRequest.Builder().addNetworkExtrasBundle(FacebookAdapter.class,
                extras).build();
        AdListener listener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AppLogger.logInfo("DFP ::",
                        "Interstitial :::::::: onAdClosed");
                if (interstitialListener != null) {
                    interstitialListener.onClosed();
                }
            }

            // A failure calls onClosed, so a listener sees a failed load the same way as a
            // dismissed ad and can continue its flow; no holder is produced.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppLogger.logInfo("DFP ::",
                        "Interstitial ::: developer AD Fail:" + errorCode);
                AppLogger.logInfo("DFP ::",
                        "Interstitial :::::::: onAdFailedToLoad :" + errorCode);
                if (interstitialListener != null) {
                    interstitialListener.onClosed();
                }
            }

            // Without an interstitialListener the loaded ad is dropped, since no holder is created
            // and nothing else keeps it.
            @Override
            public void onAdLoaded() {
                AppLogger.logInfo("DFP ::",
                        "Interstitial :::::::: onAdLoaded");
                AppLogger.logMessage(" :::::::::::::::: onAdLoaded ::::::::::::::::: " +
                        IxtaniaApplication.isAppInForeground());
                if (interstitialListener != null) {
                    InterstitialHolder holder = new InterstitialHolder();
                    holder.setAd(interstitial);
                    interstitialListener.onInterstitialReady(holder);
                }

            }
        };
        // The listener is attached before loadAd so no callback is missed.
        interstitial.setAdListener(listener);
        AppLogger.logInfo("DFP ::",
                "Interstitial :::::::: loadAd Request");
        interstitial.loadAd(request);
    }

    /**
     * Interface for interstitial ads
     */
    public interface InterstitialListener {
        public void onClosed();

        public void onInterstitialReady(InterstitialHolder interstitial);
    }

    /**
     * Same as loadBannerWithListener with no per-call listener, so only eventListener is notified.
     */
    public void loadBanner(final Activity activity, final RelativeLayout mAdRelativeLayout,
                           final AdUnit ad) {
        loadBannerWithListener(activity, mAdRelativeLayout, ad, null);
    }

    /**
     * Chooses one of three paths. If the container's first child is already a banner for this unit
     * id, only that view's listener is replaced. Otherwise a banner from bannerCache is moved in,
     * except for MEDIUM_RECTANGLE. Otherwise a new banner is loaded and added on success. A null
     * activity returns early, and any exception is logged.
     */
    public void loadBannerWithListener(final Activity activity,
                                       final RelativeLayout mAdRelativeLayout, final AdUnit ad,
                                       final AdLoadListener listener) {
        if (activity == null) return;
        try {
            // Skips loading for Video_Home_Banner and Player_Queue once both their ad unit id and
            // vmax unit id have two or more recorded failures. Example: counts 2 and 3 skip the
            // load; counts 2 and 1, or a missing vmax entry, still load.
            if ((ad == AdUnit.Video_Home_Banner || ad == AdUnit.Player_Queue) &&
                    retryCounts.containsKey(ad.get_ad_unit_id()) &&
                    retryCounts.containsKey(ad.get_vmax_unit_id())) {
                if (retryCounts.get(ad.get_ad_unit_id()) >= 2 &&
                        retryCounts.get(ad.get_vmax_unit_id()) >= 2)
                    return;
            }

            FacebookAdapter.FacebookExtrasBundleBuilder extras1 = new FacebookAdapter.FacebookExtrasBundleBuilder();
            extras1.setNativeBanner(false);
            Bundle extras = extras1.build();


            PublisherAdRequest request = new PublisherAdRequest.Builder().
                    addNetworkExtrasBundle(FacebookAdapter.class, extras).build();
            // On this reuse path no request is sent, so the listeners hear only the load or
            // failure events that the existing view raises afterwards.
            if (mAdRelativeLayout.getChildCount() > 0 &&
                    mAdRelativeLayout.getChildAt(0) instanceof PublisherAdView &&
                    (((PublisherAdView) mAdRelativeLayout.getChildAt(0)).getAdUnitId().equals(ad.get_ad_unit_id()))) {
                AppLogger.logInfo("DFP TYPE ::",
                        "Local ::" + ad.toString() +
                                " DFP ID::" + ad.get_ad_unit_id() + " :: " + ((PublisherAdView) mAdRelativeLayout.getChildAt(0)).getAdUnitId() +
                                ":::" + ad.get_ad_type());
                // Only the exact MEDIUM_RECTANGLE type shows the parent here, undoing the
                // INVISIBLE set by an earlier failure; "FLUID,MEDIUM_RECTANGLE" does not.
                if (ad.get_ad_type().equals("MEDIUM_RECTANGLE") && mAdRelativeLayout.getParent() != null) {
                    ((RelativeLayout) mAdRelativeLayout.getParent()).setVisibility(RelativeLayout.VISIBLE);
                }
                ((PublisherAdView) mAdRelativeLayout.getChildAt(0)).setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        AppLogger.logInfo("DFP ::",
                                "developer AD Fail:::" + ad.get_ad_type());
                        // Failure handling by type, the same as for new banners below. Medium
                        // rectangles make the parent INVISIBLE, so it keeps its space. FLUID hides
                        // the container and a tagged grandparent but notifies no listener. Large
                        // banners and the rest hide the container with GONE and notify both
                        // listeners.
                        if (ad.get_ad_type().equals("MEDIUM_RECTANGLE")
                                || ad.get_ad_type().equals("FLUID,MEDIUM_RECTANGLE")) {
                            RelativeLayout mediumRectangleRalativeLayout = ((RelativeLayout) mAdRelativeLayout.getParent());
                            if (mediumRectangleRalativeLayout != null)
                                mediumRectangleRalativeLayout.setVisibility(RelativeLayout.INVISIBLE);
                            mAdRelativeLayout.removeAllViews();
                            if (eventListener != null) eventListener.onFailed(ad);
                            if (listener != null) listener.onloadfail(ad, mAdRelativeLayout);
                        } else if (ad.get_ad_type().equals("FLUID")) {
                            mAdRelativeLayout.setVisibility(RelativeLayout.GONE);
                            hideAdParent(mAdRelativeLayout);
                            mAdRelativeLayout.removeAllViews();
                        } else if (ad.get_ad_type().equals("LARGE_BANNER")
                                || ad.get_ad_type().equals("FLUID,LARGE_BANNER")) {
                            mAdRelativeLayout.setVisibility(RelativeLayout.GONE);
                            mAdRelativeLayout.removeAllViews();
                            if (eventListener != null) eventListener.onFailed(ad);
                            if (listener != null) listener.onloadfail(ad, mAdRelativeLayout);
                        } else {
                            // On failure, Offline_Music keeps its container as it is and notifies
                            // nobody.
                            if (ad == AdUnit.Offline_Music) return;
                            mAdRelativeLayout.setVisibility(RelativeLayout.GONE);
                            mAdRelativeLayout.removeAllViews();
                            if (eventListener != null) eventListener.onFailed(ad);
                            if (listener != null) listener.onloadfail(ad, mAdRelativeLayout);
                        }
                        // Feeds the skip check at the top of this method; only the ad unit id
                        // count is incremented here.
                        if (ad == AdUnit.Video_Home_Banner || ad == AdUnit.Player_Queue) {
                            if (retryCounts.containsKey(ad.get_ad_unit_id()))
                                retryCounts.put(ad.get_ad_unit_id(),
                                        retryCounts.get(ad.get_ad_unit_id()) + 1);
                            else
                                retryCounts.put(ad.get_ad_unit_id(), 1);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        AppLogger.logInfo("DFP ::",
                                "developer onAdLoaded");
                        if (eventListener != null)
                            eventListener.onLoaded(ad);
                        if (listener != null) listener.onloadcomplete(ad, mAdRelativeLayout);
                    }
                });
            } else {
                // On this cache path, MEDIUM_RECTANGLE always gets a fresh request. Other types
                // reuse a preloaded view and report success at once, with no request and no retry
                // reset.
                if (bannerCache != null && bannerCache.containsKey(ad)
                        && !ad.get_ad_type().equals("MEDIUM_RECTANGLE")) {

                    PublisherAdView adView = bannerCache.get(ad);
                    mAdRelativeLayout.removeAllViews();
                    // An Android view can have only one parent, so a cached banner still shown
                    // elsewhere is first removed by clearing all children of that previous
                    // container.
                    if (adView != null && adView.getParent() != null) {
                        RelativeLayout rlMRectRelativeLayout = (RelativeLayout) adView.getParent();
                        rlMRectRelativeLayout.removeAllViews();
                    }
                    // The view stays in bannerCache, so a later call for the same unit can move it
                    // again.
                    mAdRelativeLayout.addView(adView);
                    if (eventListener != null)
                        eventListener.onLoaded(ad);
                    if (listener != null)
                        listener.onloadcomplete(ad, mAdRelativeLayout);
                    return;
                }
                AppLogger.logInfo("DFP TYPE ::",
                        ad.toString() +
                                " DFP ID::" + ad.get_ad_unit_id() + ":::" + ad.get_ad_type());
                // Banners created here are not added to bannerCache; only loadBannerOnly fills it.
                final PublisherAdView banner = new PublisherAdView(activity);
                banner.setAdUnitId(ad.get_ad_unit_id());
                // Uses the same size mapping as loadBannerOnly, with unknown types falling back to
                // BANNER.
                if (ad.get_ad_type().equals("MEDIUM_RECTANGLE")) {
                    banner.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                } else if (ad.get_ad_type().equals("FLUID")) {
                    banner.setAdSizes(AdSize.FLUID);
                } else if (ad.get_ad_type().equals("LARGE_BANNER")) {
                    banner.setAdSizes(AdSize.LARGE_BANNER);
                } else if (ad.get_ad_type().equals("FLUID,LARGE_BANNER")) {
                    banner.setAdSizes(AdSize.FLUID, AdSize.LARGE_BANNER);
                } else if (ad.get_ad_type().equals("FLUID,MEDIUM_RECTANGLE")) {
                    banner.setAdSizes(AdSize.FLUID, AdSize.MEDIUM_RECTANGLE);
                } else {
                    banner.setAdSizes(AdSize.BANNER);
                }
                banner.setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        AppLogger.logInfo("DFP ::",
                                "developer AD Fail ::: " + errorCode + " ::: " + ad.get_ad_unit_id() + ":::" +
                                        ad.get_ad_type());
                        if (ad.get_ad_type().equals("MEDIUM_RECTANGLE")
                                || ad.get_ad_type().equals("FLUID,MEDIUM_RECTANGLE")) {
                            RelativeLayout mediumRectangleRalativeLayout = ((RelativeLayout) mAdRelativeLayout.getParent());
                            if (mediumRectangleRalativeLayout != null)
                                mediumRectangleRalativeLayout.setVisibility(RelativeLayout.INVISIBLE);
                            mAdRelativeLayout.removeAllViews();
                            if (eventListener != null)
                                eventListener.onFailed(ad);
                            if (listener != null)
                                listener.onloadfail(ad, mAdRelativeLayout);
                        } else if (ad.get_ad_type().equals("FLUID")) {
                            mAdRelativeLayout.setVisibility(RelativeLayout.GONE);
                            hideAdParent(mAdRelativeLayout);
                            mAdRelativeLayout.removeAllViews();
                        } else if (ad.get_ad_type().equals("LARGE_BANNER")
                                || ad.get_ad_type().equals("FLUID,LARGE_BANNER")) {
                            mAdRelativeLayout.setVisibility(RelativeLayout.GONE);
                            mAdRelativeLayout.removeAllViews();
                            if (eventListener != null)
                                eventListener.onFailed(ad);
                            if (listener != null)
                                listener.onloadfail(ad, mAdRelativeLayout);
                        } else {
                            if (ad == AdUnit.Offline_Music) return;
                            mAdRelativeLayout.setVisibility(RelativeLayout.GONE);
                            mAdRelativeLayout.removeAllViews();
                            if (eventListener != null)
                                eventListener.onFailed(ad);
                            if (listener != null)
                                listener.onloadfail(ad, mAdRelativeLayout);
                        }
                        if (ad == AdUnit.Video_Home_Banner || ad == AdUnit.Player_Queue) {
                            if (retryCounts.containsKey(ad.get_ad_unit_id()))
                                retryCounts.put(ad.get_ad_unit_id(),
                                        retryCounts.get(ad.get_ad_unit_id()) + 1);
                            else
                                retryCounts.put(ad.get_ad_unit_id(), 1);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        AppLogger.logInfo("DFP ::",
                                "developer onAdLoaded1");
                        // The old content is replaced only after the new ad loads, so a previous
                        // ad stays in place while the request runs. Medium rectangles also make
                        // their parent visible again.
                        if (!ad.get_ad_type().equals("MEDIUM_RECTANGLE")) {
                            mAdRelativeLayout.removeAllViews();
                            mAdRelativeLayout.addView(banner);
                            if (eventListener != null)
                                eventListener.onLoaded(ad);
                            if (listener != null)
                                listener.onloadcomplete(ad, mAdRelativeLayout);
                        } else {
                            if (mAdRelativeLayout.getParent() != null) {
                                RelativeLayout mediumRectangleRalativeLayout = ((RelativeLayout) mAdRelativeLayout.getParent());
                                if (mediumRectangleRalativeLayout != null)
                                    mediumRectangleRalativeLayout.setVisibility(RelativeLayout.VISIBLE);
                            }
                            mAdRelativeLayout.removeAllViews();
                            mAdRelativeLayout.addView(banner);
                            if (eventListener != null)
                                eventListener.onLoaded(ad);
                            if (listener != null)
                                listener.onloadcomplete(ad, mAdRelativeLayout);
                        }

                        // A success resets the failure count for this unit id, so the skip check
                        // needs two fresh failures again.
                        if (ad == AdUnit.Video_Home_Banner || ad == AdUnit.Player_Queue) {
                            retryCounts.remove(ad.get_ad_unit_id());
                        }
                    }

                });
                banner.loadAd(request);

            }

        } catch (Exception anyExecution) {
            AppLogger.logException(anyExecution);
        }
    }

    /**
     * Hides the view's grandparent with GONE when its String tag equals the hide_ad_view resource
     * string. A missing parent, a non-View grandparent or any other tag leaves everything as is.
     * The resource lookup uses the singleton's context, and any exception is logged.
     */
    private void hideAdParent(View view) {
        try {
            if (view == null) return;
            if (view.getParent() == null) return;
            if (view.getParent().getParent() == null) return;
            if (!(view.getParent().getParent() instanceof View)) return;

            View parent = (View) view.getParent().getParent();
            if (parent != null) {
                if (parent.getTag() instanceof String) {
                    String tag = (String) parent.getTag();
                    if (tag != null) {
                        if (tag.equals(context.getResources().getString(R.string.hide_ad_view))) {
                            parent.setVisibility(View.GONE);
                        }
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setInterstitialListener(InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }
}

package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlaybackHelper;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.BitmapUtils;
import com.ixtania.myplay.activity.ui.fragments.FullMusicPlayerFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MainContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistListingFragment;
import com.ixtania.myplay.activity.ui.fragments.UserForYouFragment;
import com.ixtania.myplay.activity.ui.fragments.UserProfileFragment;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.util.AppToAppConsent;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame of the home screen: toolbar, drawer, bottom bar, the player bar (mini player), the
 * loading and error dialogs, and the cast session. HomeActivity builds the home screen on it;
 * the screens shown inside call it through getActivity().
 */
public abstract class MainActivity extends AppCompatActivity {

    private static final String PLAYER_BAR_TAG = "PlayerBarFragment";
    private static final String ACTION_UPDATED_CACHE = "com.ixtania.myplay.activity.intent.action.updated_cache";
    private static final String ACTION_UPDATED_VIDEO_CACHE = "com.ixtania.myplay.activity.intent.action.updated_video_cache";

    /**
     * Told what the user chose in an error dialog: retry (performAction) or cancel.
     */
    public abstract static class ErrorCallback {

        public void performAction() {
        }

        public void onCancelClicked() {
        }
    }

    /**
     * Given when the account link consent screen is opened.
     */
    public abstract static class ConsentCallback {
    }

    /**
     * Told on a back press, before the activity handles it.
     */
    public interface BackPressListener {
        void onBack();
    }

    /**
     * The continue-listening row of the music home screens.
     */
    public class ContinueListeningView {

        /**
         * Takes the row away from the music home screens; it is no longer marked as shown.
         */
        public void hide(Activity activity) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HomeContentFragment) {
                    ((HomeContentFragment) fragment).setContinueListeningVisible(false);
                }
            }
            AppPreferences.getInstance(activity).setContinueListeningShown(false);
        }
    }

    /**
     * Which content the home tabs show.
     */
    public enum ContentTabType {
        MUSIC, VIDEOS
    }

    /**
     * The navigation drawer of the screen, when its layout has one.
     */
    public class Drawer {

        public boolean isDrawerOpen() {
            return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END);
        }

        public boolean isDrawerAnimating() {
            return drawerState != DrawerLayout.STATE_IDLE;
        }

        public void closeDrawer() {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(GravityCompat.END);
            }
        }

        /**
         * True when no screen is stacked over the home screen.
         */
        public boolean isRootScreen() {
            return getSupportFragmentManager().getBackStackEntryCount() == 0;
        }
    }

    /**
     * Tells the offline lists to load again, once the cache state changed.
     */
    public class OfflineContentHelper {

        public void refreshSongs() {
            sendBroadcast(new Intent(ACTION_UPDATED_CACHE));
        }

        public void refreshAlbums() {
            sendBroadcast(new Intent(ACTION_UPDATED_CACHE));
        }

        public void refreshPlaylists() {
            sendBroadcast(new Intent(ACTION_UPDATED_CACHE));
        }

        public void refreshVideos() {
            sendBroadcast(new Intent(ACTION_UPDATED_VIDEO_CACHE));
        }
    }

    /**
     * When set, onDestroy leaves the cast session running.
     */
    public static boolean keepCastSession;
    public static boolean isNoConnectivityShown;
    public static boolean isOfflineDialogShown;

    public PlayerBarFragment playerBar;
    protected View playerBarContainer;
    /**
     * The player bar's binding to the player service, made with the bar and ended in onDestroy.
     */
    private PlaybackHelper.PlaybackHandle playerBinding;
    public Toolbar mainToolbar;
    protected ViewGroup toolbarLayout;
    protected View contentLayout;
    public DrawerLayout drawerLayout;
    protected ListView drawerList;
    public ActionBarDrawerToggle drawerToggle;
    public final Drawer drawer = new Drawer();
    protected final OfflineContentHelper offlineContentHelper = new OfflineContentHelper();
    protected AppPreferences appConfig;
    protected CastContext castContext;
    /**
     * The cast session, while one is connected.
     */
    protected CastSession mediaService;
    protected HomeContentFragment homeContentFragment;
    protected UserForYouFragment userForYouFragment;
    /**
     * The "Home" page of the home pager.
     */
    protected MainContentFragment recommendationFragment;
    /**
     * The home screen's main content, once found (getMainContentFragment).
     */
    public MainContentFragment mainContentFragment;
    /**
     * The options menu as last prepared.
     */
    protected Menu menu;
    protected long lastVideoPosition;
    protected boolean isRegularLaunch = true;
    /**
     * Set to skip the refresh the next onResume would do.
     */
    protected boolean skipResumeRefresh;
    public boolean activityLaunched;
    public boolean skipReload;
    public boolean isRestarting;
    public boolean isInBackground;

    private int drawerState = DrawerLayout.STATE_IDLE;
    private ProgressDialog loadingDialog;
    private BackPressListener backPressListener;
    private Fragment detailsFragment;
    /**
     * The player of the video shown inside the home screen, while one is.
     */
    protected SimpleExoPlayer miniVideoPlayer;
    private int castPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    private boolean optionsMenuVisible = true;
    /**
     * The left menu (the profile drawer's content), once made.
     */
    protected BitmapUtils leftMenuFragment;
    /**
     * A left menu entry waiting to be opened, or null.
     */
    protected BitmapUtils.MenuItemData pendingMenuItem;
    /**
     * The browse screen (playlists by genre and category) while it is open, or null.
     */
    protected PlaylistListingFragment browseFragment;
    /**
     * The continue-listening row of the music home.
     */
    public final ContinueListeningView continueListeningView = new ContinueListeningView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = AppPreferences.getInstance(this);
        try {
            castContext = CastContext.getSharedInstance(this);
        } catch (Exception e) {
            // No Play services or no cast options: the app runs without casting.
            castContext = null;
        }
    }

    /**
     * Finds the frame's views once the layout is set.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View toolbarView = findViewById(R.id.toolbar_actionbar);
        if (toolbarView instanceof Toolbar) {
            mainToolbar = (Toolbar) toolbarView;
        }
        if (toolbarView instanceof ViewGroup) {
            toolbarLayout = (ViewGroup) toolbarView;
        }
        contentLayout = findViewById(R.id.home_browse_by_fragmant_container);
        playerBarContainer = findViewById(R.id.mini_music_player);
        drawerLayout = findDrawer(getWindow().getDecorView());
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {
                    drawerState = newState;
                }
            });
        }
    }

    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout found = findDrawer(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInBackground = false;
        IxtaniaApplication.getInstance().setCurrentActivity(this);
        mediaService = castContext == null ? null : castContext.getSessionManager().getCurrentCastSession();
    }

    @Override
    protected void onPause() {
        isInBackground = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        if (miniVideoPlayer != null) {
            miniVideoPlayer.release();
            miniVideoPlayer = null;
        }
        if (castContext != null && !keepCastSession && !isChangingConfigurations()) {
            castContext.getSessionManager().endCurrentSession(true);
        }
        PlaybackHelper.unbindFromService(playerBinding);
        playerBinding = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (backPressListener != null) {
            backPressListener.onBack();
        }
        super.onBackPressed();
    }

    /* ------------------------------------------------------------------ player bar */

    /**
     * Adds the player bar (mini player) to R.id.mini_music_player, or takes the one the fragment
     * manager already holds, and returns it.
     */
    public PlayerBarFragment initPlayerBar() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existing = fragmentManager.findFragmentByTag(PLAYER_BAR_TAG);
        if (existing instanceof PlayerBarFragment) {
            playerBar = (PlayerBarFragment) existing;
        } else {
            playerBar = new PlayerBarFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.mini_music_player, playerBar, PLAYER_BAR_TAG)
                    .commitNowAllowingStateLoss();
        }
        playerBarContainer = findViewById(R.id.mini_music_player);
        bindPlayerBar();
        return playerBar;
    }

    /**
     * Binds the player service once for the player bar, which hears of the connection.
     */
    private void bindPlayerBar() {
        if (playerBinding != null) {
            return;
        }
        playerBinding = PlaybackHelper.bindToService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (playerBar != null && MusicService.playerService != null) {
                    playerBar.onServiceConnected(name, service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (playerBar != null) {
                    playerBar.onServiceDisconnected(name);
                }
            }

            /**
             * The service is a media browser service, which gives a plain bind no binder: the bar
             * uses the running service itself.
             */
            @Override
            public void onNullBinding(ComponentName name) {
                onServiceConnected(name, null);
            }
        });
    }

    /**
     * The player bar, added on first use.
     */
    public PlayerBarFragment getPlayerBar() {
        if (playerBar == null) {
            initPlayerBar();
        }
        return playerBar;
    }

    /**
     * The full player shown from the player bar, or null.
     */
    public FullMusicPlayerFragment getRadioFragment() {
        return playerBar == null ? null : playerBar.getFullPlayerFragment();
    }

    public PlayerService getPlayerService() {
        return MusicService.playerService;
    }

    /**
     * True while music is playing.
     */
    public boolean isPlayerActive() {
        return playerBar != null && playerBar.isMusicPlaying();
    }

    /**
     * True while the mini player shows.
     */
    public boolean isPlayerBarVisible() {
        return playerBarContainer != null && playerBarContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isMiniPlayerHidden() {
        return !isPlayerBarVisible();
    }

    public void setMiniPlayerVisible(boolean visible) {
        if (playerBar == null) {
            return;
        }
        if (visible) {
            playerBar.showMiniPlayer();
        } else {
            playerBar.hideMiniPlayer();
        }
    }

    /**
     * Opens or closes the full player.
     */
    public void setPlayerBarExpanded(boolean expanded) {
        if (playerBar == null) {
            return;
        }
        if (expanded) {
            playerBar.openFullMusicPlayer(false);
        } else {
            playerBar.closeFullMusicPlayer();
        }
    }

    /**
     * Closes the full player when it is open.
     */
    public void collapseFullPlayer() {
        if (playerBar != null && playerBar.isFullPlayerOpen()) {
            playerBar.closeFullPlayer();
        }
    }

    /**
     * Shows the mini player again once a back press left the screen (the player bar may have
     * closed its panels).
     */
    public void updatePlayerState() {
        if (playerBar != null) {
            playerBar.refreshMiniPlayer();
        }
    }

    /**
     * The items as tracks, for the player. Items that are not tracks are left out.
     */
    public List<Track> toTrackList(List<MediaItem> items) {
        List<Track> tracks = new ArrayList<Track>();
        if (items == null) {
            return tracks;
        }
        for (MediaItem item : items) {
            if (item.getMediaType() == MediaType.TRACK) {
                tracks.add(new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(),
                        item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getSourceSection()));
            }
        }
        return tracks;
    }

    /* ------------------------------------------------------------------ toolbar */

    public int getToolbarHeight() {
        TypedArray attributes = obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.actionBarSize});
        int height = attributes.getDimensionPixelSize(0, 0);
        attributes.recycle();
        return height;
    }

    /**
     * Shows or hides the home toolbar and its shadow.
     */
    public void setToolbarVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        View toolbar = findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            toolbar.setVisibility(visibility);
        }
        View shadow = findViewById(R.id.toolbar_shadow);
        if (shadow != null) {
            shadow.setVisibility(visibility);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Makes room for a screen that brings its own toolbar: the home toolbar is hidden.
     */
    public void prepareToolbar() {
        setToolbarVisible(false);
    }

    /**
     * The screen's own toolbar becomes the one the frame works with (titles, navigation). It
     * becomes the action bar when the window has none.
     */
    public void setFragmentToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        mainToolbar = toolbar;
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
        refreshToolbar();
    }

    /**
     * Brings the home toolbar back.
     */
    public void resetToolbar() {
        View toolbarView = findViewById(R.id.toolbar_actionbar);
        mainToolbar = toolbarView instanceof Toolbar ? (Toolbar) toolbarView : null;
        setToolbarVisible(true);
        setBackButtonVisible(false);
        refreshToolbar();
    }

    /**
     * Shows title and subtitle (none when empty) on the current toolbar.
     */
    public void setActionBarTitle(String title, String subtitle) {
        CharSequence sub = subtitle == null || subtitle.length() == 0 ? null : subtitle;
        if (mainToolbar != null) {
            mainToolbar.setTitle(title);
            mainToolbar.setSubtitle(sub);
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(sub);
        } else {
            setTitle(title);
        }
    }

    /**
     * Builds the toolbar's menu again and syncs the drawer indicator.
     */
    public void refreshToolbar() {
        invalidateOptionsMenu();
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    public void setOptionsMenuVisible(boolean visible) {
        optionsMenuVisible = visible;
        if (mainToolbar != null && mainToolbar.getMenu() != null) {
            mainToolbar.getMenu().setGroupVisible(0, visible);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        menu.setGroupVisible(0, optionsMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Hides the toolbar's search bar and the keyboard.
     */
    public void hideSearchBar() {
        View searchBar = findViewById(R.id.ll_search_main);
        if (searchBar != null) {
            searchBar.setVisibility(View.GONE);
        }
        clearNavigation();
    }

    /**
     * Hides the logo of the home toolbar.
     */
    public void hideHomeIcons() {
        View logo = findViewById(R.id.img_app_logo);
        if (logo != null) {
            logo.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the back arrow instead of the drawer indicator, or takes it away.
     */
    public void setBackButtonVisible(boolean visible) {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(!visible);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
        }
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    /* ------------------------------------------------------------------ navigation */

    /**
     * Locks the drawer closed (disabled) or lets it open again.
     */
    public void setDrawerEnabled(boolean enabled) {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        setDrawerIndicatorEnabled(enabled);
    }

    /**
     * Keeps the drawer from being swiped open while an inner screen shows.
     */
    public void lockNavigation() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        setDrawerEnabled(false);
    }

    /**
     * Before another screen is shown: closes the drawer and the keyboard.
     */
    public void clearNavigation() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Sets the drawer up: its toggle in the home toolbar (or the action bar when the layout has no
     * toolbar), and the left menu in its END drawer.
     */
    public void setupNavigationDrawer() {
        if (drawerLayout != null) {
            drawerToggle = mainToolbar != null
                    ? new ActionBarDrawerToggle(this, drawerLayout, mainToolbar, R.string.ok, R.string.cancel)
                    : new ActionBarDrawerToggle(this, drawerLayout, R.string.ok, R.string.cancel);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
            if (findViewById(R.id.left_menu_container) != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.left_menu_container, createLeftMenuFragment())
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * The home screen's main content fragment, looked up in the fragment manager when not yet
     * known; null when there is none.
     */
    public MainContentFragment getMainContentFragment() {
        if (mainContentFragment == null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MainContentFragment) {
                    mainContentFragment = (MainContentFragment) fragment;
                }
            }
        }
        return mainContentFragment;
    }

    /**
     * Opens the search screen over the home screen. query (may be null) is searched at once;
     * source tells where the search was started; songCatcher starts the song catcher.
     */
    public void openSearch(String query, String source, boolean songCatcher) {
        Bundle args = new Bundle();
        args.putString("fragment_argument_query", query == null ? "" : query);
        args.putString("fragment_argument_type", "");
        args.putString("fragment_argument_type_id", "0");
        args.putString("flurry_search_action_selected", source == null ? "No search action selected" : source);
        args.putBoolean("song_catcher", songCatcher);
        MediaActionsFragment searchFragment = new MediaActionsFragment();
        searchFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.home_browse_by_fragmant_container, searchFragment, "MainSearchActivity")
                .addToBackStack("MainSearchActivity")
                .commitAllowingStateLoss();
        onFragmentOpened();
    }

    /**
     * Opens the user's profile on section ("badges", "leaderboard-7"...; null for the profile
     * itself). animate slides it in.
     */
    public void openProfileSection(boolean animate, String section) {
        UserProfileFragment profileFragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putString("section", section);
        profileFragment.setArguments(args);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        }
        transaction.add(R.id.home_browse_by_fragmant_container, profileFragment, "UserProfileFragment")
                .addToBackStack("UserProfileFragment")
                .commitAllowingStateLoss();
        onFragmentOpened();
    }

    /**
     * The radial menu opened (the mini player gives way to it) or closed.
     */
    public void setRadialMenuOpen(boolean open) {
        setMiniPlayerVisible(!open);
    }

    /**
     * The left menu shown in the drawer, made on first use.
     */
    public BitmapUtils createLeftMenuFragment() {
        if (leftMenuFragment == null) {
            leftMenuFragment = new BitmapUtils();
        }
        return leftMenuFragment;
    }

    /**
     * An inner screen was opened over the home screen: the home tabs and logo give way to it.
     */
    public void onFragmentOpened() {
        setTabsVisible(false);
        hideHomeIcons();
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setTabsVisible(boolean visible) {
        View tabs = findViewById(R.id.tab_layout);
        if (tabs != null) {
            tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides the home screen's pages.
     */
    public void setHomeScreenVisible(boolean visible) {
        View pager = findViewById(R.id.home_viewpager);
        if (pager != null) {
            pager.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBottomBarVisible(boolean visible) {
        View bar = findViewById(R.id.home_bottom_tab_bar);
        if (bar != null) {
            bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides the bottom bar; animate fades it.
     */
    public void updateBottomBar(boolean visible, boolean animate) {
        View bar = findViewById(R.id.home_bottom_tab_bar);
        if (bar == null) {
            return;
        }
        if (animate) {
            bar.setAlpha(visible ? 0f : 1f);
            bar.setVisibility(View.VISIBLE);
            bar.animate().alpha(visible ? 1f : 0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    bar.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            setBottomBarVisible(visible);
        }
    }

    /**
     * Shows the bottom bar, on a tab's own page (My Music, the downloads tab's) as on home.
     */
    public void updateBottomBar() {
        setBottomBarVisible(true);
    }

    /**
     * Shows the bottom bar with its first tab (music) selected, without telling the tab listener.
     */
    public void resetBottomTabs() {
        View bar = findViewById(R.id.home_bottom_tab_bar);
        if (bar instanceof com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar) {
            ((com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar) bar).selectTab(R.id.home_bottom_tab_music, false);
        }
        setBottomBarVisible(true);
    }

    /**
     * A tab of the bottom bar was picked. Returns true when the frame handled it, so the bar is
     * left as it is; the frame handles none.
     */
    public boolean handleTabSelected(int tabId) {
        return false;
    }

    /**
     * True once the activity is finishing, when tab changes are ignored.
     */
    public boolean isActivityClosing() {
        return isFinishing();
    }

    public boolean isSubPageOpen() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * Leaves the screen on top of the back stack.
     */
    public void closeSubPage() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Goes back one screen; toHome also brings the home toolbar back.
     */
    public void navigateBack(boolean toHome) {
        getSupportFragmentManager().popBackStack();
        if (toHome) {
            resetToolbar();
            setTabsVisible(true);
        }
    }

    /**
     * Leaves every screen stacked over the home screen.
     */
    public void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Hides the screens of the content container.
     */
    public void hideAllFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.getId() == R.id.home_browse_by_fragmant_container) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * True while the drawer or the full player covers the screen.
     */
    public boolean hasOpenOverlay() {
        return drawer.isDrawerOpen() || (playerBar != null && playerBar.isFullPlayerOpen());
    }

    /**
     * Back to the home screen with the home toolbar, tabs and bottom bar.
     */
    public void prepareHomeTab() {
        resetToolbar();
        setTabsVisible(true);
        setHomeScreenVisible(true);
        setBottomBarVisible(true);
    }

    public void setBackPressListener(BackPressListener listener) {
        backPressListener = listener;
    }

    /**
     * The details screen shown, or null once it is gone.
     */
    public void setDetailsFragment(Fragment fragment) {
        detailsFragment = fragment;
    }

    /**
     * Opens the news feed screen over the home screen.
     */
    public void openNewsFeed() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.home_browse_by_fragmant_container, new com.ixtania.myplay.activity.ui.fragments.NewsFeedFragment(), "NewsFeedFragment")
                .addToBackStack("NewsFeedFragment")
                .commitAllowingStateLoss();
        onFragmentOpened();
    }

    /**
     * Opens the podcast of mediaItem. skipOfflineCheck opens it even offline.
     */
    public abstract void openPodcastDetail(MediaItem mediaItem, boolean skipOfflineCheck);

    /* ------------------------------------------------------------------ screens' refresh */

    private List<BaseFragment> getShownFragments() {
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isAdded()) {
                fragments.add((BaseFragment) fragment);
            }
        }
        return fragments;
    }

    /**
     * Has every screen load its content again.
     */
    public void refreshScreen() {
        for (BaseFragment fragment : getShownFragments()) {
            fragment.dispatchRefresh();
        }
    }

    /**
     * The user signed in or out (loggedIn tells which): the screens show it.
     */
    public void updateUserState(boolean loggedIn) {
        for (BaseFragment fragment : getShownFragments()) {
            fragment.dispatchUserStatusChanged();
        }
        refreshToolbar();
    }

    /**
     * The user's data changed: the screens show it.
     */
    public void updateUserInfo(boolean refreshed) {
        for (BaseFragment fragment : getShownFragments()) {
            fragment.dispatchUserDataRefreshed();
        }
    }

    /**
     * The connection changed: the screens rebuild what they show.
     */
    public void refreshUiState() {
        for (BaseFragment fragment : getShownFragments()) {
            fragment.dispatchContentRefresh();
        }
    }

    public void refreshDownloadStatus() {
        offlineContentHelper.refreshSongs();
        offlineContentHelper.refreshVideos();
    }

    public boolean isOfflineModeOn() {
        return appConfig != null && appConfig.isOfflineMode();
    }

    public boolean isDeviceOffline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /**
     * Offline (offline mode, or no network): says so and lets the screens show their offline
     * content.
     */
    public void showOfflineState() {
        Toast.makeText(this, R.string.application_error_no_connectivity, Toast.LENGTH_SHORT).show();
        refreshUiState();
    }

    public void showOnlineState() {
        refreshUiState();
    }

    /**
     * Back from the offline settings screen: the screens load again.
     */
    public void onBackFromGoOffline() {
        refreshScreen();
    }

    public void setMediaLoading(boolean loading) {
        View progress = findViewById(R.id.progressbar);
        if (progress != null) {
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the sticky ad banner again (after it was hidden for a subscriber).
     */
    public void showAdBanners() {
        View banner = findViewById(R.id.rl_ad_banner_sticky);
        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A content ad of loader was loaded at index; the frame shows nothing for it.
     */
    public void onAdLoaded(AdManager loader, int index) {
    }

    /**
     * A content ad of loader failed to load at index.
     */
    public void onAdFailed(AdManager loader, int index) {
    }

    /**
     * Which content the home tabs show.
     */
    protected ContentTabType getContentTabType() {
        return ContentTabType.MUSIC;
    }

    /**
     * The layout of the frame changed: the toolbar is laid out again.
     */
    public void refreshLayout() {
        onLayoutRefresh();
    }

    /**
     * Told by refreshLayout, for the screen to lay its own views out again.
     */
    protected void onLayoutRefresh() {
        refreshToolbar();
    }

    /**
     * The user switched to tab (an index of the home pages); the screens stacked over the home
     * screen are left.
     */
    public void onSwitchTab(int tab) {
        clearBackStack();
        prepareHomeTab();
    }

    /* ------------------------------------------------------------------ dialogs */

    public void showLoadingDialog(int messageRes) {
        showLoadingDialog(getString(messageRes));
    }

    public void showLoadingDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private CustomAlertDialog buildErrorDialog(int messageRes, int retryRes, final ErrorCallback callback) {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setMessage(messageRes);
        dialog.setPositiveButton(retryRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) {
                    callback.performAction();
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) {
                    callback.onCancelClicked();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callback != null) {
                    callback.onCancelClicked();
                }
            }
        });
        return dialog;
    }

    /**
     * Says there is no connection; retry runs callback.performAction.
     */
    public void showNoInternetDialog(ErrorCallback callback) {
        if (isFinishing() || isNoConnectivityShown) {
            return;
        }
        CustomAlertDialog dialog = buildErrorDialog(R.string.application_error_no_connectivity, R.string.go_offline_option_refresh, callback);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                isNoConnectivityShown = false;
            }
        });
        isNoConnectivityShown = true;
        dialog.show();
    }

    /**
     * Says the app is offline and only offline content plays; the positive button
     * (callback.performAction) goes on with the offline content.
     */
    public void showOfflineDialog(ErrorCallback callback) {
        if (isFinishing() || isOfflineDialogShown) {
            return;
        }
        CustomAlertDialog dialog = buildErrorDialog(R.string.player_error_no_connectivity, R.string.caching_text_play_offline, callback);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                isOfflineDialogShown = false;
            }
        });
        isOfflineDialogShown = true;
        dialog.show();
    }

    /**
     * Says a request failed; retry runs callback.performAction.
     */
    public void showErrorDialog(ErrorCallback callback) {
        if (isFinishing()) {
            return;
        }
        buildErrorDialog(R.string.application_error_msg_403, R.string.go_offline_option_refresh, callback).show();
    }

    /**
     * Offers the upgrade; accepting runs callback.performAction.
     */
    public void showUpgradeDialog(ErrorCallback callback) {
        if (isFinishing()) {
            return;
        }
        buildErrorDialog(R.string.before_upgrade_login, R.string.upgrade_now_button, callback).show();
    }

    /**
     * Asks the user to sign in; accepting opens the sign-in screen and runs
     * callback.performAction.
     */
    public void requestLogin(final ErrorCallback callback) {
        if (isFinishing()) {
            return;
        }
        buildErrorDialog(R.string.title_login_ixtania, R.string.ok, new ErrorCallback() {
            @Override
            public void performAction() {
                AppUtils2.showLoginScreen(MainActivity.this);
                if (callback != null) {
                    callback.performAction();
                }
            }

            @Override
            public void onCancelClicked() {
                if (callback != null) {
                    callback.onCancelClicked();
                }
            }
        }).show();
    }

    /**
     * Opens the account link consent screen.
     */
    public void showConsentDialog(ConsentCallback callback) {
        startActivity(new Intent(this, AppToAppConsent.class));
    }

    /* ------------------------------------------------------------------ cast */

    public CastContext getCastContext() {
        return castContext;
    }

    /**
     * The remote player of the connected cast session, or null.
     */
    public RemoteMediaClient getCastManager() {
        CastSession session = castContext == null ? null : castContext.getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    /**
     * True when casting can be used on this device.
     */
    public boolean isCastAvailable() {
        return castContext != null;
    }

    public boolean isCastConnected() {
        CastSession session = castContext == null ? null : castContext.getSessionManager().getCurrentCastSession();
        return session != null && session.isConnected();
    }

    /**
     * True while the cast device plays something the user sent to it.
     */
    public boolean isRealUserCasting() {
        RemoteMediaClient client = getCastManager();
        return client != null && client.hasMediaSession();
    }

    public boolean isMediaServiceBound() {
        return mediaService != null && mediaService.isConnected();
    }

    /**
     * The cast session came or went: the cast button and the cast controls follow.
     */
    public void updateCastState() {
        mediaService = castContext == null ? null : castContext.getSessionManager().getCurrentCastSession();
        invalidateOptionsMenu();
        updateCastControls();
    }

    /**
     * Keeps the state of the cast player (MediaStatus.PLAYER_STATE_*).
     */
    public void setCastState(int state) {
        castPlayerState = state;
        updateCastControls();
    }

    /**
     * The cast player went idle (true) or plays again.
     */
    public void updateCastPlaybackState(boolean idle) {
        setCastState(idle ? MediaStatus.PLAYER_STATE_IDLE : MediaStatus.PLAYER_STATE_PLAYING);
    }

    /**
     * Shows the mini cast controller while a session is connected.
     */
    public void updateCastControls() {
        View bar = findViewById(R.id.llMiniCastPlayerBar);
        if (bar != null) {
            bar.setVisibility(isCastConnected() && castPlayerState != MediaStatus.PLAYER_STATE_IDLE ? View.VISIBLE : View.GONE);
        }
    }

    public void updateMiniCastPlayer() {
        updateCastControls();
    }

    public void updateCastVideoPlayer() {
        updateCastControls();
    }

    /**
     * The video on the cast device changed.
     */
    public void onCastVideoChanged() {
        updateCastControls();
    }

    /**
     * The cast player's status changed.
     */
    public void onRemoteStatusChanged() {
        RemoteMediaClient client = getCastManager();
        if (client != null) {
            setCastState(client.getPlayerState());
        }
    }

    /**
     * Stops the local video before playback moves to the cast device.
     */
    public void prepareCastPlayback() {
        pauseVideoPlayer();
    }

    /**
     * Loads mediaInfo on the cast device; index is its place in the local list.
     */
    public void loadRemoteMedia(int index, boolean autoPlay, MediaInfo mediaInfo) {
        RemoteMediaClient client = getCastManager();
        if (client != null && mediaInfo != null) {
            client.load(mediaInfo, autoPlay, 0L);
            setCastState(MediaStatus.PLAYER_STATE_BUFFERING);
        }
    }

    /**
     * Empties the queue of the cast device.
     */
    public void resetPlaylist() {
        RemoteMediaClient client = getCastManager();
        if (client != null && client.getMediaStatus() != null) {
            int[] itemIds = new int[client.getMediaStatus().getQueueItemCount()];
            for (int i = 0; i < itemIds.length; i++) {
                itemIds[i] = client.getMediaStatus().getQueueItem(i).getItemId();
            }
            if (itemIds.length > 0) {
                client.queueRemoveItems(itemIds, null);
            }
        }
    }

    /* ------------------------------------------------------------------ video */

    /**
     * The player of the home screen's video, created on first use.
     */
    public Player getVideoPlayer() {
        return miniVideoPlayer;
    }

    public void prepareVideoPlayer() {
        if (miniVideoPlayer == null) {
            miniVideoPlayer = new SimpleExoPlayer.Builder(this).build();
        }
    }

    public void initVideoPlayerFragment() {
        prepareVideoPlayer();
    }

    /**
     * Stops the video and forgets what it played.
     */
    public void resetVideoPlayer() {
        if (miniVideoPlayer != null) {
            miniVideoPlayer.stop();
            miniVideoPlayer.clearMediaItems();
        }
        lastVideoPosition = 0;
    }

    public void pauseVideoPlayer() {
        if (miniVideoPlayer != null) {
            lastVideoPosition = miniVideoPlayer.getCurrentPosition();
            miniVideoPlayer.setPlayWhenReady(false);
        }
    }

    public void resumeVideoPlayer() {
        if (miniVideoPlayer != null && miniVideoPlayer.getMediaItemCount() > 0) {
            miniVideoPlayer.setPlayWhenReady(true);
        }
    }

    public boolean isVideoPlaying() {
        return miniVideoPlayer != null && miniVideoPlayer.isPlaying();
    }

    public boolean isVideoPlayerOpen() {
        return miniVideoPlayer != null && miniVideoPlayer.getMediaItemCount() > 0;
    }

    /**
     * True while live TV plays (in its own screen, over this one).
     */
    public boolean isLinearTvPlaying() {
        return LinearTvActivity.instance != null && !LinearTvActivity.instance.isFinishing();
    }

    /**
     * A video plays only with a connection.
     */
    public boolean canPlayVideo() {
        return !isDeviceOffline();
    }

    /**
     * True when the video plays inside the home screen rather than in its own screen.
     */
    public boolean isInlineVideoMode() {
        return isVideoPlayerOpen();
    }

    /**
     * True when item is the video already loaded.
     */
    public boolean isVideoAlreadyPlaying(MediaItem item) {
        if (miniVideoPlayer == null || item == null || miniVideoPlayer.getCurrentMediaItem() == null) {
            return false;
        }
        return String.valueOf(item.getId()).equals(miniVideoPlayer.getCurrentMediaItem().mediaId);
    }

    public void showVideoPlayerView() {
        prepareVideoPlayer();
        setMiniPlayerVisible(false);
    }

    /**
     * Stops the video that plays inside the home screen.
     */
    public void closeMiniVideoPlayer() {
        resetVideoPlayer();
    }

    public void closeVideoOverlay() {
        closeMiniVideoPlayer();
        setMiniPlayerVisible(true);
    }

    /**
     * The video was minimised: the bottom bar shows again.
     */
    public void onVideoMinimized() {
        setBottomBarVisible(true);
    }

    /**
     * Keeps the music's play mode before a video takes the audio, so it can be restored.
     */
    public void savePlayerState() {
        if (playerBar != null && playerBar.getPlayMode() != null) {
            PlayerBarFragment.setSavedPlayMode(playerBar.getPlayMode().ordinal());
        }
    }

    /**
     * The app leaves the screen: the video stops.
     */
    public void pauseBackgroundWork() {
        pauseVideoPlayer();
    }
}

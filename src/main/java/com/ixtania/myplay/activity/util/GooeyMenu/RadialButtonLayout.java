/*
 * Builds a small radial menu from an inflated layout: a main button plus favorite, play/pause and
 * next buttons that fan out above it. toggleMenu is the entry point: when opening, it reads the
 * shared MusicService.playerService to set each button's enabled state and icon, then slides the
 * three buttons outward. When closing, it slides them back to the origin. While the menu is open,
 * a caller can highlight one button with the scale methods, which record the choice in selectedPos
 * for getSelectedPos; resetScales clears it.
 */
package com.ixtania.myplay.activity.util.GooeyMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.util.AppLogger;

import java.lang.ref.WeakReference;

public class RadialButtonLayout extends FrameLayout {
    ImageView nextButton;
    ImageView favoriteButton;
    ImageView playPauseButton;
    View mainButton;
    /**
     * The constructor overwrites both radii from dimension resources, so these initial values
     * never reach an animation.
     */
    private int playRadius = 300;
    private int sideRadius = 300;
    private boolean expanded = false;
    /**
     * Scale given to the highlighted button; a disabled button stays at 1.0 instead.
     */
    private float selectedScale = 1.3f;
    /**
     * 0 = favorite, 1 = play/pause, 2 = next, -1 = nothing highlighted.
     */
    int selectedPos = -1;

    private final void resetTranslation(final View view) {
        view.animate().setDuration(300).translationX(0f).translationY(0f)
                .start();
    }

    /**
     * With no player service, the enabled flags are left as they were. Live station radio disables
     * favorite and next; every other mode enables both.
     */
    private void updateButtonsEnabled() {
        if (MusicService.playerService != null) {
            if (MusicService.playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
                setButtonEnabled(favoriteButton, false);
                setButtonEnabled(nextButton, false);
            } else {
                setButtonEnabled(favoriteButton, true);
                setButtonEnabled(nextButton, true);
            }
        }
    }

    private void setButtonEnabled(final View view, final boolean enabled) {
        view.setEnabled(enabled);
    }

    public void onMainButtonClick() {
        toggleMenu(mainButton);
    }

    public boolean isFavoriteEnabled() {
        return favoriteButton.isEnabled();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isNextEnabled() {
        return nextButton.isEnabled();
    }

    /**
     * Expanding refreshes enabled state before icons because updateButtonIcons chooses gray or
     * live drawables from isEnabled(). Both branches call resetScales, so a highlight does not
     * carry over to the next open or close.
     */
    public void toggleMenu(final View view) {
        if (expanded) {
            resetTranslation(favoriteButton);
            resetTranslation(playPauseButton);
            resetTranslation(nextButton);
            expanded = false;
            resetScales();
        } else {
            updateButtonsEnabled();
            updateButtonIcons();

            // Slots 1, 2 and 3 give 235, 270 and 305 degrees: favorite goes up-left, play/pause
            // straight up on the larger playRadius, and next goes up-right.
            animateToAngle(favoriteButton, 1, sideRadius);
            animateToAngle(playPauseButton, 2, playRadius);
            animateToAngle(nextButton, 3, sideRadius);
            expanded = true;
            resetScales();
        }
        view.playSoundEffect(SoundEffectConstants.CLICK);
    }

    /**
     * The angle argument is a slot code, not degrees: 1, 2, 3 and 5 select 235, 270, 305 and 360
     * degrees, and any other value falls back to 180 (straight left). Screen y grows downward, so
     * a negative sine moves the view up. For example, endRadius 300 with slot 1 gives cos ≈ -0.574
     * and sin ≈ -0.819, a translation of about (-172, -246).
     */
    private final void animateToAngle(final View view, final int angle,
                                      final int endRadius) {
        final float distance = endRadius;

        float n = 180;
        switch (angle) {
            case 1:
                n = 235;
                break;
            case 2:
                n = 270;
                break;
            case 3:
                n = 305;
                break;
            case 5:
                n = 360;
                break;
            default:
                break;
        }

        final double radians = (float) (n * Math.PI / 180);

        final Float distanceX1 = (float) Math.cos(radians) * distance;
        final Float distanceY2 = (float) Math.sin(radians) * distance;

        view.animate().setDuration(300).translationX(distanceX1)
                .translationY(distanceY2).start();
    }

    public int getDistanceBetweenButtons1() {
        return getResources().getDimensionPixelSize(R.dimen.mini_player_menu_detect);
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    /**
     * Makes each button visible, then picks its drawable from its enabled flag and the player
     * state. A disabled favorite or next button, or a missing player service, gets the gray icon
     * and the disabled background. A disabled play/pause button keeps its current icon.
     */
    private void updateButtonIcons() {

        if (playPauseButton != null && playPauseButton.getVisibility() == INVISIBLE) {
            playPauseButton.setVisibility(VISIBLE);
        }
        if (playPauseButton.isEnabled()) {
            // While playing, live station radio shows stop and other modes show pause; any other
            // state, or no service, shows play.
            if (MusicService.playerService != null && MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING) {
                if (MusicService.playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO)
                    playPauseButton.setImageResource(R.drawable.ic_mini_player_stop);
                else
                    playPauseButton.setImageResource(R.drawable.icon_pause_new);
            } else
                playPauseButton.setImageResource(R.drawable.icon_play_new);
        }

        if (favoriteButton != null && favoriteButton.getVisibility() == INVISIBLE) {
            favoriteButton.setVisibility(VISIBLE);
        }
        if (favoriteButton.isEnabled()) {
            if (MusicService.playerService != null) {
                Track currentTrack = MusicService.playerService.getCurrentTrack();
                // Unavailable is checked first, so an unavailable track is grayed even if it is
                // marked favorite.
                if (currentTrack != null && currentTrack.isFavoriteUnavailable()) {
                    favoriteButton.setImageResource(R.drawable.icon_main_player_favorites_gray);
                    favoriteButton.setBackgroundResource(R.drawable.roundshape_play_mini_disable);
                } else {
                    if (currentTrack != null && currentTrack.isFavorite()) {
                        favoriteButton.setImageResource(R.drawable.icon_main_player_favorites_blue);
                        favoriteButton.setBackgroundResource(R.drawable.roundshape_play_mini);
                    } else {
                        favoriteButton.setImageResource(R.drawable.icon_main_player_favorites_white);
                        favoriteButton.setBackgroundResource(R.drawable.roundshape_play_mini);
                    }
                }
            } else {
                favoriteButton.setImageResource(R.drawable.icon_main_player_favorites_gray);
                favoriteButton.setBackgroundResource(R.drawable.roundshape_play_mini_disable);
            }
        } else {
            favoriteButton.setImageResource(R.drawable.icon_main_player_favorites_gray);
            favoriteButton.setBackgroundResource(R.drawable.roundshape_play_mini_disable);
        }


        if (nextButton != null && nextButton.getVisibility() == INVISIBLE) {
            nextButton.setVisibility(VISIBLE);
        }
        if (nextButton.isEnabled()) {
            if (MusicService.playerService != null) {
                // Next looks active only while the player reports an active queue.
                if (MusicService.playerService.isQueueActive()) {
                    nextButton.setImageResource(R.drawable.icon_next_new_white);
                    nextButton.setBackgroundResource(R.drawable.roundshape_play_mini);
                } else {
                    nextButton.setImageResource(R.drawable.icon_next_new_gray_mini);
                    nextButton.setBackgroundResource(R.drawable.roundshape_play_mini_disable);
                }
            } else {
                nextButton.setImageResource(R.drawable.icon_next_new_gray_mini);
                nextButton.setBackgroundResource(R.drawable.roundshape_play_mini_disable);
            }
        } else {
            nextButton.setImageResource(R.drawable.icon_next_new_gray_mini);
            nextButton.setBackgroundResource(R.drawable.roundshape_play_mini_disable);
        }

    }

    /**
     * The scale animations run only when something is highlighted, but selectedPos is reset to -1
     * either way.
     */
    public void resetScales() {
        if (selectedPos != -1) {
            scaleView(favoriteButton, 1.0f, 1.0f);
            favoriteButton.invalidate();
            scaleView(playPauseButton, 1.0f, 1.0f);
            playPauseButton.invalidate();
            scaleView(nextButton, 1.0f, 1.0f);
            nextButton.invalidate();
            AppLogger.logInfo("SWIPE", "onSwipe:::: R x1 : resetScale : " + selectedPos);
        }
        selectedPos = -1;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode())
            return;
    }

    public RadialButtonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadialButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new WeakReference<>(context);
        // Inflates the menu into this layout itself, so the findViewById calls below search its
        // own children.
        LayoutInflater.from(context).inflate(R.layout.layout_mini_player_menu_buttons, this);
        mainButton = findViewById(R.id.btn_main);
        favoriteButton = findViewById(R.id.btn_favorite);
        playPauseButton = findViewById(R.id.btn_play_pause);
        nextButton = findViewById(R.id.btn_next);
        playRadius = getResources().getDimensionPixelSize(R.dimen.mini_player_option_radius);
        // Side buttons sit one margin_8dp closer than play/pause; with a 100 px option radius and
        // an 8 px margin they travel 92 px against 100 px.
        sideRadius = getResources().getDimensionPixelSize(R.dimen.mini_player_option_radius) - 1 * getResources().getDimensionPixelSize(R.dimen.margin_8dp);
    }

    /**
     * Returns the other two buttons to normal size. selectedPos becomes 1 even when play/pause is
     * disabled and stays unscaled, so getSelectedPos alone does not show whether the button is
     * usable.
     */
    public void scalePlayButton() {
        float scale = selectedScale;
        if (!playPauseButton.isEnabled())
            scale = 1.0f;

        scaleView(favoriteButton, 1.0f, 1.0f);
        scaleView(playPauseButton, scale, scale);
        scaleView(nextButton, 1.0f, 1.0f);
        selectedPos = 1;

    }

    /**
     * Same pattern for favorite, recording position 0.
     */
    public void scaleFavoriteButton() {
        float scale = selectedScale;
        if (!favoriteButton.isEnabled())
            scale = 1.0f;
        scaleView(favoriteButton, scale, scale);
        scaleView(playPauseButton, 1.0f, 1.0f);
        scaleView(nextButton, 1.0f, 1.0f);
        selectedPos = 0;


    }

    /**
     * Same pattern for next, recording position 2.
     */
    public void scaleNextButton() {
        float scale = selectedScale;
        if (!nextButton.isEnabled())
            scale = 1.0f;
        scaleView(favoriteButton, 1.0f, 1.0f);
        scaleView(playPauseButton, 1.0f, 1.0f);
        scaleView(nextButton, scale, scale);
        selectedPos = 2;
    }

    /**
     * Scaling takes 100 ms, a third of the 300 ms slide, and starts from the view's current scale.
     */
    public void scaleView(final View view, final float xScale,
                          final float yScale) {
        view.animate().scaleX(xScale).scaleY(yScale).setDuration(100).start();
    }

}

/*
 * Builds gym mode as a dark, nearly opaque vertical column of four equally tall buttons created in
 * code, each given the id of the matching full-player control. A tap goes first to the parent
 * listener, so the full player's own click handling does the work. Only then does it reach the
 * GymModeCallback, which hears previous, next, or play/pause resolved against the music service's
 * state. The exit button reaches only the parent listener, and both listeners are set from outside
 * and may be null.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.player.MusicService;

/**
 * Gym mode: the full player's controls as a few large buttons (previous, play/pause, next, exit)
 * laid over the player. A tap is handled by the full player's own click handling (the parent
 * listener, given the matching player button id); the callback then hears what was done.
 */
public class PlayerGymModeFragment extends Fragment implements View.OnClickListener {

    /**
     * Told after a control was used.
     */
    public interface GymModeCallback {
        void onPlay();

        void onNext();

        void onPause();

        void onPrevious();
    }

    private GymModeCallback listener;
    private View.OnClickListener parentListener;

    public void setListener(GymModeCallback listener) {
        this.listener = listener;
    }

    public void setParentListener(View.OnClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.argb(230, 0, 0, 0));
        // Clickable so taps on the backdrop between buttons stop here instead of reaching the
        // player underneath.
        layout.setClickable(true);
        addButton(layout, R.id.main_player_bar_button_previous, "|<");
        addButton(layout, R.id.main_player_bar_button_play, ">||");
        addButton(layout, R.id.main_player_bar_button_next, ">|");
        addButton(layout, R.id.player_gym_mode_exit_button, "X");
        return layout;
    }

    private void addButton(LinearLayout layout, int id, String label) {
        Button button = new Button(getActivity());
        button.setId(id);
        button.setText(label);
        button.setTextSize(32);
        button.setOnClickListener(this);
        // A height of 0 with weight 1 shares the column's height evenly among the four buttons.
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    @Override
    public void onClick(View v) {
        if (parentListener != null) {
            parentListener.onClick(v);
        }
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.main_player_bar_button_previous) {
            listener.onPrevious();
        } else if (id == R.id.main_player_bar_button_next) {
            listener.onNext();
        } else if (id == R.id.main_player_bar_button_play) {
            // Read after the parent has handled the tap, so a service that is now playing reports
            // onPlay, and anything else, including no service, reports onPause.
            if (MusicService.playerService != null && MusicService.playerService.isPlaying()) {
                listener.onPlay();
            } else {
                listener.onPause();
            }
        }
    }
}

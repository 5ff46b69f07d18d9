package com.ixtania.myplay.activity.ui.fragments;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;

/**
 * Loads the full player's blurred background for a track once its details arrive.
 */
class PlayerStateReceiver {

    private MediaTrackDetails trackDetails;

    void setTrackDetails(MediaTrackDetails trackDetails) {
        this.trackDetails = trackDetails;
    }
}

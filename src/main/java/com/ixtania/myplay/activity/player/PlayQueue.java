package com.ixtania.myplay.activity.player;

import com.ixtania.myplay.activity.data.dao.ixtania.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The audio play queue: the tracks PlayerService plays, in play order, and the position of the
 * current one. The position may point outside the list (for example -1), in which case there is
 * no current track.
 */
public class PlayQueue {

    private final List<Track> tracks = new ArrayList<Track>();
    private int currentPosition;
    private final PlayerService service;

    /**
     * @param tracks          copied into the queue; null gives an empty queue
     * @param currentPosition index of the current track
     * @param service         told by notifyChanged; may be null
     */
    public PlayQueue(List<Track> tracks, int currentPosition, PlayerService service) {
        if (tracks != null) {
            this.tracks.addAll(tracks);
        }
        this.currentPosition = currentPosition;
        this.service = service;
    }

    /**
     * A shuffled copy of the queue. Its current track comes first, at position 0, so it keeps
     * playing; the other tracks follow in random order.
     */
    public static PlayQueue shuffled(PlayQueue source, PlayerService service) {
        List<Track> rest = source.getTracks();
        Track current = source.getCurrentTrack();
        if (current != null) {
            rest.remove(source.getCurrentPosition());
        }
        Collections.shuffle(rest);
        if (current != null) {
            rest.add(0, current);
        }
        return new PlayQueue(rest, 0, service);
    }

    /**
     * @return a copy of the tracks, so callers can change it without changing the queue
     */
    public synchronized List<Track> getTracks() {
        return new ArrayList<Track>(tracks);
    }

    public synchronized int size() {
        return tracks.size();
    }

    public synchronized Track getTrack(int index) {
        return index >= 0 && index < tracks.size() ? tracks.get(index) : null;
    }

    public synchronized Track getCurrentTrack() {
        return getTrack(currentPosition);
    }

    public synchronized int getCurrentPosition() {
        return currentPosition;
    }

    public synchronized void setCurrentPosition(int position) {
        currentPosition = position;
    }

    /**
     * Makes the first track with this id the current one; an unknown id changes nothing.
     */
    public synchronized void setCurrentTrackById(long id) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == id) {
                currentPosition = i;
                return;
            }
        }
    }

    public synchronized boolean hasNext() {
        return currentPosition + 1 < tracks.size();
    }

    public synchronized boolean hasPrevious() {
        return currentPosition > 0 && currentPosition - 1 < tracks.size();
    }

    /**
     * @return the track after the current one without moving, or null at the end
     */
    public synchronized Track getNextTrack() {
        return getTrack(currentPosition + 1);
    }

    /**
     * @return the track before the current one without moving, or null at the start
     */
    public synchronized Track getPreviousTrack() {
        return getTrack(currentPosition - 1);
    }

    /**
     * Moves to the next track.
     *
     * @return the new current track, or null (not moving) at the end of the queue
     */
    public synchronized Track next() {
        if (!hasNext()) {
            return null;
        }
        currentPosition++;
        return getCurrentTrack();
    }

    /**
     * Moves to the previous track.
     *
     * @return the new current track, or null (not moving) at the start of the queue
     */
    public synchronized Track previous() {
        if (!hasPrevious()) {
            return null;
        }
        currentPosition--;
        return getCurrentTrack();
    }

    /**
     * Appends the tracks at the end.
     */
    public synchronized void addTracks(List<Track> newTracks) {
        if (newTracks != null) {
            tracks.addAll(newTracks);
        }
    }

    /**
     * Inserts the tracks right after the current one, so they play next.
     */
    public synchronized void insertNext(List<Track> newTracks) {
        if (newTracks == null) {
            return;
        }
        int index = Math.max(0, Math.min(currentPosition + 1, tracks.size()));
        tracks.addAll(index, newTracks);
    }

    /**
     * Removes the track at the index. The current track keeps its place when an earlier one
     * goes; when the current one goes, the track that moves into its place becomes current.
     *
     * @return the removed track, or null for an index outside the queue
     */
    public synchronized Track removeAt(int index) {
        if (index < 0 || index >= tracks.size()) {
            return null;
        }
        Track removed = tracks.remove(index);
        if (index < currentPosition) {
            currentPosition--;
        } else if (currentPosition >= tracks.size()) {
            currentPosition = Math.max(0, tracks.size() - 1);
        }
        return removed;
    }

    /**
     * Moves a track to another index; the current track stays current.
     */
    public synchronized void moveTrack(int from, int to) {
        if (from < 0 || from >= tracks.size() || to < 0 || to >= tracks.size() || from == to) {
            return;
        }
        Track current = getCurrentTrack();
        tracks.add(to, tracks.remove(from));
        if (current != null) {
            currentPosition = tracks.indexOf(current);
        }
    }

    /**
     * Replaces every track with the same id as this one by it, for example after its details
     * were reloaded.
     */
    public synchronized void replaceTrack(Track track) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == track.getId()) {
                tracks.set(i, track);
            }
        }
    }

    /**
     * Replaces all tracks. The current track stays current when it is still in the list;
     * otherwise the first track becomes current.
     */
    public synchronized void replaceTracks(List<Track> newTracks) {
        Track current = getCurrentTrack();
        tracks.clear();
        if (newTracks != null) {
            tracks.addAll(newTracks);
        }
        currentPosition = 0;
        if (current != null) {
            setCurrentTrackById(current.getId());
        }
    }

    public synchronized void clear() {
        tracks.clear();
        currentPosition = 0;
    }

    /**
     * Tells the service that tracks in the queue have changed, so the media session shows the
     * queue and the current track's state again.
     */
    public void notifyChanged() {
        if (service != null) {
            service.updateQueue(getTracks());
            service.notifyQueueChanged();
        }
    }
}

package com.ixtania.myplay.activity.player;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The video play queue: the videos queued for the video player and the position of the one
 * playing. One instance per process; the static methods work on it.
 */
public class PlayerQueueManager {

    private static PlayerQueueManager instance;

    private final List<MediaItem> queue = new ArrayList<MediaItem>();
    private int currentPosition = 0;
    /**
     * Index of the item added last through addItem, -1 before the first one.
     */
    private int queuedItemIndex = -1;

    public static synchronized PlayerQueueManager getInstance() {
        if (instance == null) {
            instance = new PlayerQueueManager();
        }
        return instance;
    }

    /**
     * Empties the queue and moves the position back to the start.
     */
    public static void clear() {
        PlayerQueueManager manager = getInstance();
        manager.queue.clear();
        manager.currentPosition = 0;
        manager.queuedItemIndex = -1;
    }

    public static void addAll(List<MediaItem> items) {
        if (items != null) {
            getInstance().queue.addAll(items);
        }
    }

    /**
     * Appends the item at the end of the queue.
     */
    public static void addItem(MediaItem item) {
        if (item == null) {
            return;
        }
        PlayerQueueManager manager = getInstance();
        manager.queue.add(item);
        manager.queuedItemIndex = manager.queue.size() - 1;
    }

    /**
     * Inserts the item right after the playing one, so it plays next.
     *
     * @return the index it was inserted at, or -1 for no item
     */
    public static int addToWatchNext(MediaItem item) {
        if (item == null) {
            return -1;
        }
        PlayerQueueManager manager = getInstance();
        int index = manager.queue.isEmpty() ? 0 : Math.min(manager.currentPosition + 1, manager.queue.size());
        manager.queue.add(index, item);
        return index;
    }

    /**
     * @return the index of the item with the same id, or -1
     */
    public static int indexOf(MediaItem item) {
        if (item == null) {
            return -1;
        }
        List<MediaItem> queue = getInstance().queue;
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getId() == item.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the item at the index. The playing item keeps its place when an earlier one goes.
     */
    public static void removeAt(int index) {
        PlayerQueueManager manager = getInstance();
        if (index < 0 || index >= manager.queue.size()) {
            return;
        }
        manager.queue.remove(index);
        if (index < manager.currentPosition) {
            manager.currentPosition--;
        }
    }

    /**
     * @return the item at the index, or null outside the queue
     */
    public static MediaItem getItemAt(int index) {
        List<MediaItem> queue = getInstance().queue;
        if (index < 0 || index >= queue.size()) {
            return null;
        }
        return queue.get(index);
    }

    public static MediaItem getCurrentItem() {
        return getItemAt(getInstance().currentPosition);
    }

    /**
     * @return the item after the playing one, or null when the playing one is last
     */
    public static MediaItem getNextItem() {
        return getItemAt(getInstance().currentPosition + 1);
    }

    /**
     * @return true once the queue holds items
     */
    public static boolean isQueueReady() {
        return !getInstance().queue.isEmpty();
    }

    public List<MediaItem> getQueue() {
        return queue;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public int getQueuedItemIndex() {
        return queuedItemIndex;
    }
}

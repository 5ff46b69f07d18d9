/*
 * Posted to the UI thread by OfflineSongsLoader, so the progress indicator appears before tracks
 * are read.
 */
package com.ixtania.myplay.activity.ui.fragments;

class LoaderStartTask implements Runnable {
    final OfflineSongsLoader loader;

    LoaderStartTask(OfflineSongsLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.fragment.showProgress();
    }
}

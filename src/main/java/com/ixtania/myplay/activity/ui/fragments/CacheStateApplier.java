/*
 * Posted by CacheStateLoader to the fragment's handler. It applies the cache state that was read
 * for one video to that row's cache indicator, and makes a tap on the indicator start a
 * save-offline request.
 */
package com.ixtania.myplay.activity.ui.fragments;

import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;

class CacheStateApplier implements Runnable {

    final CacheState cacheState;
    final CacheStateLoader loader;

    CacheStateApplier(CacheStateLoader loader, CacheState cacheState) {
        this.loader = loader;
        this.cacheState = cacheState;
    }

    @Override
    public void run() {
        loader.holder.cacheProgressBar.setCacheState(cacheState);
        loader.holder.cacheProgressBar.setOnClickListener(new SaveOfflineClickListener(this));
    }
}

/*
 * Looks up one video's cache state away from the UI thread, then posts two tasks to the fragment's
 * handler, which run in the order they were posted. The first resets the row's indicator to a
 * gray, progress-only display for this video. The second, a CacheStateApplier, sets the state that
 * was looked up and attaches the tap listener. A detached fragment makes the task return early,
 * and any exception is logged rather than thrown.
 */
package com.ixtania.myplay.activity.ui.fragments;

import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.util.AppLogger;

/** Reads the cache state of a video item and hands it to the main thread. */
class CacheStateLoader implements Runnable
{
	final VideoPlaylistFragment.VideoPlaylistAdapter adapter;
	final MediaItem media;
	final VideoPlaylistFragment.VideoPlaylistAdapter.ItemViewHolder holder;

	CacheStateLoader(VideoPlaylistFragment.VideoPlaylistAdapter adapter, MediaItem media, VideoPlaylistFragment.VideoPlaylistAdapter.ItemViewHolder holder)
	{
		this.adapter = adapter;
		this.media = media;
		this.holder = holder;
	}

	@Override
	public void run()
	{
		try
		{
			// getActivity() returns null once the fragment is detached, so nothing is read or
			// posted; the lookup itself uses the application context.
			if (adapter.fragment.getActivity() == null)
				return;
			final CacheState cacheState = AudioCacheManager.getVideoCacheState(adapter.fragment.getActivity().getApplicationContext(), media.getId() + "");

			adapter.fragment.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					holder.cacheProgressBar.setNotCachedStateVisibility(true);
					holder.cacheProgressBar.setisDefualtImageGray(true);
					
					holder.cacheProgressBar.setData(media.getId(), media.getAlbumId(), 0L, false, MediaType.TRACK);
					holder.cacheProgressBar.showProgressOnly(true);
				}
			});

			adapter.fragment.handler.post(new CacheStateApplier(this, cacheState));
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}
}

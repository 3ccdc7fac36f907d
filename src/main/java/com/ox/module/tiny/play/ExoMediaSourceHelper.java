package com.ox.module.tiny.play;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Media sources for URLs and local paths, with request headers, read through a disk cache in the
 * app's cache folder while the cache is on.
 */
public class ExoMediaSourceHelper {

    private static final long CACHE_SIZE = 512 * 1024 * 1024;
    private static ExoMediaSourceHelper sInstance;
    private final Context mContext;
    private Cache mCache;

    private ExoMediaSourceHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ExoMediaSourceHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExoMediaSourceHelper(context);
        }
        return sInstance;
    }

    public MediaSource getMediaSource(String url, Map<String, String> headers, boolean cache) {
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        if (headers != null) {
            http.setDefaultRequestProperties(headers);
        }
        DataSource.Factory factory = new DefaultDataSource.Factory(mContext, http);
        if (cache) {
            factory = new CacheDataSource.Factory()
                    .setCache(getCache())
                    .setUpstreamDataSourceFactory(factory)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        }
        return new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
    }

    private Cache getCache() {
        if (mCache == null) {
            mCache = new SimpleCache(new File(mContext.getCacheDir(), "exo-video-cache"),
                    new LeastRecentlyUsedCacheEvictor(CACHE_SIZE), new StandaloneDatabaseProvider(mContext));
        }
        return mCache;
    }

    /**
     * Removes every cached resource.
     */
    public void clearCache() {
        Cache cache = getCache();
        for (String key : new ArrayList<>(cache.getKeys())) {
            cache.removeResource(key);
        }
    }
}

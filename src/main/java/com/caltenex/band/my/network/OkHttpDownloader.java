/*
 * Adapts an OkHttpClient to Picasso's Downloader: each load turns Picasso's network-policy flags
 * into OkHttp cache directives, runs a blocking call, and returns the body stream, whether a
 * cached response was involved, and the body length. Error statuses become Picasso download
 * exceptions instead of image data.
 */
package com.caltenex.band.my.network;

import android.net.Uri;

import com.caltenex.band.my.utils.LogUtils;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片下载工具
 */
public class OkHttpDownloader implements Downloader {

    /**
     * Supplied client used for every load; its cache is what the directives below act on.
     */
    OkHttpClient client = null;

    public OkHttpDownloader(final OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        final CacheControl.Builder builder = new CacheControl.Builder();

        // A policy of 0 leaves the cache control empty, so OkHttp's default caching applies.
        if (networkPolicy != 0) {
            // Offline-only takes priority over the other flags: only-if-cached serves from cache
            // or fails without using the network.
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                builder.onlyIfCached();
            } else {
                // Skipping the disk read sends no-cache, which makes OkHttp validate with the
                // server instead of serving a stored copy.
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                // Skipping the disk write sends no-store, so this response is not saved to the
                // cache.
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
            }
        }

        final Request request = new Request.Builder()
                .cacheControl(builder.build())
                .url(uri.toString())
                .build();

        final okhttp3.Response response = client.newCall(request).execute();

        // An error status is raised as Picasso's download error instead of decoding its body.
        if (response.code() >= 300) {
            // Closing the body before throwing releases the connection, since nothing else will
            // read it.
            response.body().close();
            throw new Downloader.ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
        }

        // contentLength is -1 when the size is unknown; the byte stream is returned open for the
        // caller to read.
        return new Downloader.Response(response.body().byteStream(),
                response.cacheResponse() != null,
                response.body().contentLength());
    }

    /**
     * Only logs; the client passed in is not closed here.
     */
    @Override
    public void shutdown() {
        LogUtils.i("picasso downloader shutdown");
    }
}

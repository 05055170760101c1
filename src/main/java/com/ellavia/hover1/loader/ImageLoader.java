/*
 * Loads a bitmap from a URL into an ImageView, serving repeats from an LruCacheUtils cache and
 * downloading misses on an AsyncTask. The background thread fills the cache, and onPostExecute
 * hands the bitmap back on the main thread. There it is shown only if the view's tag still equals
 * the URL, which keeps a recycled list row from showing another row's picture, so callers set the
 * tag to the URL first.
 */
package com.ellavia.hover1.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载网络图片（头像），缓存在LruCacheUtils；列表复用时只给tag仍是该url的ImageView设置图片
 */
public class ImageLoader {
    private final LruCacheUtils cache = new LruCacheUtils();

    public void showImageByAsyncTask(final ImageView imageView, final String url) {
        Bitmap bitmap = cache.getBitmapFromCache(url);
        // A cache hit is shown at once, without the tag check.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        new ImageAsyncTask(url, new OnAsyncListener() {
            @Override
            public void asyncImgListener(Bitmap bitmap) {
                // A failed download gives null and leaves the view as it was.
                if (bitmap != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }).execute();
    }

    private class ImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        private final OnAsyncListener listener;

        ImageAsyncTask(String url, OnAsyncListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                InputStream is = connection.getInputStream();
                // decodeStream gives null for data it cannot decode.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                connection.disconnect();
                if (bitmap != null) {
                    // Only decoded bitmaps are cached, so a failed URL is tried again on the next
                    // call.
                    cache.addBitmapToCache(url, bitmap);
                }
                return bitmap;
            } catch (Exception e) {
                // Any exception, such as a bad URL or an I/O error, ends in a null result.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            listener.asyncImgListener(bitmap);
        }
    }
}

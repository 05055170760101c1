/*
 * Keeps bitmaps in memory keyed by URL string, in an LRU cache whose capacity is a quarter of the
 * VM's maximum heap, counted in bitmap bytes.
 */
package com.ellavia.hover1.loader;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruCacheUtils {
    private LruCache<String,Bitmap> mCaches;

    public LruCacheUtils(){
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // For example, a 256 MB heap limit gives a 64 MB cache.
        int cache_size = maxMemory/4;
       mCaches = new LruCache<String,Bitmap>(cache_size){

           @Override
           protected int sizeOf(String key, Bitmap value) {
               return value.getByteCount();
           }
       };

    }
    //将图片存入缓存
    public void addBitmapToCache(String urlLink,Bitmap bitmap){
      //没有才添加

        if (getBitmapFromCache(urlLink)==null) {
            // An entry already cached for this URL is kept, not overwritten.
            mCaches.put(urlLink, bitmap);
        }
    }
    //在缓存中查找图片
    public Bitmap getBitmapFromCache(String urlLink){
        Bitmap bitmap = mCaches.get(urlLink);
        return bitmap;
    }
}

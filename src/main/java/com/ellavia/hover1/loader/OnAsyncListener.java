/*
 * Single-method callback through which a finished bitmap is handed on.
 */
package com.ellavia.hover1.loader;

import android.graphics.Bitmap;

public interface OnAsyncListener {
    void asyncImgListener(Bitmap bitmap);//pass bitmap
}

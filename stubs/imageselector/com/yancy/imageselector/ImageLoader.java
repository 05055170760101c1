// A stand-in for the image-selector library's ImageLoader (the library is not served).
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/** Shows one picture in the picker; travels to the picker inside the ImageConfig. */
public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}

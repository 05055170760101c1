// A stand-in for the image-selector library's ImageSelector (the library is not served).
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {
    /** Opens the picker; the chosen paths come back in onActivityResult(requestCode, RESULT_OK, "select_result"). */
    public static void open(Activity activity, ImageConfig config) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class)
                .putExtra(ImageSelectorActivity.EXTRA_CONFIG, config), config.requestCode);
    }
}

/*
 * One method, which loads the image at the url into the view.
 */
package com.jd.lib.avsdk.sdk;

import android.widget.ImageView;

/**
 * Implemented by the host app to load avatars.
 */
public interface ImageLoaderInterface {
    void loadImage(ImageView imageView, String url);
}

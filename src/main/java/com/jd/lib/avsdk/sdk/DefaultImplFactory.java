/*
 * Supplies one shared holder of do-nothing defaults, reached through INSTANCE since the
 * constructor is private. Both image loaders ignore every request. The callback leaves onError and
 * onHandle empty and keeps ConnectionCallback's logging for its other methods. The fields are
 * package-private, so code in this package can swap them, and the getters return whatever is
 * currently assigned.
 */
package com.jd.lib.avsdk.sdk;

import android.widget.ImageView;

import com.jd.lib.avsdk.model.RtcInfo;

public class DefaultImplFactory {
    public static DefaultImplFactory INSTANCE = new DefaultImplFactory();
    ImageLoaderInterface imageLoaderInterface = new ImageLoaderInterface() {
        @Override
        public void loadImage(ImageView img, String url) {

        }
    };

    ImageLoaderInterface meetingImageLoaderInterface = new ImageLoaderInterface() {
        @Override
        public void loadImage(ImageView img, String url) {

        }
    };

    private DefaultImplFactory(){

    }

    ConnectionCallback callback = new ConnectionCallback() {
        @Override
        public void onError(int errorCode, String errorMessage) {

        }

        @Override
        public void onHandle(int state, RtcInfo callingInfo) {

        }
    };

    public ConnectionCallback getCallback() {
        return callback;
    }

    public ImageLoaderInterface getImageLoaderInterface() {
        return imageLoaderInterface;
    }

    public ImageLoaderInterface getMeetingImageLoaderInterface() {
        return meetingImageLoaderInterface;
    }
}

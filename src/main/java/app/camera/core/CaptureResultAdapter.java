/*
 * Wraps a k_2 object and answers ImageMetadata calls by forwarding tags, timestamp and EXIF
 * population to it, while the rotation is fixed rather than read from the wrapped object.
 */
package app.camera.core;

import androidx.camera.core.impl.m1_2;
import androidx.camera.core.impl.utils.ExifData;

import app.camera.api.ImageMetadata;

public final class CaptureResultAdapter implements ImageMetadata {

    public final androidx.camera.core.impl.k_2 mImageProxy;

    public CaptureResultAdapter(androidx.camera.core.impl.k_2 imageProxy) {
        mImageProxy = imageProxy;
    }

    @Override
    public int getRotationDegrees() {
        // The wrapped object is not consulted here, so every caller gets 0 whatever the image
        // holds.
        return 0;
    }

    @Override
    public m1_2 getTags() {
        return mImageProxy.c();
    }

    @Override
    public long getTimestamp() {
        return mImageProxy.a();
    }

    @Override
    public void populateExifData(ExifData.b_2 builder) {
        mImageProxy.b(builder);
    }

    /**
     * Returns the very instance given to the constructor, so callers reach the same object the
     * adapter forwards to.
     */
    public androidx.camera.core.impl.k_2 getDelegate() {
        return mImageProxy;
    }
}

/*
 * Abstract zoom type over ZoomInfo whose factories always build an ImmutableZoomState, so copyOf
 * turns any ZoomInfo into a fixed snapshot of its four current values.
 */
package app.camera.core;

import app.camera.api.ZoomInfo;

public abstract class ZoomState implements ZoomInfo {

    public static ZoomInfo create(float zoomRatio, float maxZoomRatio,
        float minRatio, float linearZoom) {
        return new ImmutableZoomState(zoomRatio, maxZoomRatio,
            minRatio, linearZoom);
    }

    public static ZoomInfo copyOf(ZoomInfo zoomState) {
        // Each getter is read once at copy time, and a null argument fails with
        // NullPointerException on the first call.
        return create(zoomState.getZoomRatio(),
            zoomState.getMaxZoomRatio(),
            zoomState.getMinZoomRatio(),
            zoomState.getLinearZoom());
    }

    @Override
    public abstract float getMaxZoomRatio();

    @Override
    public abstract float getLinearZoom();

    @Override
    public abstract float getMinZoomRatio();

    @Override
    public abstract float getZoomRatio();
}

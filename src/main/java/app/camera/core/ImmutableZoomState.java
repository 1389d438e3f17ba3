/*
 * Value holder for four zoom floats set once in the constructor; equality and hashing use each
 * float's bit pattern, so any ZoomState reporting the same four getter values compares equal to
 * it.
 */
package app.camera.core;

public final class ImmutableZoomState extends ZoomState {
    public final float zoomRatio;

    public final float maxZoomRatio;

    public final float minZoomRatio;

    public final float linearZoom;

    public ImmutableZoomState(float zoomRatio, float maxZoomRatio, float minRatio, float linearZoom) {
        this.zoomRatio = zoomRatio;
        this.maxZoomRatio = maxZoomRatio;
        // The parameter named minRatio fills minZoomRatio; the argument order is zoom, max, min,
        // then linear, and swapping max and min here would go unnoticed by the compiler.
        this.minZoomRatio = minRatio;
        this.linearZoom = linearZoom;
    }

    @Override
    public float getMaxZoomRatio() {
        return maxZoomRatio;
    }

    @Override
    public float getLinearZoom() {
        return linearZoom;
    }

    @Override
    public float getMinZoomRatio() {
        return minZoomRatio;
    }

    @Override
    public float getZoomRatio() {
        return zoomRatio;
    }

    @Override
    public boolean equals(Object actual) {
        if (actual == this) {
            return true;
        }

        // Accepts any ZoomState, not only this class, and reads the other side through its
        // getters, so a different subclass with equal values is equal.
        if (actual instanceof ZoomState) {
            ZoomState that = (ZoomState) actual;
            // floatToIntBits treats NaN as equal to NaN and keeps 0.0f apart from -0.0f, unlike
            // ==; hashCode uses the same bits, so objects equal here also hash alike.
            return (Float.floatToIntBits(zoomRatio)
                        == Float.floatToIntBits(that.getZoomRatio()))
                && (Float.floatToIntBits(maxZoomRatio)
                == Float.floatToIntBits(that.getMaxZoomRatio()))
                && (Float.floatToIntBits(minZoomRatio)
                == Float.floatToIntBits(that.getMinZoomRatio()))
                && (Float.floatToIntBits(linearZoom)
                == Float.floatToIntBits(that.getLinearZoom()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Start at 1, then for each field in a fixed order multiply by 1000003 and XOR in the
        // field's bits; int overflow simply wraps around.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= Float.floatToIntBits(zoomRatio);
        h$ *= 1000003;
        h$ ^= Float.floatToIntBits(maxZoomRatio);
        h$ *= 1000003;
        h$ ^= Float.floatToIntBits(minZoomRatio);
        h$ *= 1000003;
        h$ ^= Float.floatToIntBits(linearZoom);
        return h$;
    }

    @Override
    public String toString() {
        return "ImmutableZoomState{"
            + "zoomRatio=" + zoomRatio + ", "
            + "maxZoomRatio=" + maxZoomRatio + ", "
            + "minZoomRatio=" + minZoomRatio + ", "
            + "linearZoom=" + linearZoom
            + "}";
    }
}

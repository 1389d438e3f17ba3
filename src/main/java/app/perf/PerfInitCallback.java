/*
 * Touches the PerfManager singleton once AppStateTracker reports the app ready.
 */
package app.perf;

import appstate.AppStateTracker;
import perflog.PerfLogger;

public final class PerfInitCallback implements AppStateTracker.AppReadyCallback {
    public static final PerfLogger logger = PerfLogger.getInstance();

    @Override
    public void onAppReady() {
        try {
            // Called only for its side effect; an IllegalStateException is logged as a warning
            // instead of propagating out of the callback.
            PerfManager.getInstance();
        } catch (IllegalStateException ex) {
            Object[] objArr = {ex};
            logger.warn("FirebaseApp is not initialized. Firebase Performance will not be collecting any performance metrics until initialized. %s", objArr);
        }
    }
}

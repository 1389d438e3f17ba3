/*
 * Wires performance monitoring at startup: gives PerfConfig the app context, initialises
 * AppStateTracker and registers a PerfInitCallback on it, then starts gauge collection on the
 * SessionManager.
 */
package app.perf;

import android.content.Context;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import appstate.AppStateTracker;
import core.CoreApp;
import core.StartupInfo;
import perfconfig.PerfConfig;

import java.util.concurrent.Executor;

public class PerfInitializer {
    public PerfInitializer(CoreApp app, StartupInfo remoteConfigService, Executor executor) {
        Context context = app.getContext();
        PerfConfig config = PerfConfig.getInstance();
        config.setContext(context);
        AppStateTracker stateTracker = AppStateTracker.getInstance();
        stateTracker.init(context);
        stateTracker.addAppReadyCallback(new PerfInitCallback());
        // The app start trace is set up only when a StartupInfo is supplied, and a task built from
        // it is handed to the given executor instead of running on this thread.
        if (remoteConfigService != null) {
            // 初始化界面运行应用时间的测量 // Initialize the measuring of App start time.
            AppStartTrace trace = AppStartTrace.j();
            trace.t(context);
            executor.execute(new AppStartTrace.c_2(trace));
        }
        SessionManager.getInstance().initializeGaugeCollection();
    }
}

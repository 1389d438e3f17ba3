/*
 * Holds IO_EXECUTOR, a constant built from the name "camerax.core.io.ioExecutor" and the Executor
 * class, for implementers of f1_2.
 */
package app.camera.core;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.f1_2;

import java.util.concurrent.Executor;

public interface CameraIoConfig extends f1_2 {

    Config.a_2 IO_EXECUTOR = Config.a_2.a("camerax.core.io.ioExecutor",
        Executor.class);
}

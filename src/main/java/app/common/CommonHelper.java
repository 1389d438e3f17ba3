/*
 * Bundles a CommonBackend with a logger taken from k0_2.b under the name "common"; both are set
 * once in the constructor and exposed as public finals.
 */
package app.common;

import com.google.android.gms.internal.mlkit_common.c0_2;
import com.google.android.gms.internal.mlkit_common.k0_2;

import mlcommon.CommonBackend;

public final class CommonHelper {

    public final CommonBackend backend;

    public final c0_2 logger;

    public CommonHelper(CommonBackend backend) {
        c0_2 logger = k0_2.b("common");
        this.backend = backend;
        this.logger = logger;
    }

}

/*
 * Declares the USE_CASE_EVENT_CALLBACK key, typed as UseCase.b_2, and one default method that
 * consults it.
 */
package app.camera.core;

import androidx.camera.core.UseCase;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.f1_2;

import app.util.Values;

public interface UseCaseEventConfig extends f1_2 {

    Config.a_2 USE_CASE_EVENT_CALLBACK = Config.a_2.a(
        "camerax.core.useCaseEventCallback", UseCase.b_2.class);

    // Reads the option but always yields null.
    default UseCase.b_2 applyUseCaseEventCallback(
            UseCase.b_2 valueIfMissing) {
        // The looked-up value, or valueIfMissing, is only handed to Values.use; callers get back
        // neither of them.
        Values.use(h(USE_CASE_EVENT_CALLBACK, valueIfMissing));
        return null;
    }
}

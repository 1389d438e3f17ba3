/*
 * Declares two option keys, a String-typed target name and a Class-typed target class, plus
 * default getters that read TARGET_NAME through the inherited a(...) and h(..., valueIfMissing)
 * calls and cast the result to String.
 */
package app.camera.core;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.f1_2;

public interface TargetConfig extends f1_2 {

    Config.a_2 TARGET_NAME = Config.a_2.a("camerax.core.target.name",
        String.class);

    Config.a_2 TARGET_CLASS = Config.a_2.a(
        "camerax.core.target.class",
        Class.class);

    default String getTargetName() {
        return (String) a(TARGET_NAME);
    }

    default String getTargetNameOrDefault(String valueIfMissing) {
        return (String) h(TARGET_NAME, valueIfMissing);
    }
}

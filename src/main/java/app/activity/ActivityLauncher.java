/*
 * Abstract launcher: launch(input) forwards to launchWithOptions with null options, and subclasses
 * supply launching and unregister.
 */
package app.activity;

import androidx.core.app.ActivityOptionsCompat;

public abstract class ActivityLauncher {

    public void launch(Object input) {
        launchWithOptions(input, null);
    }

    public abstract void launchWithOptions(Object data, ActivityOptionsCompat options);

    public abstract void unregister();
}

package app.activity;

import app.launch.LaunchOptions;

public abstract class ActivityLauncher {

    public void launch(Object input) {
        // Delegates with null options, so every implementation must accept null options.
        launchWithOptions(input, null);
    }

    public abstract void launchWithOptions(Object data, LaunchOptions options);

    public abstract void unregister();
}

/*
 * Interface for any object that hands out an ActivityResultRegistry through one getter.
 */
package app.activity;

import androidx.activity.result.ActivityResultRegistry;

public interface ActivityResultRegistryOwner {

    ActivityResultRegistry getActivityResultRegistry();
}

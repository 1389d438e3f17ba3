/*
 * Delegates to DeviceSyncManager's speed check with no added logic.
 */
package ai.albeto.android.albeto.anew.manager.sync

private suspend fun restartSpeedCheck() {
    DeviceSyncManager.speedCheck()
}

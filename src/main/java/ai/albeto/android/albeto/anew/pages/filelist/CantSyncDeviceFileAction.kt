/*
 * A no-op callback: invoking it does nothing and returns Unit.
 */
package ai.albeto.android.albeto.anew.pages.filelist

object CantSyncDeviceFileAction : () -> Unit {
    override fun invoke() = Unit
}

/*
 * Shared no-op () -> Unit; invoking it has no effect.
 */
package ai.albeto.android.albeto.anew.pages.filelist

internal object OnConfigDialogEmptyAction : () -> Unit {
    override fun invoke() {
    }
}

/*
 * A share confirm action that does nothing when invoked.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

internal object NoOpShareConfirmAction : () -> Unit {
    override fun invoke() {
        // No operation
    }
}

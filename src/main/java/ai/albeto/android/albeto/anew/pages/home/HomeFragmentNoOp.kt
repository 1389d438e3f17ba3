/*
 * A function object that does nothing, for use where a no-argument callback is required.
 */
package ai.albeto.android.albeto.anew.pages.home

object HomeFragmentNoOp : () -> Unit {
    override fun invoke() {}
}

/*
 * No-argument action that does nothing when invoked; it holds no state.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

class MembershipDialog2Action : () -> Unit {

    override fun invoke() {
        // No action.
    }
}

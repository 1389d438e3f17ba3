/*
 * No-argument action whose invoke returns at once, with no effect.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

class MembershipDialog1Action : () -> Unit {

    override fun invoke() {
        // No action.
    }
}

/*
 * Callback for cancelling logout; invoking it does nothing.
 */
package ai.albeto.android.albeto.anew.pages.profile.second.information

class PersonalInformationLogoutCancel : Function0<Unit> {
    override fun invoke() {
        return
    }
}

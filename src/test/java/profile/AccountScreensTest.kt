/*
 * Drives the view models for nickname, password change and password reset against the backend,
 * after signing a user in with password secret1. Actions are dispatched as the screens would send
 * them. The replies arrive on OkHttp's threads, so each test calls awaitMain to run the main
 * looper until the view model's state or events show the outcome. It then reads the backend's user
 * record to see what actually changed.
 */
package profile

import manager.signIn
import ai.albeto.android.albeto.anew.api.repository.AuthRepository
import ai.albeto.android.albeto.anew.api.repository.UserRepository
import ai.albeto.android.albeto.anew.pages.forgotpwd.ForgetPasswordViewModel
import ai.albeto.android.albeto.anew.pages.profile.second.changepwd.ChangePasswordViewModel
import ai.albeto.android.albeto.anew.pages.profile.second.information.ChangeNameViewModel
import android.os.Looper
import changepassword.ChangePasswordAction
import changepassword.ChangePasswordEvent
import dispatchers.CoroutineDispatchers
import kotlinx.coroutines.runBlocking
import network.CloudClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn
import x.ForgetPasswordAction
import x.ForgetPasswordEvent

/** The account view models against the backend stand-in: nickname, password, password reset. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val backend = BackendStandIn()
    private val dispatchers = CoroutineDispatchers()

    @Before
    fun signIn() {
        signIn(backend, password = "secret1")
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun nicknameIsUpdated() {
        val viewModel = ChangeNameViewModel(dispatchers, UserRepository(CloudClient.api))
        // The result reaches success through the main looper, so it is awaited rather than checked
        // directly.
        runBlocking { viewModel.updateUserName("Ann B.") }
        awaitMain { viewModel.success.value == true }
        assertEquals("Ann B.", backend.user("ann@example.org").nickname)
    }

    @Test
    fun passwordIsChangedAndAWrongOldOneRefused() {
        val viewModel = ChangePasswordViewModel(dispatchers, UserRepository(CloudClient.api))
        val events = mutableListOf<ChangePasswordEvent>()
        viewModel.events.observeForever { events += it }
        // Each field is set by its own action before Submit, the way the form's fields are filled
        // one at a time.
        viewModel.onDispatch(ChangePasswordAction.OriginalPassword("wrong12"))
        viewModel.onDispatch(ChangePasswordAction.NewPassword("newpass1"))
        viewModel.onDispatch(ChangePasswordAction.ConfirmPassword("newpass1"))
        viewModel.onDispatch(ChangePasswordAction.Submit)
        awaitMain { events.isNotEmpty() }
        // The first event is the message for a wrong original password, and the backend keeps the
        // old password.
        assertEquals("The original password was entered incorrectly, please check", (events[0] as ChangePasswordEvent.ShowMessage).message)
        assertEquals("secret1", backend.user("ann@example.org").password)

        // Only the original password is corrected; the new and confirmed values set earlier stay
        // in the state.
        viewModel.onDispatch(ChangePasswordAction.OriginalPassword("secret1"))
        viewModel.onDispatch(ChangePasswordAction.Submit)
        awaitMain { viewModel.state.value!!.isSuccess }
        assertEquals("newpass1", backend.user("ann@example.org").password)
    }

    @Test
    fun passwordIsResetThroughTheMailedCode() {
        val viewModel = ForgetPasswordViewModel(dispatchers, AuthRepository(CloudClient.api))
        viewModel.onDispatch(ForgetPasswordAction.EmailChanged("ann@example.org"))
        viewModel.onDispatch(ForgetPasswordAction.SendCodeClick)
        awaitMain { viewModel.state.value!!.isCodeSent }
        // The code the backend recorded as mailed is typed in, as a user would copy it from the
        // mail.
        viewModel.onDispatch(ForgetPasswordAction.CodeChanged(backend.mailedCodeTo("ann@example.org")))
        viewModel.onDispatch(ForgetPasswordAction.NewPasswordChanged("reset123"))
        viewModel.onDispatch(ForgetPasswordAction.ConfirmPasswordChanged("reset123"))
        viewModel.onDispatch(ForgetPasswordAction.SubmitClick)
        awaitMain { viewModel.state.value!!.isResetSuccess }
        assertEquals("reset123", backend.user("ann@example.org").password)
    }

    @Test
    fun anEmptyCodeIsRefusedAndLoadingEnds() {
        val viewModel = ForgetPasswordViewModel(dispatchers, AuthRepository(CloudClient.api))
        val events = mutableListOf<ForgetPasswordEvent>()
        viewModel.events.observeForever { events += it }
        viewModel.onDispatch(ForgetPasswordAction.EmailChanged("ann@example.org"))
        viewModel.onDispatch(ForgetPasswordAction.SendCodeClick)
        awaitMain { viewModel.state.value!!.isCodeSent }
        // No CodeChanged is sent, so the code stays empty.
        viewModel.onDispatch(ForgetPasswordAction.NewPasswordChanged("reset123"))
        viewModel.onDispatch(ForgetPasswordAction.ConfirmPasswordChanged("reset123"))
        viewModel.onDispatch(ForgetPasswordAction.SubmitClick)
        awaitMain { events.isNotEmpty() }
        // Loading must end after the refusal, or the screen would stay busy.
        assertEquals(false, viewModel.state.value!!.isLoading)
        assertEquals("secret1", backend.user("ann@example.org").password)
    }
}

/** Runs the main looper until the condition holds (the requests answer on OkHttp's threads). */
fun awaitMain(condition: () -> Boolean) {
    // The condition is always checked at least once, and the deadline is tested only after a
    // failed check.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Runs the callbacks that the OkHttp threads posted to the main looper, so LiveData values
        // and events are delivered before the check.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        // Gives the network threads time to answer before the next round.
        Thread.sleep(10)
    }
}

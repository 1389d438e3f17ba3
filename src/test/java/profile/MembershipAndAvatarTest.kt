/*
 * Runs three view-model checks against a BackendStandIn, with one user signed in before each test
 * and the backend stopped after it; the view models reach it through CloudClient.api. The avatar
 * test uploads a small file and compares the bytes the backend holds with the file's. The premium
 * tests rely on the billing client never becoming ready, and they watch FlowEventBus channels for
 * loading, dialog and toast posts.
 */
package profile

import manager.signIn
import ai.albeto.android.albeto.anew.api.repository.UserRepository
import ai.albeto.android.albeto.anew.pages.profile.second.GetPremiumViewModel
import ai.albeto.android.albeto.anew.pages.profile.second.information.PersonalInformationViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import billing.BillingManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import core.BillingState
import dispatchers.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import network.CloudClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BackendStandIn
import java.io.File

/** The avatar upload and the membership page's purchase checks, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MembershipAndAvatarTest {
    private val backend = BackendStandIn()
    private val dispatchers = CoroutineDispatchers()

    @Before
    fun signIn() {
        signIn(backend, password = "secret1")
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun theCroppedPictureIsUploadedAsTheAvatar() {
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "crop.jpg")
        picture.writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3, 4))
        val viewModel = PersonalInformationViewModel(dispatchers, UserRepository(CloudClient.api))
        // Waiting for the email makes sure the profile has loaded before updateAvatar runs.
        awaitMain { viewModel.state.value!!.email == "ann@example.org" }
        viewModel.updateAvatar(picture.path)
        awaitMain { backend.user("ann@example.org").avatar != null }
        assertArrayEquals(picture.readBytes(), backend.user("ann@example.org").avatar)
    }

    @Test
    fun withoutPlayBillingNoProductIsOfferedAndNothingIsBought() {
        val viewModel = GetPremiumViewModel(dispatchers, UserRepository(CloudClient.api))
        viewModel.onCreate()
        // A non-null subscriptions value marks the end of loading here. With billing never ready,
        // both lists are expected to be empty and no product is marked as loaded.
        awaitMain { viewModel.subscriptionsLiveData.value != null }
        assertEquals(emptyList<Any>(), viewModel.productsLiveData.value)
        assertEquals(emptyList<Any>(), viewModel.subscriptionsLiveData.value)
        assertFalse(BillingManager.isReady)
        assertFalse(BillingState.productsLoaded)

        // A purchase reported to the app (the test's own call) still needs the backend's check,
        // which refuses it: no success dialog follows.
        val posts = mutableListOf<String>()
        // Unconfined coroutines run at once up to their first suspension, so both subscriptions
        // are in place before the purchase is reported and no post is missed.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { FlowEventBus.subscribe<Boolean>("SHOW_LOADING_DashboardActivity") { posts += "loading $it" } }
        scope.launch { FlowEventBus.subscribe<String>("MEMBERSHIP_DIALOG_3") { posts += "success dialog" } }
        viewModel.setSuccessEvent("MEMBERSHIP_DIALOG_3")
        val purchase = Purchase("""{"productId":"ai.albeto.iap.subscribe","purchaseToken":"t1"}""", "")
        // The listener gets a default-built result, whose response code is 0, the value of OK,
        // together with one purchase that carries a product id and a token.
        BillingManager.purchasesUpdatedListener!!.onPurchasesChange(BillingResult.newBuilder().build(), listOf(purchase))
        // Two posts are awaited: the loading indicator shown and then hidden. The success dialog
        // must never post, so the list holds only those two.
        awaitMain { posts.size >= 2 }
        assertEquals(listOf("loading true", "loading false"), posts)
        scope.cancel()
    }

    @Test
    fun anActivationCodeIsRefused() {
        val toasts = mutableListOf<String>()
        // The toast collector is started before bonusCode runs, so the refusal toast is caught;
        // only the first toast is checked.
        val collector = CoroutineScope(Dispatchers.Unconfined).launch {
            FlowEventBus.subscribe<String>("SHOW_TOAST_DashboardActivity") { toasts += it }
        }
        GetPremiumViewModel(dispatchers, UserRepository(CloudClient.api)).bonusCode("ALBETO-2026")
        awaitMain { toasts.isNotEmpty() }
        assertEquals("This code was not found", toasts[0])
        collector.cancel()
    }
}

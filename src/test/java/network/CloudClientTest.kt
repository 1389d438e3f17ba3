/*
 * Checks how the backend client classifies replies. Each test registers a user on a fresh backend,
 * logs in and stores the access token, then calls UserRepository and inspects the result type and
 * its success flags. A status of zero or above counts as success. A reply with no status becomes a
 * failed response that keeps its message. A rejected token gives an error response and a
 * token_invalid event on the bus.
 */
package network

import ai.albeto.android.albeto.anew.api.ApiErrorResponse
import ai.albeto.android.albeto.anew.api.ApiFailedResponse
import ai.albeto.android.albeto.anew.api.ApiResponse
import ai.albeto.android.albeto.anew.api.bean.AuthBean
import ai.albeto.android.albeto.anew.api.bean.UserBean
import ai.albeto.android.albeto.anew.api.exception.TokenInvalidException
import ai.albeto.android.albeto.anew.api.repository.AuthRepository
import ai.albeto.android.albeto.anew.api.repository.UserRepository
import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.os.Looper
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn

/** The backend client's rules, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CloudClientTest {
    private val backend = BackendStandIn()
    private val users = UserRepository(CloudClient.api)

    @Before
    fun setUp() {
        PreferencesUtil.getInstance().putString(CloudClient.SERVER_KEY, backend.url())
        backend.addUser("ann@example.org", "pw1")
        val login = runBlocking { AuthRepository(CloudClient.api).login("ann@example.org", "pw1") }
        // Later calls send this saved token; aRejectedTokenPostsTokenInvalid overwrites it to get
        // a rejection.
        PreferencesUtil.getInstance().putString("accessToken_key", (login as AuthBean.AccessTokenRsq).access_token)
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun statusAtOrAboveZeroIsSuccessBelowIsAnAnsweredFailure() {
        val user = runBlocking { users.getUser() }
        assertTrue(user.isSuccess())
        assertEquals("ann@example.org", (user as UserBean.GetUserRsp).data_user.email)
        // The purchase check stays in force: an answer, but no success, and no membership.
        val paid = runBlocking { users.confirmTransaction("pro_month", "android", "purchase-token") }
        // isRspSuccess only says the server answered; isSuccess also needs a success status.
        assertTrue(paid.isRspSuccess())
        assertFalse(paid.isSuccess())
        assertEquals("free", (paid as UserBean.GetUserRsp).data_state.membership_type)
        assertFalse(runBlocking { users.bonusCode("FREEPRO") }.isSuccess())
    }

    @Test
    fun aReplyWithoutStatusFailsKeepingItsMessage() {
        // executeHttp is given a reply built in place, so only its status handling is tested.
        val reply = runBlocking { users.executeHttp { ApiResponse(msg = "no status here") } }
        assertEquals(ApiFailedResponse(null, "no status here"), reply)
    }

    @Test
    fun aRejectedTokenPostsTokenInvalid() {
        var posted: Boolean? = null
        // observeForever needs no lifecycle owner; posted stays null unless the bus posts.
        LiveEventBus.get<Boolean>("token_invalid").observeForever { posted = it }
        PreferencesUtil.getInstance().putString("accessToken_key", "expired")
        val reply = runBlocking { users.getUser() }
        // The bus delivers on the main looper, so the looper is idled before posted is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((reply as ApiErrorResponse).throwable is TokenInvalidException)
        assertEquals(true, posted)
    }
}

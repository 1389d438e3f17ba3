package ai.albeto.android.albeto.anew.api.exception

import java.io.IOException

/**
 * An IOException subclass for a token failure, with a default re-login message.
 */
class TokenInvalidException(msg: String = "token失效，请重新登录") : IOException(msg)

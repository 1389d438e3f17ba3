package hash

import java.security.MessageDigest

/** The MD5 of the text's UTF-8 bytes, as 32 lowercase hex digits. */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

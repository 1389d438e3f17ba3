/*
 * Parses a comma-separated string of numbers, shifts and scales each one, and appends it to the
 * caller's list; entries that fail to parse are logged and skipped.
 */
package ai.albeto.android.albeto.util

import logging.AppLog

class DecibelUtilsGetAllLambda(private val dbList: MutableList<Double>) : (String) -> Unit {
    override fun invoke(str: String) {
        val split = str.split(",")
        for (value in split) {
            try {
                // Example: -197.0 gives (3.0)*2 = 6.0, while -198.0 gives 4.0 and is raised to
                // 5.0.
                var db = (value.toDouble() + 200) * 2
                // Values below the floor are clamped to 5
                if (db < 5.0) {
                    db = 5.0
                }
                dbList.add(db)
            } catch (e: Exception) {
                AppLog.e("DecibelUtils", e)
            }
        }
    }
}

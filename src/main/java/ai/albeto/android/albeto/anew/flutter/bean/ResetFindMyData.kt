/*
 * Wraps one read-only integer result that each caller has to supply.
 */
package ai.albeto.android.albeto.anew.flutter.bean

data class ResetFindMyData(
    val result: Int
)

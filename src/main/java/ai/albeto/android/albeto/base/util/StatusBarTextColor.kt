/*
 * A two-value choice, LIGHT or DARK, carrying no data or behaviour.
 */
package ai.albeto.android.albeto.base.util

enum class StatusBarTextColor {
    LIGHT,
    DARK
}

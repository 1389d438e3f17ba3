/*
 * A shared callback that does nothing, for slots that require an action.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

val NoOpAction: () -> Unit = { }

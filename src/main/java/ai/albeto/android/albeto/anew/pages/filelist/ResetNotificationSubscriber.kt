/*
 * Links "RESET_NOTIFICATION" bus events to a ResetNotificationHandler bound to the given fragment.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun subscribeResetNotification(fragment: FileFragment) {
    FlowEventBus.subscribe("RESET_NOTIFICATION", ResetNotificationHandler(fragment))
}

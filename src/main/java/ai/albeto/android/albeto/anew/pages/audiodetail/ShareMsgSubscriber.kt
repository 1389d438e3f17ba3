/*
 * Sends "ShareMsg" bus events to a ShareMsgHandler, and must be called from a coroutine.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun AudioDetailFragment.subscribeShareMsg() {
    FlowEventBus.subscribe<String>(
        "ShareMsg",
        ShareMsgHandler(this)
    )
}

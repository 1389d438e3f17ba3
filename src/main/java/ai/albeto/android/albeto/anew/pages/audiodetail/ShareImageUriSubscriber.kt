/*
 * Must be called from a coroutine, and sends "ShareImageUri" bus events to a ShareImageUriHandler
 * bound to this fragment.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun AudioDetailFragment.subscribeShareImageUri() {
    FlowEventBus.subscribe<Pair<String, String>>(
        "ShareImageUri",
        ShareImageUriHandler(this)
    )
}

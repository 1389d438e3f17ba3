/*
 * Sends "ShareSimpleFile" bus events, each a pair of strings, to a ShareSimpleFileHandler, and
 * needs a coroutine.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun AudioDetailFragment.subscribeShareSimpleFile() {
    FlowEventBus.subscribe<Pair<String, String>>(
        "ShareSimpleFile",
        ShareSimpleFileHandler(this)
    )
}

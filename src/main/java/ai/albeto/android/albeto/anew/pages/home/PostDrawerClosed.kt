/*
 * Posts an OnDrawerClosed event with empty data on the event bus.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun HomeFragment.postDrawerClosed(){
    FlowEventBus.post("OnDrawerClosed", "")
}

/*
 * Posts an OnDrawerOpened event with empty data on the event bus.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun HomeFragment.postDrawerOpened(){
    FlowEventBus.post("OnDrawerOpened", "")
}

/*
 * Suspends to subscribe this fragment to open-drawer events via HomeFragmentDrawerOpenHandler.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun HomeFragment.homeFragmentDrawerOpenCollector() {
    FlowEventBus.subscribe("ActionOpenDrawerLayout", HomeFragmentDrawerOpenHandler(this))
}

/*
 * Suspends to subscribe this fragment to close-drawer events via HomeFragmentDrawerCloseHandler.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun HomeFragment.homeFragmentDrawerCloseCollector() {
    FlowEventBus.subscribe("ActionCloseDrawerLayout", HomeFragmentDrawerCloseHandler(this))
}

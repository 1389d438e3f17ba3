/*
 * Subscribes the home fragment to app update events and passes each posted string to
 * onAppVersionUpdate.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun HomeFragment.observeAppVersionUpdate(){
    FlowEventBus.subscribe<String>("SHOW_APP_VERSION_UPDATE_DIALOG"){
        onAppVersionUpdate(it)
    }
}

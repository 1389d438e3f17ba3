/*
 * Subscribes to tag deletion failure events and passes each posted file id to onDeleteTagFail.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun HomeFragment.observeDeleteTagFail(){
    FlowEventBus.subscribe<String>("DELETE_TAG_FAIL"){ fileId->
        onDeleteTagFail(fileId)
    }

}

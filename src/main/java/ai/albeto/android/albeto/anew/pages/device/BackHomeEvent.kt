/*
 * Posts a BACK_HOME event with an empty payload on FlowEventBus.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun backHomeEvent(){
    FlowEventBus.post("BACK_HOME", "")
}

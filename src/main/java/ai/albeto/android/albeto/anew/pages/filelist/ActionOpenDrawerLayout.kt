/*
 * Posts an ActionOpenDrawerLayout event on FlowEventBus for whatever subscribes to it.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.base.util.FlowEventBus

/**
 * 打开侧滑菜单
 * */
suspend fun actionOpenDrawerLayout(){
    FlowEventBus.post("ActionOpenDrawerLayout", "")
}

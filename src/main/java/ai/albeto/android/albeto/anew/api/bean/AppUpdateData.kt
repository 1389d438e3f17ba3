/*
 * Holds local and cloud version strings plus flags for red dots, update need and forced update.
 */
package ai.albeto.android.albeto.anew.api.bean

data class AppUpdateData(
    var localVersion:String,
    var cloudVersion:String,
    var showHomeRedDot:Boolean,//是否在首页显示红点
    var showIconRedDot:Boolean,//图标显示红点
    var needUpdate:Boolean,//是否需要更新
    var isForce:Boolean,//是否强制更新
    var description:String,//更新说明
)

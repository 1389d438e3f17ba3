package ai.albeto.android.albeto.anew.pages.flutter

import android.content.Context
import android.os.Bundle
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import navigation.MainChannelHandler

/**
 * Flutter 版本的文件详情页面
 *
 * 继承自 FlutterFragment，复用 Flutter 引擎相关的基础逻辑。
 */
class FlutterFileDetailFragment: FlutterFragment() {

    /** Flutter 引擎 ID */
    override fun getCachedEngineId(): String = "albeto_flutter_engine_id"

    override fun shouldDestroyEngineWithHost(): Boolean = false

    override fun shouldAttachEngineToActivity(): Boolean = false

    override fun onAttach(context: Context) {
        // Any arguments already set on this fragment are replaced by this Bundle, not merged with
        // it.
        val args = Bundle()
        args.putBoolean("should_automatically_handle_on_back_pressed", true)
        arguments = args

        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mainMethodChannel is lateinit, so this read throws UninitializedPropertyAccessException
        // unless configureFlutterEngine() has already assigned it.
        mainMethodChannel.invokeMethod("navigate", "/file/detail", null)
        mainMethodChannel.setMethodCallHandler(MainChannelHandler)
    }

    /** 配置 Flutter 引擎时创建主 MethodChannel */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        mainMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "albeto.flutter/main")
    }

    /** Flutter 主 MethodChannel 实例 */
    lateinit var mainMethodChannel: MethodChannel
}

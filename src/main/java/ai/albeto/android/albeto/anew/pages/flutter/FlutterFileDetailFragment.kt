package ai.albeto.android.albeto.anew.pages.flutter

import android.content.Context
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import kg.h_2
import zf.g_2

/**
 * Flutter 版本的文件详情页面
 *
 * 继承自 g_2，复用 Flutter 引擎相关的基础逻辑。
 */
class FlutterFileDetailFragment: g_2() {

    /** Flutter 引擎 ID */
    override fun d(): String = "albeto_flutter_engine_id"

    override fun e(): Boolean = false

    override fun b(): Boolean = false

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
        // unless a() has already assigned it.
        mainMethodChannel.a("navigate", "/file/detail", null)
    }

    /** 配置 Flutter 引擎时创建主 MethodChannel */
    override fun a(flutterEngine: FlutterEngine) {
        super.a(flutterEngine)
        mainMethodChannel = h_2(flutterEngine.c.r, "albeto.flutter/main")
    }

    /** Flutter 主 MethodChannel 实例 */
    lateinit var mainMethodChannel: h_2
}

/*
 * Application entry point that wires the app together when the process starts. It publishes itself
 * as a singleton, selects the Global flavor, installs logging, warms a cached Flutter engine with
 * its method channels, and starts Zendesk and the startup tasks before registering activity
 * lifecycle callbacks. The companion object holds mutable state shared across the app: the
 * instance, the current activity, a foreground flag and Zendesk readiness. The callbacks track the
 * current activity and run the signing-certificate check on every created activity. They also tie
 * USB storage and BLE active state to FlutterFragmentActivity instances and push follow-up work
 * one second later on GlobalScope.
 */
package ai.albeto.android.albeto

import ai.albeto.android.albeto.anew.flutter.FlutterBleFeatureProvider
import ai.albeto.android.albeto.anew.pages.profile.second.information.SignOutObserver
import com.jeremyliao.liveeventbus.LiveEventBus
import ai.albeto.android.albeto.anew.flutter.FlutterBridge
import ai.albeto.android.albeto.anew.flutter.FlutterFeatureFlagManager
import ai.albeto.android.albeto.anew.flutter.audio.FlutterPlayAudioManager
import ai.albeto.android.albeto.anew.flutter.data.FlutterDataManager
import ai.albeto.android.albeto.anew.flutter.data.FlutterDatabaseManager
import ai.albeto.android.albeto.anew.flutter.data.UsbStorageManager
import ai.albeto.android.albeto.anew.flutter.data.ZendeskPlugin
import ai.albeto.android.albeto.anew.flutter.device.FlutterDeviceManager
import ai.albeto.android.albeto.base.util.Flavor
import ai.albeto.android.albeto.soundplus.LibSoundPlus
import features.FeatureRegistry
import flavor.FlavorHolder
import startup.StartupTasks

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Process

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import logging.AppLog

import zendesk.android.Zendesk
import zendesk.messaging.android.DefaultMessagingFactory

class NiceBuildApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        // This must come first, because the lateinit instance is read by AppBootstrap (log path,
        // signature lookup) and throws if it is accessed while unset.
        instance = this
        FlavorHolder.setFlavor(Flavor.Global)
        AppBootstrap.setupLogger()

        // 初始化 Flutter 引擎并提前预热
        initFlutter()
        initZendesk()
        StartupTasks.run()
        registerLifecycleCallbacks()
        // The observer is attached with observeForever and never removed, so it lives for the
        // whole process.
        LiveEventBus.get<Boolean>("sign_out").observeForever(SignOutObserver)
        AppBootstrap.enableStorageOptimization()
        AppBootstrap.setLogFilePath()
        LibSoundPlus.initialize()
    }

    companion object {
        // onActivityPaused 时为 true，onActivityResumed 时为 false
        var isForeground: Boolean = false
        lateinit var instance: NiceBuildApplication
        /**
         * computeSignatureHash looks the package up by this name. If it does not match the
         * installed package, the lookup throws and the hash is computed from an empty builder.
         */
        var appPackage = "ai.albeto.android.albeto"

        // 记录当前页面
        var currentActivity: Activity? = null
        // 是否已初始化 Zendesk
        var zendeskReady = false
    }

    /**
     * The engine is cached under "albeto_flutter_engine_id", so anything that looks it up must use
     * the same id.
     */
    private fun initFlutter() {
        // 创建并缓存FlutterEngine
        val flutterEngine = FlutterEngine(this)

        // 启动默认入口Dart代码
        flutterEngine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint.createDefault()
        )

        // 将FlutterEngine存入缓存
        FlutterEngineCache.getInstance().put("albeto_flutter_engine_id", flutterEngine)
        // 配置 MethodChannel
        FlutterPlayAudioManager.configMethodChannel(flutterEngine)
        // The channels are registered after the engine has started its Dart entrypoint and been
        // cached, so Dart code and cache lookups share this one engine.
        FlutterDeviceManager.configMethodChannel(flutterEngine)
        FlutterDatabaseManager.configMethodChannel(flutterEngine)
        FlutterDataManager.configMethodChannel(flutterEngine)
        ZendeskPlugin.configMethodChannel(flutterEngine)

        // 1. 初始化 Bridge
        FlutterBridge.initAll(flutterEngine, listOf(FlutterFeatureFlagManager.instance))

        // 2. 注册 BLE Feature Provider
        FeatureRegistry.register(FlutterBleFeatureProvider(FlutterFeatureFlagManager.instance))

    }

    private fun initZendesk() {
        // Initialisation completes asynchronously, so zendeskReady reflects the outcome only after
        // one of the two callbacks has run.
        Zendesk.initialize(
            this,
            "eyJzZXR0aW5nc191cmwiOiJodHRwczovL25pY2VidWlsZGxsYy56ZW5kZXNrLmNvbS9tb2JpbGVfc2RrX2FwaS9zZXR0aW5ncy8wMUg1SE1WNUdDU1dRVzBBUThDMURQUTJOOS5qc29uIn0=",
            {
                zendeskReady = true
            },
            {
                zendeskReady = false
            },
            DefaultMessagingFactory()
        )
    }

    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivity = activity
                AppLog.info("onActivityCreated activity $activity")

                // Every created activity is checked against a fixed hash. On a mismatch the
                // process kills itself before any USB setup or later callback work.
                if (AppBootstrap.computeSignatureHash() != -1487779168) {
                    Process.killProcess(Process.myPid())
                    return
                }

                // 注册 UsbManager
                if (activity is FlutterFragmentActivity) {
                    // init runs before register so the manager has a context. Each selected
                    // directory URI is then forwarded to FlutterDataManager.
                    UsbStorageManager.init(applicationContext)
                    UsbStorageManager.register { uri ->
                        FlutterDataManager.handleDirectorySelected(uri)
                    }

                    // 触发 sdcard 扫描
                    if(FlutterDataManager.absolutePaths.isNotEmpty()){
                        // 偿试使用GlobalScope启动协程
                        @OptIn(DelicateCoroutinesApi::class)
                        GlobalScope.launch {
                            // The coroutine has no dispatcher argument, so it runs on
                            // Dispatchers.Default and triggers the import scan one second after
                            // creation.
                            delay(1000L)
                            AppLog.info("absolutePaths:[${FlutterDataManager.absolutePaths}]")
                            // 触发 sdcard 扫描
                            FlutterDataManager.sendImportFiles()
                        }
                    }

                }

            }

            override fun onActivityStarted(activity: Activity) {
                currentActivity = activity
                AppLog.info("onActivityStarted activity $activity")
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
                isForeground = false
                AppLog.info("onActivityResumed activity $activity")
                // 判断是否可用
                if(!FlutterDeviceManager.isAvilable()){
                    // Returning here also skips the permission check below, so neither BLE
                    // activation nor checkPermission runs while the device manager is unavailable.
                    return
                }
                if (activity is FlutterFragmentActivity) {
                    // 告诉 native BleSleepWorker
                    FlutterDeviceManager.getBleAgent().setActive(true,{ active ->
                        AppLog.debug("BleSleepWorker setActive true :[$active]")
                    }, { result ->
                        AppLog.debug("BleSleepWorker setActive result:[${result?.isSuccess}]")
                    })
                    // 执行一次权限检查
                    @OptIn(DelicateCoroutinesApi::class)
                    GlobalScope.launch(Dispatchers.IO) {
                        // The wait happens on IO, and checkPermission is then switched to the Main
                        // thread one second after resume.
                        delay(1000)
                        withContext(Dispatchers.Main) {
                            FlutterDeviceManager.checkPermission()
                        }
                    }

                }
            }

            override fun onActivityPaused(activity: Activity) {
                isForeground = true
                AppLog.info("onActivityPaused activity $activity")

                // 告诉 native BleSleepWorker
                if (activity is FlutterFragmentActivity) {
                    // 告诉 native BleSleepWorker
                    FlutterDeviceManager.getBleAgent().setActive(false,{ active ->
                        AppLog.debug("BleSleepWorker setActive false :[$active]")
                    }, { result ->
                        AppLog.debug("BleSleepWorker setActive result:[${result?.isSuccess}]")
                    })
                }

            }

            override fun onActivityStopped(activity: Activity) {

                AppLog.info("onActivityStopped activity $activity")
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                AppLog.info("onActivitySaveInstanceState activity $activity")
            }

            override fun onActivityDestroyed(activity: Activity) {
                AppLog.info("onActivityDestroyed activity $activity")
                if (activity is FlutterFragmentActivity) {
                    // This pairs with the register call made for the same activity type in
                    // onActivityCreated.
                    UsbStorageManager.unregister()
                }
                // 当页面被销毁时，如果是之前持有的那个，就清空
                if (currentActivity == activity) {
                    // The equality check stops a late destroy from clearing a newer activity. For
                    // example, if B resumes and then A is destroyed, currentActivity stays B.
                    currentActivity = null
                }

            }
        })
    }
}

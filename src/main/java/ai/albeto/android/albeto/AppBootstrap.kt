/*
 * Holds startup helpers that the application class calls during launch. It sends AppLog output to
 * LogWriter and sets a storage flag only if none is stored yet. It points PenLog at a file in the
 * app files directory and hashes the installed package's signing certificates so the caller can
 * compare the result.
 */
package ai.albeto.android.albeto

import ai.albeto.android.albeto.common.util.MmkvStore
import logwriter.LogWriter
import app.ble2.PenLog

import android.content.pm.PackageManager
import android.util.Log

import io.flutter.util.PathUtils

import logging.AppLog

/**
 * 初始化
 */
object AppBootstrap {
    /**
     * 开启磁盘存储优化
     */
    fun enableStorageOptimization() {
        // The IfAbsent put leaves any value already stored under this key, so later launches never
        // overwrite it.
        MmkvStore.instance.putBooleanIfAbsent("OPTIMIZE_ALBETO_APP_STORAGE", true)
    }
    fun setupLogger() {
        AppLog.setPrinter(AppLogTree())
    }
    /**
     * 计算签名
     */
    fun computeSignatureHash(): Int {
        val builder = StringBuilder()
        try {
            val package_info = NiceBuildApplication.instance.packageManager.getPackageInfo(
                NiceBuildApplication.appPackage,
                PackageManager.GET_SIGNATURES
            )
            PenLog.writeToFile("App First Install Time:  [" + package_info.firstInstallTime + "]")


            val signatures = package_info.signatures
            // The certificates' char strings are joined in array order, so the resulting hash
            // depends on both their content and their order.
            if (signatures != null) for (signature in signatures) {
                builder.append(signature.toCharsString())
            }
        } catch (ignored: Exception) {
        }

        // If the package lookup throws, the exception is dropped and the hash of whatever was
        // appended so far is returned.
        return builder.toString().hashCode()
    }



    class AppLogTree : AppLog.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Priority 1 is routed like VERBOSE, while ERROR and ASSERT reach no LogWriter call.
            when (priority) {
                1, Log.VERBOSE -> LogWriter.verbose(message)
                Log.DEBUG -> LogWriter.debug(message)
                Log.INFO -> LogWriter.info(message)
                Log.WARN -> LogWriter.warn(message)
                Log.ERROR -> {

                }
                Log.ASSERT ->{

                }
            }
        }
    }

    /**
     * This is computed when the object is first initialised and reads
     * NiceBuildApplication.instance, so AppBootstrap must not be touched before onCreate assigns
     * it.
     */
    val logFilePath =  PathUtils.getFilesDir(NiceBuildApplication.instance) + "/albeto.log"
    fun setLogFilePath() {
        PenLog.logFilePath = logFilePath
    }
}

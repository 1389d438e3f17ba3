/*
 * Writes the bundled guide recordings only once: a stored preferences flag makes later calls
 * return early, and the flag is set only after all four generateGuideEntity calls return.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.common.util.PreferencesUtil
import logging.AppLog

//检查是否需要写入用户引导音频
suspend fun FileViewModel.Companion.checkNeedWriteGuideAudio() {
        //检查是否写入
        if (PreferencesUtil.getInstance().getBoolean("HAS_WRITE_USER_GUIDE_AUDIO")) {
            // The guides were already written, so nothing is generated again.
            return
        }
        AppLog.log("开始写入引导音频")
        //准备写入
        generateGuideEntity(1696125660L, "guide/howsummary.mp3",
                "guide/howsummary.md", "guide/howsummary.txt",80000,
                "How to Summarize with ALBETO")
        generateGuideEntity(1696125720L, "guide/howtrans.mp3",
                "guide/howtrans.md", "guide/howtrans.txt", 66000,
                "How to Transcribe with ALBETO")
        generateGuideEntity(1168306860L, "guide/iphone.mp3",
                "guide/iphone.md", "guide/iphone.txt", 4750000,
                "A Historic Flashback: Reminiscing the Revolutionary iPhone Launch")
        generateGuideEntity(1696125780L, "guide/warming.mp3",
                "guide/warming.md", "guide/warming.txt", 113000,
                "\uD83D\uDC4F A Warm Greeting to PLAUD Backers!")
        AppLog.log("写入完成")
        // This is set last so that if a call above throws, the flag stays false and the next call
        // writes the guides again.
        PreferencesUtil.getInstance().putBoolean("HAS_WRITE_USER_GUIDE_AUDIO", true)
}

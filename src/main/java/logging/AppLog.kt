/*
 * Every logging call goes into one private println, whether it uses the short d/i/w/e names, their
 * long aliases or a Tagged handle. That println writes to logcat and then hands the same line to
 * each registered Tree in the order the trees were added.
 */
package logging

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's one logger. Every line goes to logcat and to each tree set with setPrinter;
 * AppBootstrap sets the tree that writes the log file.
 */
object AppLog {
    abstract class Tree {
        abstract fun log(priority: Int, tag: String?, message: String, t: Throwable?)
    }

    /** Lines of one tag, as returned by tag(). */
    class Tagged internal constructor(private val tag: String) {
        fun debug(message: String) = println(Log.DEBUG, tag, message, null)
        fun info(message: String) = println(Log.INFO, tag, message, null)
        fun warn(message: String) = println(Log.WARN, tag, message, null)
        fun error(message: String, t: Throwable? = null) = println(Log.ERROR, tag, message, t)
    }

    private const val TAG = "AppLog"
    /**
     * A copy-on-write list lets setPrinter add a tree on one thread while another thread's println
     * is iterating, without that loop failing.
     */
    private val trees = CopyOnWriteArrayList<Tree>()

    /**
     * Trees are never removed, and adding the same tree twice makes it receive every line twice.
     */
    fun setPrinter(tree: Tree) {
        trees.add(tree)
    }

    fun tag(tag: String) = Tagged(tag)

    fun d(message: String) = println(Log.DEBUG, TAG, message, null)
    fun i(message: String) = println(Log.INFO, TAG, message, null)
    fun w(message: String) = println(Log.WARN, TAG, message, null)
    fun e(message: String, t: Throwable? = null) = println(Log.ERROR, TAG, message, t)
    fun log(message: String) = println(Log.INFO, TAG, message, null)
    fun debug(message: String) = d(message)
    fun info(message: String) = i(message)
    fun warn(message: String) = w(message)
    fun error(message: String, t: Throwable? = null) = e(message, t)
    /**
     * When no message is given, the throwable's toString becomes the logged text.
     */
    fun error(t: Throwable, message: String = t.toString()) = e(message, t)

    private fun println(priority: Int, tag: String, message: String, t: Throwable?) {
        // Only logcat gets the stack trace folded into the text; trees receive the bare message
        // and the Throwable separately.
        Log.println(priority, tag, if (t == null) message else message + "\n" + Log.getStackTraceString(t))
        for (tree in trees) tree.log(priority, tag, message, t)
    }
}

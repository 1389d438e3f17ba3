/*
 * Gives out the Context captured by AppContentProvider and throws if it is still null; getContext
 * caches the first value it gets.
 */
package ai.albeto.android.albeto.common.util

import android.content.Context

object AppContextHolder {

	private val contextLazy = lazy {
		requireAppContext()
	}

	@JvmStatic
	fun getAppContext(): Context = getContext()

	@JvmStatic
	fun requireAppContext(): Context {
		return AppContentProvider.appContext!!
	}

	fun getContext(): Context = contextLazy.value
}

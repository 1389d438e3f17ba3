/*
 * A content provider that serves no data and exists only to capture the application Context when
 * the system creates it, exposing that Context through appContext. Every query and write method
 * returns null or 0.
 */
package ai.albeto.android.albeto.common.util

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

class AppContentProvider : ContentProvider() {

	override fun onCreate(): Boolean {
		// appContext stays null until the system calls this onCreate.
		appContext = getContext()
		return true
	}

	override fun query(
		uri: Uri,
		projection: Array<String?>?,
		selection: String?,
		selectionArgs: Array<String?>?,
		sortOrder: String?
	): Cursor? {
		return null
	}

	override fun getType(uri: Uri): String? = null

	override fun insert(uri: Uri, values: ContentValues?): Uri? {
		return null
	}

	override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
		return 0
	}

	override fun update(
		uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String?>?,
	): Int {
		return 0
	}

	companion object {
		@SuppressLint("StaticFieldLeak")
		var appContext: Context? = null
			/**
			 * The private setter makes onCreate the only writer.
			 */
			private set
	}
}

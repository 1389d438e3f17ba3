/*
 * Success carries data, while Error carries an exception; because T is covariant, Error, typed as
 * Nothing, fits any StorageResult.
 */
package ai.albeto.android.albeto.anew.flutter.data

sealed class StorageResult<out T> { data class Success<T>(val data: T) : StorageResult<T>(); data class Error(val exception: Exception) : StorageResult<Nothing>() }

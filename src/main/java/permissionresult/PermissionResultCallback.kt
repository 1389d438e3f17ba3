package permissionresult

/** The answer to a permission request: whether all were granted, and which were and weren't. */
interface PermissionResultCallback {
    fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>)
}

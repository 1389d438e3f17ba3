package ai.albeto.android.albeto.anew.database.recordfile

/** Where a record stands on its way out: listed, in the trash, or deleted. */
enum class DeleteState(val value: Int) {
    NONE(0),
    IN_TRASH(1),
    GONE(2),
}

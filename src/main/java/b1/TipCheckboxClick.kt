package b1

/**
 * A click in a tip with a "don't show again" box, by [index]: 0 the close button closes the tip;
 * 1, 2 and 3 (the box's row, the box, its label) tick or untick the box and hand its new state to
 * [onCheckedChange].
 */
internal fun onTipCheckboxClick(
    index: Int,
    close: () -> Unit,
    toggle: () -> Unit,
    isChecked: () -> Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
) {
    if (index == 0) {
        close()
        return
    }
    toggle()
    onCheckedChange?.invoke(isChecked())
}

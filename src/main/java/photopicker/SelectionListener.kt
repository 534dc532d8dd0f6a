package photopicker

/** Told whenever the picked files change. */
interface SelectionListener {
    fun onSelectionChanged()
}

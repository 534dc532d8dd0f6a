/*
 * Holds an integer code paired with a title string, both read-only after construction.
 */
package app.model

/**
 * Not a data class, so two instances with equal values still compare unequal.
 */
class LabeledCode(val code: Int, val title: String)

package com.synevik.library.core.options

import ui.form.FormField

/**
 * Pre-chat form fields set by the host app; the Builder makes an empty form.
 */
data class HCDorveNoForm(val data: List<FormField>) {
    class Builder {
        fun build() = HCDorveNoForm(emptyList())
    }
}

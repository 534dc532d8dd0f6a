package com.synevik.library.repository.models.mappers.dorveno

import com.synevik.library.R
import com.synevik.library.repository.models.remote.application.dorveno.NDorveNoSettingItem
import ui.form.FormField

internal class DorveNoDataMapper {

    /**
     * The "department" attribute becomes the department picker. Any other attribute becomes an
     * input keyed by the attribute, with the phrase key as its hint.
     */
    fun map(item: NDorveNoSettingItem): FormField =
        if (item.attribute == FormField.FieldHint.DEPARTMENT.value) {
            FormField(FormField.FieldHint.DEPARTMENT, R.string.hc_department_picker_hint).apply {
                key = item.attribute
                required = item.required
            }
        } else {
            FormField(item.phraseKey, item.attribute, item.required, 1, null).apply {
                autofillHint = FormField.FieldHint.fromValue(item.attribute)
            }
        }
}

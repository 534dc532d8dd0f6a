/*
 * Turns setting items into form fields, dropping any item whose visible flag is false before
 * mapping.
 */
package com.synevik.library.repository.models.mappers.dorveno

import com.synevik.library.repository.models.remote.application.dorveno.NDorveNoSettingItem
import ui.form.FormField

class DorveNoDataListMapper {

    suspend fun map(dorveNoFields: List<NDorveNoSettingItem>): List<FormField> {
        // One mapper instance serves every item.
        val mapper = DorveNoDataMapper()

        return dorveNoFields
            .filter { it.visible }
            .map { mapper.map(it) }
    }
}

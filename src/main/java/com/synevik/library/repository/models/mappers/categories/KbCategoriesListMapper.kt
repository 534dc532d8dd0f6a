/*
 * Maps remote categories to Category models in input order, reusing one KbCategoryMapper for all
 * items; an empty list gives an empty list.
 */
package com.synevik.library.repository.models.mappers.categories

import app.kb.models.Category
import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategory

internal class KbCategoriesListMapper {

    suspend fun mapCategories(list: List<NKbCategory>): List<Category> {
        val mapper = KbCategoryMapper()
        return list.map { mapper.mapCategory(it) }
    }

}

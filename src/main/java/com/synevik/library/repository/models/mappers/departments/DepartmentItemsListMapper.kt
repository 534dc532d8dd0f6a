/*
 * Converts a list of remote departments into LabeledCode items in the same order, through one
 * DepartmentItemMapper per call.
 */
package com.synevik.library.repository.models.mappers.departments

import com.synevik.library.repository.models.remote.departments.NDepartment
import app.model.LabeledCode

class DepartmentItemsListMapper {

  suspend fun map(list: List<NDepartment>): List<LabeledCode> {
    val mapper = DepartmentItemMapper()
    return list
        .map { item -> mapper.map(item) }
  }
}

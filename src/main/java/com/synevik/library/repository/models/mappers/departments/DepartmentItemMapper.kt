/*
 * Converts a remote department into a LabeledCode, using its id as code and its name as title.
 */
package com.synevik.library.repository.models.mappers.departments

import com.synevik.library.repository.models.remote.departments.NDepartment
import app.model.LabeledCode

class DepartmentItemMapper {
  suspend fun map(department: NDepartment): LabeledCode {
    return LabeledCode(
        code = department.id,
        title = department.name
    )
  }
}

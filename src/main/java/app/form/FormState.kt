/*
 * Tracks which form fields still need input from the current user and the state of the department
 * picker. setFields replaces both field lists, takes the picker flags from the first
 * DEPARTMENT_PICKER field and clears any error, so it must run before the derived properties are
 * read; setErrorMessage later switches isDepartmentReady off or on.
 */
package app.form

import com.synevik.library.core.models.user.HCUser
import ui.form.FormField

internal class FormState {

    private val fields: MutableList<FormField> = mutableListOf()
    private val visibleFields: MutableList<FormField> = mutableListOf()

    var isDepartmentPickerPresent: Boolean = false
        private set

    var isDepartmentRequired: Boolean = false
        private set

    private var errorMessage: String? = null

    val requiresAttention: Boolean
        get() {
            // This is true when a visible field other than the picker or GDPR box remains, or when
            // the department step is ready; for example, no visible inputs but a required picker
            // with no error still gives true.
            return visibleFields.any {
                it.type != FormField.FieldType.DEPARTMENT_PICKER &&
                        it.type != FormField.FieldType.GDPR_CHECKBOX
            } || isDepartmentReady
        }

    val isDepartmentReady: Boolean
        get() = isDepartmentPickerPresent && isDepartmentRequired && errorMessage == null

    fun getVisibleFields(): List<FormField> {
        return visibleFields
    }

    fun setErrorMessage(message: String?) {
        errorMessage = message
    }

    fun setFields(fields: List<FormField>, user: HCUser?) {
        this.fields.clear()
        this.fields.addAll(fields)

        this.visibleFields.clear()
        this.visibleFields.addAll(filterVisibleFields(fields, user))

        val departmentPickerField = fields.find { it.type == FormField.FieldType.DEPARTMENT_PICKER }
        isDepartmentPickerPresent = departmentPickerField != null
        isDepartmentRequired = departmentPickerField?.isRequired ?: false

        // Clearing here means a new field set never inherits the previous error.
        errorMessage = null
    }

    // Keeps only required input-like fields the user has no value for yet
    fun filterVisibleFields(fields: List<FormField>, user: HCUser?): List<FormField> {
        val inputLikeFields = fields.filter { it.type.isInputLike }

        // Without a user or an attributes map nothing can be prefilled, so every input-like field
        // is kept, whether or not it is required.
        user ?: return inputLikeFields
        val userInfo = user.attributesMap ?: return inputLikeFields
        val userCustomData = user.customData

        // With Map plus, a custom-data entry replaces an attribute stored under the same key.
        val userData = if (userCustomData != null) userInfo + userCustomData else userInfo

        return inputLikeFields.filter { field ->
            val userFieldValue = userData[field.key]?.toString()
            userFieldValue.isNullOrBlank() && field.isRequired
        }
    }
}

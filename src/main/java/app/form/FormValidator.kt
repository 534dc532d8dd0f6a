/*
 * Validates collected form values and reports the first problem, or success, to a
 * ValidationListener. Callers supply fields, entered values, GDPR acceptance and a department key,
 * then call validate. It checks INPUT fields in list order, then the required GDPR checkbox, then
 * a required department picker, and stops at the first failure. With no listener set, validate
 * still runs its checks but reports nothing.
 */
package app.form

import ui.form.FormField

internal class FormValidator {

    private var listener: ValidationListener? = null

    private var fields: List<FormField> = emptyList()
    private val fieldValues: MutableMap<String, String?> = HashMap()
    private var gdprAccepted: Boolean = false
    private var gdprRequired: Boolean = false

    val actualFields: List<FormField>
        get() = fields

    val actualValues: Map<String, String?>
        get() = fieldValues

    var selectedDepartmentKey: String? = null
        private set

    /**
     * A blank value fails only if the field is required. Otherwise a non-null description is used
     * as a regex that must match the whole value; for example, the pattern [0-9]+ gives VALIDATION
     * for 12a and NONE for 123.
     */
    private fun validateField(field: FormField, value: String?): ValidationResult {
        val validation = field.description
        return when {
            value.isNullOrBlank() -> when {
                field.isRequired -> ValidationResult.REQUIRED
                else -> ValidationResult.NONE
            }
            validation != null -> when {
                Regex(validation).matches(value) -> ValidationResult.NONE
                else -> ValidationResult.VALIDATION
            }
            else -> ValidationResult.NONE
        }
    }

    /**
     * Uses the first GDPR checkbox found; with none, GDPR is not required.
     */
    private fun isGdprRequired(fields: List<FormField>): Boolean {
        return fields.find {
            it.type == FormField.FieldType.GDPR_CHECKBOX
        }?.isRequired ?: false
    }

    fun setListener(validationListener: ValidationListener) {
        listener = validationListener
    }

    /**
     * Stored values, GDPR acceptance and the selected department are kept across calls.
     */
    fun setFields(fields: List<FormField>) {
        this.fields = fields
        gdprRequired = isGdprRequired(fields)
    }

    fun setGdprAccepted(gdprAccepted: Boolean) {
        this.gdprAccepted = gdprAccepted
    }

    fun setValue(key: String, value: String?) {
        fieldValues[key] = value
    }

    fun setSelectedDepartment(key: String?) {
        selectedDepartmentKey = key
    }

    fun validate() {
        // An empty field list passes at once, even if GDPR or department state was set.
        if (fields.isEmpty()) {
            listener?.onValidationPassed()
            return
        }

        val departmentPickerField = fields.find {
            it.type == FormField.FieldType.DEPARTMENT_PICKER
        }
        val inputFields = fields.filter {
            it.type != FormField.FieldType.DEPARTMENT_PICKER &&
                    it.type != FormField.FieldType.GDPR_CHECKBOX
        }
        // Fields of other input-like types pass this loop unchecked. Only INPUT values are
        // validated, and the first failing one ends validation.
        for (field in inputFields) {
            if (field.type == FormField.FieldType.INPUT) {
                val result = validateField(field, fieldValues[field.key])
                if (result != ValidationResult.NONE) {
                    listener?.onFieldValidated(field, result)
                    return
                }
            }
        }
        when {
            // GDPR is checked before the department picker, so when both are missing only the GDPR
            // error is reported.
            !gdprAccepted && gdprRequired -> {
                listener?.run {
                    onTypeValidated(FormField.FieldType.GDPR_CHECKBOX, ValidationResult.REQUIRED)
                    return
                }
            }
            departmentPickerField != null && selectedDepartmentKey == null && departmentPickerField.isRequired -> {
                listener?.run {
                    onTypeValidated(FormField.FieldType.DEPARTMENT_PICKER, ValidationResult.REQUIRED)
                    return
                }
            }
            else -> {
                listener?.onValidationPassed()
                return
            }
        }
    }

    internal interface ValidationListener {
        fun onFieldValidated(field: FormField, result: ValidationResult)
        fun onTypeValidated(fieldType: FormField.FieldType, result: ValidationResult)
        fun onValidationPassed()
    }

    internal enum class ValidationResult {
        NONE,
        REQUIRED,
        VALIDATION
    }
}

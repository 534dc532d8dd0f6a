/*
 * Describes one field of a form: its kind, key, required flag, line count, description, value,
 * autofill hint, and a label given either as a string resource or as hint text. The nested enums
 * carry Gson names for reading field kinds from JSON, plus lookups that fall back to a default
 * instead of failing. Each constructor fills a different subset of the properties, and the rest
 * keep their defaults.
 */
package ui.form

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName

/**
 * @suppress
 */
public class FormField {

    public enum class FieldType(public val code: Int) {
        @SerializedName("title") TITLE(0),
        @SerializedName("input") INPUT(1),
        @SerializedName("button") BUTTON(2),
        @SerializedName("department_picker") DEPARTMENT_PICKER(3),
        @SerializedName("gdpr_checkbox") GDPR_CHECKBOX(4);

        /**
         * DEPARTMENT_PICKER belongs to both groups, so checks on the two flags can both be true
         * for it.
         */
        public val isTitleOrPicker: Boolean
            get() = this == TITLE || this == DEPARTMENT_PICKER

        public val isInputLike: Boolean
            get() = this == INPUT || this == GDPR_CHECKBOX || this == DEPARTMENT_PICKER

        public companion object FieldTypeLookup {

            /**
             * A linear scan over the constants; a code with no match, such as 7, returns INPUT
             * rather than throwing.
             */
            public fun fromCode(code: Int): FieldType {
                values().forEach { type ->
                    if (type.code == code) {
                        return type
                    }
                }
                return INPUT
            }
        }
    }

    public enum class FieldHint(public val value: String) {
        OTHER(""),
        DEPARTMENT("department"),
        NAME("name"),
        EMAIL("email"),
        COMPANY("company"),
        PHONE("phone");

        public companion object FieldHintLookup {

            /**
             * A string with no matching value, such as "address", returns OTHER.
             */
            public fun fromValue(value: String): FieldHint {
                values().forEach { type ->
                    if (type.value == value) {
                        return type
                    }
                }

                return OTHER
            }
        }
    }

    public var key: String = ""
    public var required: Boolean = false
    public val isRequired: Boolean get() = required
    public var type: FieldType = FieldType.INPUT
    /**
     * Nullable, with a default of one line.
     */
    public var lineCount: Int? = 1
    public var description: String? = null
    public var value: String? = null
    public var autofillHint: FieldHint? = null

    @StringRes
    public var labelRes: Int? = null

    /**
     * Only the String-hint constructor sets this, so fields built any other way have a null hint.
     */
    public var hint: String? = null
        private set

    public constructor()

    /**
     * Sets the label resource and leaves hint null and type at INPUT.
     */
    public constructor(@StringRes labelRes: Int,
                       key: String,
                       required: Boolean,
                       lineCount: Int?,
                       description: String?) {
        this.labelRes = labelRes
        this.key = key
        this.required = required
        this.lineCount = lineCount
        this.description = description
    }

    public constructor(
        hint: String,
        key: String,
        required: Boolean,
        lineCount: Int?,
        description: String?
    ) {
        this.hint = hint
        this.key = key
        this.required = required
        this.lineCount = lineCount
        this.description = description
    }

    /**
     * key stays empty and there is no label or hint.
     */
    public constructor(type: FieldType, required: Boolean = false) {
        this.type = type
        this.required = required
    }

    /**
     * The type is always DEPARTMENT_PICKER, whatever autofill hint is passed.
     */
    public constructor(autofillHint: FieldHint, @StringRes labelRes: Int) {
        this.autofillHint = autofillHint
        this.type = FieldType.DEPARTMENT_PICKER
        this.labelRes = labelRes
    }
}

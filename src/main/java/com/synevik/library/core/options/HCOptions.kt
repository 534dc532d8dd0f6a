/*
 * Holds chat UI settings: accepted file extensions and mime types, form settings, an emoji flag
 * and a theme. Instances come from Builder, whose fields start with defaults and are changed
 * through chained setters before build() passes them to the constructor. The companion offers
 * createDefault() and a lambda form that runs a block on a fresh Builder. Equality and hashing are
 * written by hand so that arrays compare by content, and both use the same three fields so they
 * stay consistent.
 */
package com.synevik.library.core.options

import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.core.options.files.FileExtension
import ui.form.FormField
import mime.DefaultMimeTypes

data class HCOptions(
        val fileExtensions: Array<FileExtension>?,
        val fileMimeTypes: Array<String>?,
        val dorveNoFormSettings: HCDorveNoForm?,
        val emojiCompatibilityEnabled: Boolean,
        var theme: HCTheme,
) {

    /**
     * Gives the form's field list, or an empty list when no form settings exist, so callers never
     * deal with null; Builder always supplies settings, so the empty case comes only from calling
     * the constructor directly.
     */
    val dorveNoData: List<FormField>
        get() {
            return dorveNoFormSettings?.data ?: emptyList()
        }

    // Mime types and the emoji flag are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HCOptions

        // Generated data class equality compares arrays by identity, so extensions are compared
        // element by element here; two nulls count as equal, but null against a non-null array
        // does not.
        if (fileExtensions != null) {
            if (other.fileExtensions == null) return false
            if (!fileExtensions.contentEquals(other.fileExtensions)) return false
        } else if (other.fileExtensions != null) return false
        if (dorveNoFormSettings != other.dorveNoFormSettings) return false
        if (theme != other.theme) return false

        return true
    }

    override fun hashCode(): Int {
        // Mirrors equals: only extensions (by content), form settings and theme feed the hash, so
        // equal objects hash alike; a null part adds 0.
        var result = fileExtensions?.contentHashCode() ?: 0
        result = 31 * result + (dorveNoFormSettings?.hashCode() ?: 0)
        result = 31 * result + theme.hashCode()
        return result
    }

    class Builder {
        var fileExtensions: Array<FileExtension>? = null
            private set
        /**
         * Starts from DefaultMimeTypes until setMimeTypes replaces the whole array.
         */
        var fileMimeTypes: Array<String> = DefaultMimeTypes.get()
            private set
        var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()
            private set
        var dorveNoFormSettings: HCDorveNoForm = HCDorveNoForm.Builder().build()
            private set
        var emojiCompatibility: Boolean = true
            private set

        @Deprecated(
                "Not used. Will be removed soon",
                ReplaceWith("setMimeTypes"),
                level = DeprecationLevel.ERROR
        )
        fun setFileExtensions(fileExtensions: Array<FileExtension>): Builder {
            this.fileExtensions = fileExtensions
            return this
        }

        fun setMimeTypes(mimeTypes: Array<String>): Builder {
            this.fileMimeTypes = mimeTypes
            return this
        }

        fun setTheme(theme: HCTheme): Builder {
            this.theme = theme
            return this
        }

        fun setDorveNoForm(formSettings: HCDorveNoForm): Builder {
            this.dorveNoFormSettings = formSettings
            return this
        }

        @Deprecated("")
        fun enableEmojiCompatibility(enabled: Boolean): Builder {
            emojiCompatibility = enabled
            return this
        }

        fun build(): HCOptions {
            return HCOptions(
                    fileExtensions,
                    fileMimeTypes,
                    dorveNoFormSettings,
                    emojiCompatibility,
                    theme
            )
        }
    }

    companion object {
        @JvmStatic
        fun createDefault(): HCOptions {
            return Builder().setTheme(HCTheme.Builder(HCTheme.Type.DEFAULT).build()).build()
        }

        /**
         * For example, build { setTheme(t) } configures a new Builder and builds it; any field
         * left unset keeps its default.
         */
        fun build(block: Builder.() -> Unit): HCOptions {
            val builder = Builder()
            builder.block()
            return builder.build()
        }
    }
}

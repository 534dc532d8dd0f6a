/*
 * Fills a panel below the keyboard area with an input widget chosen by field type: a numeric
 * keypad without a dot for INT, with a dot for FLOAT, and a date picker for DATE. showInput shows
 * the panel if it is hidden, paints it in the stored theme's chat background colour and swaps in
 * the new widget. Typed text and selected dates from the widgets are forwarded to the
 * UnderKeyboardListener.
 */
package com.synevik.library.utils.views.additional_chat_container

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.chatstyle.MessageDrawables
import color.DatePickerView
import ui.input.NumericKeyboardView
import app.insets.InsetAwareFrameLayout
import app.chat.message.Message

class UnderKeyboardAdditionalChatContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : InsetAwareFrameLayout(context, attrs), MessageDrawables.ThemeListener,
    NumericKeyboardView.KeyListener, DatePickerView.OnDateSelectedListener {

    private var listener: UnderKeyboardListener? = null
    /**
     * Applied only to widgets built, and to the background set, on later showInput calls.
     */
    private var themeController: MessageDrawables? = null

    private fun addDatePicker() {
        val view = DatePickerView(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            onDateSelectedListener = this@UnderKeyboardAdditionalChatContainer
            themeController?.let { onThemeChanged(it) }
        }
        addView(view)
    }

    private fun addFormView(includeDot: Boolean) {
        val context = context
        val view = NumericKeyboardView(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            setDotVisible(includeDot)
            // This is the keypad's own listener property, because the container is not an
            // UnderKeyboardListener, so key events come back to onKeyText.
            listener = this@UnderKeyboardAdditionalChatContainer
            themeController?.let { onThemeChanged(it) }
        }
        addView(view)
    }

    override fun onThemeChanged(themeController: MessageDrawables) {
        this.themeController = themeController
    }

    override fun onKeyText(value: String) {
        listener?.onValueEntered(value)
    }

    override fun onDeleteClick() {
        listener?.onSubmit()
    }

    /**
     * The year, month and day are passed on unchanged from the picker.
     */
    override fun onDateSelected(year: Int, month: Int, day: Int) {
        listener?.onDateSelected(year, month, day)
    }

    fun setListener(listener: UnderKeyboardListener?) {
        this.listener = listener
    }

    fun showInput(type: Message.BotParameters.FieldType) {
        // show() is called only when the content is hidden, so calling showInput again just
        // replaces the widget.
        if (!isContentVisible) {
            show()
        }
        themeController?.let { setBackgroundColor(it.getColor("chatArea.backgroundColor")) }
        removeAllViews()
        // Types other than INT, FLOAT and DATE leave the panel visible but empty.
        when (type) {
            Message.BotParameters.FieldType.INT -> addFormView(false)
            Message.BotParameters.FieldType.FLOAT -> addFormView(true)
            Message.BotParameters.FieldType.DATE -> addDatePicker()
            else -> {}
        }
    }

    interface UnderKeyboardListener {
        fun onValueEntered(value: String)
        fun onSubmit()
        fun onDateSelected(year: Int, month: Int, dayOfMonth: Int)
    }
}

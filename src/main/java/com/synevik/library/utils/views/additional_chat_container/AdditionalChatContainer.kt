/*
 * Shows an expandable panel below the chat that holds one content view at a time: an
 * answer-options card built from bot parameters, a rating view, or an offline notice. Each show
 * method removes the current children, adds a new view and calls expand(). The expansion listener
 * fades the first child by the expansion fraction and, in states 1 and 2, pulls the panel up with
 * a negative top margin of up to 15dp. The theme received through onThemeChanged is stored and
 * used only for views built after it arrives. An answer click is passed to the listener together
 * with the stored parameters, and the panel then collapses.
 */
package com.synevik.library.utils.views.additional_chat_container

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.chatstyle.MessageDrawables
import com.synevik.library.R
import com.synevik.library.utils.views.expandablelayout.HcExpandableLayout
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView
import app.extensions.dpToPxFromInt
import app.extensions.getChildAtOrNull
import app.extensions.getContrastingTextColor
import app.extensions.getTextColorForBackground
import ui.input.AnswerOptionsView
import app.chat.message.Message
import app.rating2.RatingView2

class AdditionalChatContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null) : HcExpandableLayout(context, attrs), MessageDrawables.ThemeListener, AnswerOptionsView.OnAnswerClickListener {

    /**
     * Receives option selections and rating actions; while it is null, those events are dropped.
     */
    private var listener: AdditionalChatContainerListener? = null

    /**
     * Set by setParameters; onAnswerClick reports nothing until this is non-null.
     */
    private var parameters: Message.BotParameters? = null
    /**
     * Views already on screen are not restyled when this changes.
     */
    private var themeController: MessageDrawables? = null

    init {
        this.setOnExpansionUpdateListener(object : HcExpandableLayout.OnExpansionUpdateListener {
            override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
                val expandableView = this@AdditionalChatContainer.getChildAtOrNull(0)
                expandableView?.alpha = expansionFraction
                if (state == 1 || state == 2) {
                    // The cast requires the parent to supply MarginLayoutParams. Example: at
                    // fraction 0.5 and a density of 3, 15dp is 45px, so the top margin becomes
                    // -22px.
                    val lp = this@AdditionalChatContainer.layoutParams as ViewGroup.MarginLayoutParams
                    lp.setMargins(0, -(context.dpToPxFromInt(15) * expansionFraction).toInt(), 0, 0)
                    // Assigning the params back makes the view lay out again with the new margin.
                    this@AdditionalChatContainer.layoutParams = lp
                }
                else if (state == 0) {
                    // Children are discarded in state 0, so every show method builds its view
                    // again from scratch.
                    this@AdditionalChatContainer.removeAllViews()
                }
            }
        })
    }

    /**
     * Nests the views as card, then scroll view with 15dp padding, then answer list. The card has
     * a 15dp top margin, and 7dp elevation and corner radius.
     */
    private fun addOptionsCard(layout: AnswerOptionsView.AnswerLayout, options: List<Message.AnswerVariant>) {
        val margin = context.dpToPxFromInt(15)
        val card = HcOptRoundCardView(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, margin, 0, 0)
            }
            cardElevation = context.dpToPxFromInt(7).toFloat()
            radius = context.dpToPxFromInt(7).toFloat()
            setupCard()
        }
        val scrollView = ScrollView(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            setPadding(margin, margin, margin, margin)
        }
        card.addView(scrollView)
        val answerView = AnswerOptionsView(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            themeController?.let { onThemeChanged(it) }
            setItems(options, layout)
            // Inside apply this sets the AnswerOptionsView's own listener, not the container's
            // field, so clicks come back to onAnswerClick.
            listener = this@AdditionalChatContainer
        }
        scrollView.addView(answerView)
        addView(card)
    }

    override fun onThemeChanged(themeController: MessageDrawables) {
        this.themeController = themeController
    }

    /**
     * Before any setParameters call, a click does nothing and the panel stays open.
     */
    override fun onAnswerClick(item: Message.AnswerVariant) {
        parameters?.let {
            listener?.onOptionSelected(it, item)
            collapse()
        }
    }

    fun setListener(listener: AdditionalChatContainerListener?) {
        this.listener = listener
    }

    fun setParameters(parameters: Message.BotParameters) {
        this.parameters = parameters
        // Null options become an empty list, so the card is still built and shown.
        val options = parameters.options ?: listOf()
        removeAllViews()
        // For any other field type, the method returns after the children are cleared and without
        // calling expand().
        when (parameters.fieldType) {
            Message.BotParameters.FieldType.BOOLEAN -> addOptionsCard(AnswerOptionsView.AnswerLayout.BOOLEAN, options)
            Message.BotParameters.FieldType.COLLECTION -> addOptionsCard(AnswerOptionsView.AnswerLayout.OPTION_SELECTION, options)
            else -> return
        }
        expand()
    }

    fun addActionView() {
        removeAllViews()
        val context = context
        val ratingView = RatingView2(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            // Each rating action reaches the listener as an Int through onActionClicked.
            action = { listener?.onActionClicked(it) }
            themeController?.let { onThemeChanged(it) }
        }
        addView(ratingView)
        expand()
    }

    fun showOfflineView() {
        removeAllViews()
        // The view is inflated against this container without attaching it, and its layout params
        // are then replaced by a 15dp margin on every side.
        val offlineView = LayoutInflater.from(context).inflate(R.layout.layout_hc_offline_view, this, false).apply {
            val margin = this@AdditionalChatContainer.context.dpToPxFromInt(15)
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(margin, margin, margin, margin)
            }
        }
        // With no stored theme, the offline view is added without this styling.
        themeController?.let { theme ->
            val cardBackgroundColor = theme.getColor("chatArea.additionalMessagesBackgroundColor")
            (offlineView as HcOptRoundCardView).apply {
                radius = context.dpToPxFromInt(7).toFloat()
                setupStyle()
                setCardBackgroundColor(cardBackgroundColor)
                findViewById<TextView>(R.id.synevikChatOfflineMessageText).apply {
                    setTextColor(cardBackgroundColor.getContrastingTextColor())
                }
                findViewById<AppCompatImageView>(R.id.synevikChatOfflineIcon).apply {
                    setColorFilter(cardBackgroundColor.getTextColorForBackground(), PorterDuff.Mode.SRC_IN)
                }
            }
        }
        addView(offlineView)
        expand()
    }

    interface AdditionalChatContainerListener {
        fun onOptionSelected(parameter: Message.BotParameters, answer: Message.AnswerVariant)
        fun onActionClicked(action: Int)
    }
}

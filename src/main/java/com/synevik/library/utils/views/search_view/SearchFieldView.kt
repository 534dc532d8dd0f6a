/*
 * A search input built on a FrameLayout: it inflates a view binding with a text field, left, right
 * and clear icons, and a container whose card background color can be set. Text edits go through
 * two watchers. An immediate watcher swaps the clear and right icons using one shared pair of
 * animators, and a debounced watcher forwards the query to afterTextChangedListener. XML
 * attributes are applied after the default listeners and input settings, so they override those
 * defaults. The view can also slide itself vertically as a RecyclerView scrolls, with isShown and
 * isAnimating keeping show and hide from overlapping.
 */
package com.synevik.library.utils.views.search_view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.HcSearchFieldBinding as SearchFieldBinding
import app.extensions.dpToPx
import app.text.DebouncedTextWatcher
import com.synevik.library.R
import app.scroll.ScrollToTopListener

class SearchFieldView : FrameLayout {
    /**
     * Inflated with attachToParent true in every constructor, so the layout's views become
     * children of this FrameLayout; every other member reaches the text field, icons and container
     * through it.
     */
    private val binding: SearchFieldBinding

    /**
     * Both animators are loaded once and retargeted on each icon swap, so the clear and right
     * icons share the same two animator instances.
     */
    private val outAnimator: Animator
    private val inAnimator: Animator

    /**
     * Last visibility passed to the icon swap; setClearButtonVisible compares against it so the
     * animators run only on a real change.
     */
    private var clearVisible = false

    /**
     * Compared by identity in onAttachedToWindow to decide whether adjustMargins must run again.
     */
    private var adjustedLayoutParams: ViewGroup.LayoutParams? = null

    private var isAnimating = false
    private var isShown = false

    /**
     * Read by getIcon, so setIcon and setIconTint target the left icon only when this equals
     * ICONS_VISIBLE_LEFT.
     */
    var iconsVisibilityType = ICONS_VISIBLE_BOTH

    /**
     * Only a non-null value is installed on the text field; assigning null updates the property
     * but leaves any earlier listener on the field.
     */
    var editorActionListener: TextView.OnEditorActionListener? = null
        set(value) {
            if (value != null) {
                binding.text.setOnEditorActionListener(value)
            }
            field = value
        }

    private var leftIconClickListener: (() -> Unit)? = null
    /**
     * A non-null assignment replaces the icon's click listener with one that calls the lambda;
     * null changes only the stored value.
     */
    var onLeftIconClick: (() -> Unit)?
        get() = leftIconClickListener
        set(value) {
            if (value != null) {
                binding.iconLeft.setOnClickListener {
                    value.invoke()
                }
            }
            leftIconClickListener = value
        }

    private var rightIconClickListener: (() -> Unit)? = null
    /**
     * Same rule as onLeftIconClick: null changes only the stored value, not the listener on the
     * right icon.
     */
    var onRightIconClick: (() -> Unit)?
        get() = rightIconClickListener
        set(value) {
            if (value != null) {
                binding.iconRight.setOnClickListener {
                    value.invoke()
                }
            }
            rightIconClickListener = value
        }

    private var clearIconClickListener: (() -> Unit)? = null
    /**
     * Nothing is registered here: the clear icon's handler from setupListeners reads this property
     * at click time, then clears the text.
     */
    var onClearIconClick: (() -> Unit)?
        get() = clearIconClickListener
        set(value) {
            clearIconClickListener = value
        }

    /**
     * Called from the debounced watcher in setupListeners, not on every keystroke.
     */
    var afterTextChangedListener: ((String) -> Unit)? = null
    /**
     * Invoked after the clear icon's visibility has been updated for the new focus state.
     */
    var onFocusChangedListener: ((Boolean) -> Unit)? = null
    var onInputClickListener: (() -> Unit)? = null

    /**
     * Writing goes through setText, which runs the text watchers exactly as typing does, so
     * programmatic changes also toggle the clear icon and reach afterTextChangedListener.
     */
    var text: String?
        get() {
            return binding.text.text?.toString()
        }
        set(value) {
            setTextStr(value)
        }

    /**
     * All three constructors repeat the same setup; this one has no attributes to apply.
     */
    constructor(context: Context) : super(context) {
        binding = SearchFieldBinding.inflate(LayoutInflater.from(context), this, true)
        outAnimator = AnimatorInflater.loadAnimator(context, R.animator.out_animation)
        inAnimator =  AnimatorInflater.loadAnimator(context, R.animator.in_animation)
        iconsVisibilityType = ICONS_VISIBLE_BOTH
        setupListeners()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = SearchFieldBinding.inflate(LayoutInflater.from(context), this, true)
        outAnimator = AnimatorInflater.loadAnimator(context, R.animator.out_animation)
        inAnimator =  AnimatorInflater.loadAnimator(context, R.animator.in_animation)
        iconsVisibilityType = ICONS_VISIBLE_BOTH
        // Runs before applyAttributes so that XML inputType and imeOptions overwrite the defaults
        // set inside setupListeners.
        setupListeners()

        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        binding = SearchFieldBinding.inflate(LayoutInflater.from(context), this, true)
        outAnimator = AnimatorInflater.loadAnimator(context, R.animator.out_animation)
        inAnimator =  AnimatorInflater.loadAnimator(context, R.animator.in_animation)
        iconsVisibilityType = ICONS_VISIBLE_BOTH
        setupListeners()

        applyAttributes(attrs)
    }

    private fun setTextStr(value: String?) {
        binding.text.setText(value)
    }

    private fun setHintStr(value: String?) {
        binding.text.hint = value
    }

    private fun setClearButtonVisible(value: Boolean) {
        // Skips repeat states: typing "a" while focused animates once, and "ab" then returns here.
        // When inputType equals YIKES_PASSWORD_INPUT_TYPE, the clear icon never changes.
        if (this.clearVisible == value || binding.text.inputType == YIKES_PASSWORD_INPUT_TYPE) {
            return
        }

        this.clearVisible = value

        val clearIcon = binding.iconClear
        val rightIcon = binding.iconRight

        animateIcons(value, clearIcon, rightIcon)
    }

    /**
     * When hiding, the clear icon gets the out animation and the right icon the in animation; when
     * showing, the roles are reversed. Both animators start together.
     */
    private fun animateIcons(clearVisible: Boolean, clearIcon: View, rightIcon: View) {
        if (!clearVisible) {
            outAnimator.setTarget(clearIcon)
            inAnimator.setTarget(rightIcon)

            outAnimator.start()
            inAnimator.start()
        } else {
            outAnimator.setTarget(rightIcon)
            inAnimator.setTarget(clearIcon)

            outAnimator.start()
            inAnimator.start()
        }
    }

    private fun setupListeners() {
        binding.iconClear.setOnClickListener {
            onClearIconClick?.invoke()
            clearText()
        }
        // Defaults only; applyAttributes may replace both.
        binding.text.imeOptions = EditorInfo.IME_ACTION_SEARCH
        binding.text.inputType = InputType.TYPE_CLASS_TEXT
        binding.text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(text: Editable?) {
                // True only while focused with non-blank text; for example, "  " gives false.
                setClearButtonVisible(binding.text.hasFocus() && text?.isNotBlank() == true)
            }
        })

        binding.text.addTextChangedListener(DebouncedTextWatcher(500L) {
            // Reads the field's current text when the debounce fires rather than a value captured
            // at the keystroke.
            val text = binding.text.text.toString()
            val length = text.length
            // Queries of one or two characters are not reported
            if (length < 1 || length > 2) {
                afterTextChangedListener?.invoke(text)
            }
        })

        // Gaining focus with existing text brings the clear icon back; losing focus always hides
        // it.
        binding.text.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            setClearButtonVisible(hasFocus && binding.text.text?.isNotBlank() == true)
            onFocusChangedListener?.invoke(hasFocus)
        }

        binding.container.setOnClickListener {
            onInputClickListener?.invoke()
        }
    }

    // Subtracts the container's own margins from this view's margins
    private fun adjustMargins() {
        // Requires the parent to supply MarginLayoutParams. Each difference is clamped at zero:
        // marginStart 24 with a container marginStart of 16 gives 8, while a container value of 30
        // gives 0 instead of -6.
        val parentLayoutParams = layoutParams as MarginLayoutParams
        val containerLayoutParams = binding.container.layoutParams as LayoutParams
        val leftMargin = (parentLayoutParams.marginStart - containerLayoutParams.marginStart).takeIf { it > 0 } ?: 0
        val rightMargin = (parentLayoutParams.marginEnd - containerLayoutParams.marginEnd).takeIf { it > 0 } ?: 0
        val topMargin = (parentLayoutParams.topMargin - containerLayoutParams.topMargin).takeIf { it > 0 } ?: 0
        val bottomMargin = (parentLayoutParams.bottomMargin - containerLayoutParams.bottomMargin).takeIf { it > 0 } ?: 0

        parentLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        // Attributes are visited in getIndex order, so setIcon and setIconTint use whatever
        // iconsVisibilityType holds at that point in the loop.
        context?.obtainStyledAttributes(attrs, R.styleable.SearchFieldView)?.apply {
            val count = indexCount
            if (count > 0) {
                for (i in 0 until count) {
                    val attr = getIndex(i)
                    when (attr) {
                        R.styleable.SearchFieldView_android_hint -> setHintStr(getString(attr))
                        // The -1 fallback makes setIcon hide the chosen icon when no resource is
                        // given.
                        R.styleable.SearchFieldView_srcCompat -> setIcon(getResourceId(attr, -1))
                        R.styleable.SearchFieldView_iconLeft -> setIconLeft(getResourceId(attr, -1))
                        R.styleable.SearchFieldView_iconRight -> setIconRight(getResourceId(attr, -1))
                        R.styleable.SearchFieldView_android_text -> setTextStr(getString(attr))
                        R.styleable.SearchFieldView_android_imeOptions -> binding.text.imeOptions =
                            getInt(attr, EditorInfo.IME_ACTION_SEARCH)
                        // Read as a color resource id, defaulting to darker_gray, then resolved to
                        // a color int before tinting.
                        R.styleable.SearchFieldView_android_tint -> setIconTint(
                            ResourcesCompat.getColor(
                                context.resources, getResourceId(
                                    attr,
                                    android.R.color.darker_gray
                                ), null
                            )
                        )
                        R.styleable.SearchFieldView_android_textColor -> setTextColor(
                            getColor(
                                attr,
                                Color.GRAY
                            )
                        )
                        R.styleable.SearchFieldView_hintColorStateFocused -> binding.text.setHintTextColor(
                            getColor(attr, Color.GRAY)
                        )
                        R.styleable.SearchFieldView_iconsVisible -> {
                            // Any value other than the three constants hides both icons; for
                            // example, 3 matches neither check below.
                            iconsVisibilityType = getInt(attr, ICONS_VISIBLE_BOTH)

                            binding.iconRight.visibility =
                                if (iconsVisibilityType == ICONS_VISIBLE_RIGHT || iconsVisibilityType == ICONS_VISIBLE_BOTH) View.VISIBLE else View.GONE
                            binding.iconLeft.visibility =
                                if (iconsVisibilityType == ICONS_VISIBLE_LEFT || iconsVisibilityType == ICONS_VISIBLE_BOTH) View.VISIBLE else View.GONE
                        }
                        R.styleable.SearchFieldView_android_maxLines -> {
                            binding.text.maxLines = getInt(attr, 1)
                        }
                        R.styleable.SearchFieldView_android_inputType -> {
                            // Replaces the TYPE_CLASS_TEXT default; a value equal to
                            // YIKES_PASSWORD_INPUT_TYPE disables the clear icon swap.
                            binding.text.inputType = getInt(attr, InputType.TYPE_NULL)
                        }
                        R.styleable.SearchFieldView_android_maxLength -> {
                            // A missing or negative value leaves the filters untouched; a
                            // non-negative one replaces the whole filters array with a single
                            // length filter.
                            val maxLengthValue = getInt(attr, -1)
                            if (maxLengthValue >= 0) {
                                binding.text.filters = arrayOf<InputFilter>(
                                    InputFilter.LengthFilter(maxLengthValue)
                                )
                            }
                        }
                        R.styleable.SearchFieldView_fieldType -> {
                            // Only TYPE_INPUT_SESSION changes the typeface; every other value
                            // leaves the default font.
                            if (getInt(attr, TYPE_DEFAULT) == TYPE_INPUT_SESSION
                                ) {
                                binding.text.typeface = ResourcesCompat.getFont(context, R.font.open_sans_regular)
                            }
                        }
                    }
                }
            }
            recycle()
        }
    }

    private fun getIcon(): ImageView {
        // ICONS_VISIBLE_RIGHT and ICONS_VISIBLE_BOTH both resolve to the right icon.
        return if (iconsVisibilityType == ICONS_VISIBLE_LEFT) {
            binding.iconLeft
        } else {
            binding.iconRight
        }
    }

    private fun slideOut(
        view: View,
        duration: Long = DURATION_SLIDE_ANIMATION,
        callback: ((Boolean) -> Unit)? = null
    ) {
        // Animates translationY from 0 to minus the height and vertical margins; for example,
        // height 56, topMargin 8 and bottomMargin 0 give a target of -64 px.
        ObjectAnimator.ofFloat(
            view, "translationY", 0f, (-view.height.toFloat() - ((view.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
                .toFloat() - ((view.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0).toFloat())
        ).apply {
            this.duration = duration
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) {}
                // Android calls onAnimationEnd after onAnimationCancel, so a cancelled run invokes
                // the callback with true and then with false.
                override fun onAnimationEnd(p0: Animator?) {
                    callback?.invoke(false)
                }

                override fun onAnimationCancel(p0: Animator?) {
                    callback?.invoke(true)
                }

                override fun onAnimationStart(p0: Animator?) {}
            })
            start()
        }
    }

    private fun slideIn(
        view: View,
        duration: Long = DURATION_SLIDE_ANIMATION,
        callback: ((Boolean) -> Unit)? = null
    ) {
        // Mirror of slideOut: starts at the same negative offset and returns to 0.
        ObjectAnimator.ofFloat(
            view, "translationY",  (-view.height.toFloat() - ((view.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
                .toFloat() - ((view.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0).toFloat()), 0f
        ).apply {
            this.duration = duration
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) {}
                override fun onAnimationEnd(p0: Animator?) {
                    callback?.invoke(false)
                }

                override fun onAnimationCancel(p0: Animator?) {
                    callback?.invoke(true)
                }

                override fun onAnimationStart(p0: Animator?) {}
            })
            start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Margins are adjusted once for each layout params instance.
        if (layoutParams !== adjustedLayoutParams) {
            adjustMargins()
            adjustedLayoutParams = layoutParams
        }
    }

    override fun clearFocus() {
        super.clearFocus()
        // Clears the inner text field's focus as well, so its focus listener hides the clear icon.
        binding.text.clearFocus()
    }

    fun setTextColor(@ColorInt color: Int) {
        binding.text.setTextColor(color)
    }

    fun setHint(hint: String?) {
        setHintStr(hint)
    }

    fun setHint(@StringRes hint: Int) {
        setHintStr(context.getString(hint))
    }

    fun setHintColor(@ColorInt color: Int) {
        binding.text.setHintTextColor(color)
    }

    fun setIconLeft(@DrawableRes iconSrc: Int) {
        binding.iconLeft.setImageResource(iconSrc)
        // A value of -1 hides the icon instead of leaving it empty but visible.
        binding.iconLeft.visibility = if (iconSrc != -1) View.VISIBLE else View.GONE
    }

    fun setIconRight(@DrawableRes iconSrc: Int) {
        binding.iconRight.setImageResource(iconSrc)
        binding.iconRight.visibility = if (iconSrc != -1) View.VISIBLE else View.GONE
    }

    /**
     * The target icon depends on iconsVisibilityType at call time, so setting that field
     * afterwards does not move the icon.
     */
    fun setIcon(@DrawableRes iconSrc: Int) {
        getIcon().setImageResource(iconSrc)
        getIcon().visibility = if (iconSrc != -1) View.VISIBLE else View.GONE
    }

    fun setIconLeftTint(@ColorInt color: Int) {
        binding.iconLeft.setColorFilter(
            PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        )
    }

    fun setIconRightTint(@ColorInt color: Int) {
        binding.iconRight.setColorFilter(
            PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        )
    }

    fun setIconClearTint(@ColorInt color: Int) {
        binding.iconClear.setColorFilter(
            PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        )
    }

    fun setIconTint(@ColorInt color: Int) {
        getIcon().setColorFilter(
            PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        )
    }

    fun setInputBackgroundColor(@ColorInt color: Int) {
        binding.container.setCardBackgroundColor(color)
    }

    fun clearText() {
        // Clearing runs the text watchers, which hide the clear icon and, after the debounce,
        // report "".
        binding.text.text?.clear()
    }

    private var scrollCallback: (() -> Unit)? = null

    /**
     * Only the latest callback is kept, but each call adds a further scroll listener to the given
     * RecyclerView.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView, callback: (() -> Unit)? = null) {
        scrollCallback = callback
        // The 50 dp threshold is converted to pixels; the listener's Boolean is passed straight to
        // setExpanded.
        recyclerView.addOnScrollListener(ScrollToTopListener(context.dpToPx(SCROLL_THRESHOLD).toFloat()) {
            setExpanded(it)
        })
    }

    fun setExpanded(value: Boolean) {
        if (value) {
            show()
        } else {
            hide()
        }
    }

    fun show() {
        // A call made during an animation is dropped, not queued.
        if (isShown || isAnimating) {
            return
        } else {
            isAnimating = true
        }
        // Uses slideOut, which moves the view from 0 to the negative offset; the callback's
        // Boolean is ignored and the view is marked shown either way.
        slideOut(this, callback = {
            isShown = true
            isAnimating = false
        })
    }

    fun hide() {
        if (!isShown || isAnimating) {
            return
        } else {
            isAnimating = true
        }
        // scrollCallback runs only once the slideIn animation ends or is cancelled, not when hide
        // is called.
        slideIn(this, callback = {
            isShown = false
            isAnimating = false
            scrollCallback?.invoke()
        })
    }

    companion object {
        /**
         * Measured in dp and converted in attachToRecyclerView.
         */
        private const val SCROLL_THRESHOLD = 50f
        private const val DURATION_SLIDE_ANIMATION = 175L
        /**
         * Compared by equality with the whole inputType, so a password type carrying any extra
         * flag does not match.
         */
        private const val YIKES_PASSWORD_INPUT_TYPE = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        /**
         * Matched against the integer read from the iconsVisible attribute.
         */
        private const val ICONS_VISIBLE_LEFT = 0
        private const val ICONS_VISIBLE_RIGHT = 1
        private const val ICONS_VISIBLE_BOTH = 2

        /**
         * Matched against the integer read from the fieldType attribute.
         */
        private const val TYPE_DEFAULT = 0
        private const val TYPE_INPUT_SESSION = 1
    }
}

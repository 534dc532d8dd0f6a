/*
 * Shows up to three agent avatars in a toolbar, plus a "+N" overflow avatar when there are more
 * agents, and drives their online badges through an OnlineBadgeManager. setAgents is the entry
 * point: a first list builds the avatars directly, a different list replaces them (after a
 * whole-view fade when animation is on), and an equal list only reschedules the badge update. Each
 * avatar is inflated, styled from the HCTheme, offset by a left margin that grows with its index,
 * and faded in with a staggered delay. When its fade ends, the avatar is registered with the badge
 * manager under its index, which is 3 for the overflow avatar. A delayed runnable on the main
 * looper later pushes each visible agent's online status to the manager, and setDesign must be
 * called before agents are set, since styling reads the lateinit theme.
 */
package com.synevik.library.utils.views.toolbar

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import androidx.core.content.res.ResourcesCompat
import com.goodayapps.widget.AvatarDrawable
import com.goodayapps.widget.AvatarView
import com.synevik.library.R
import com.synevik.library.core.options.design.HCAvatarTheme
import com.synevik.library.core.options.design.HCTheme
import app.extensions.DimenUtils
import app.extensions.ImageLoader2
import app.extensions.StringUtils
import app.extensions.dpToPxFromInt
import app.extensions.getColorFromResource
import app.settings.ConfigLoader
import chat.Agent
import online.OnlineBadgeManager

/**
 * Toolbar area view that shows agent avatars
 * and their online statuses
 * and displays an overflow avatar
 * with a number of hidden agents. [ maximum 3 avatars ]
 *
 */
class HCAgentsView : FrameLayout {

    companion object

    /**
     * Bound to the main looper, so the delayed badge update always runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A single Runnable instance is kept so that onDetachedFromWindow can drop every pending post
     * of it with one removeCallbacks call.
     */
    private val onlinerRunnable = getOnlinerAnimationRunnable()
    /**
     * Holds the full agent list, not only the visible agents; entries 0 to 2 match badge object
     * ids 0 to 2.
     */
    private val agents: MutableList<Agent> = mutableListOf()

    // the index of the last shown avatar
    private var shownIndex: Int = -1

    // manages the online badges of the avatars
    private var controller = OnlineBadgeManager(this)

    // the number of avatars that can be shown
    // & animated (1 + 1 + 1 = 3 avatars maximum)
    private var visibleCount = 0
    /**
     * Must be set through setDesign before any avatar is built, because styleAvatar and
     * getDefaultAvatarColor read it and throw while it is uninitialized.
     */
    private lateinit var hcTheme: HCTheme

    /**
     * Off by default; while it is off, avatars appear at once and setAgents replaces a changed
     * list without the fade-out.
     */
    private var animationEnabled = false

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending badge update so it does not run after the view has left the window.
        mainHandler.removeCallbacks(onlinerRunnable)
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    /**
     * The four-argument FrameLayout constructor only exists from API 21, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    /**
     * Returns the theme's placeholder background value as it is, or Color.WHITE; only the overflow
     * avatar's synthetic agent uses it.
     */
    private fun getDefaultAvatarColor(): Int {
        val avatarTheme = hcTheme.toolbarArea.avatarTheme

        return avatarTheme?.avatarPlaceholderBackgroundColor ?: Color.WHITE
    }

    private fun getOnlinerAnimationRunnable(): Runnable = Runnable {

        // Reads visibleCount and agents when it runs rather than when it is posted, so it sees the
        // list that is current after the delay; an agent counts as online if flagged or if the
        // config marks all agents online.
        for (i in 0 until visibleCount) {
            try {
                val agentOnline = agents[i].isOnline || ConfigLoader.isAllAgentsOnline()

                controller.setStatus(isOnline = agentOnline, objectId = i)
            } catch (e: Exception) {
                // A failure for one index is printed and the loop moves on to the next index.
                e.printStackTrace()
            }
        }
    }

    fun setAnimationEnabled(isEnabled: Boolean) {
        this.animationEnabled = isEnabled
    }

    private fun init() {

        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        )

        // Layout direction is fixed to left-to-right whatever the locale; reading order of the
        // name text is handled in getAgentsNames through the hc_ltr resource.
        layoutDirection = LAYOUT_DIRECTION_LTR
        val ltr = context.resources.getBoolean(R.bool.hc_ltr)

    }

    /**
     * Sets the theme used to style the avatars.
     */
    fun setDesign(design: HCTheme) {
        this.hcTheme = design
    }

    fun setAvatarColors(@ColorRes avatarRingColor: Int, @ColorRes onlineDotColor: Int) {
        controller.setColors(avatarRingColor, onlineDotColor)
    }

    /**
     * Set the new [agents] list which is displayed as the avatar views.
     */
    fun setAgents(agents: List<Agent>?) {
        // A null or empty list is ignored, which leaves the current avatars and data untouched.
        if (agents == null || agents.isEmpty()) {
            return
        }

        // Resetting to -1 lets showAvatarAnimated accept indexes from 0 again when the avatars are
        // rebuilt.
        this.shownIndex = -1 // reset the avatars showing state

        if (this.agents.isNotEmpty()) {
            // new data is already displayed
            if (agents == this.agents) {
                // Equal lists (element-wise List equality) rebuild nothing; only the badge update
                // is posted again, using the visibleCount from the last build.
                scheduleOnlinerUpdate()
            } else {
                // just reset
                // With animation on, the old avatars fade out first, and fadeOut calls resetViews
                // when it ends.
                if (animationEnabled) {
                    // The list is swapped now, but the old views stay until the fade ends and
                    // resetViews rebuilds from the new list.
                    this.agents.clear()
                    this.agents.addAll(agents)
                    fadeOut()
                } else {
                    setItems(agents)
                    resetViews()
                }
            }
        } else {
            // first init
            setItems(agents)
            rebuildAvatars()
        }
    }

    /**
     * Sets the online status of the agent with the given [agentId];
     * if several agents with the same id are found
     * the change is applied to the first one.
     */
    fun setAgentOnline(isOnline: Boolean, agentId: Int) {
        // indexOfFirst yields -1 when no agent has this id, and that value is passed to the
        // controller unchanged; the index counts over the whole list, hidden agents included.
        val agentIndex = agents.indexOfFirst { it.id == agentId }
        controller.setStatus(isOnline, agentIndex)
    }

    /**
     * Sets the online status of the whole team.
     */
    fun setTeamOnline(isOnline: Boolean) {
        controller.setAllOnline(isOnline)
    }

    /**
     * @return the string of concatenated [agents] names
     * with the correct punctuation.
     */
    fun getAgentsNames(): String {

        // prepare supplementary strings
        visibleCount = if (agents.size > 3) 3 else agents.size
        val builder = StringBuilder()

        // hc_ltr decides whether the "more agents" text goes before the names (right-to-left) or
        // after them (left-to-right); visibleCount was just overwritten as a side effect of this
        // method.
        val ltr = context.resources.getBoolean(R.bool.hc_ltr)
        if (visibleCount < agents.size && !ltr) {
            builder
                .append(context.getString(R.string.hc_more_agents, agents.size - visibleCount))
                .append(" ")
        }

        // Example, left-to-right with agents A, B, C, D and E: the names give "A, B, C " and then
        // hc_more_agents is formatted with 2. Agents with a null name are skipped, but the
        // separator still depends only on the position i.
        for (i in 0 until visibleCount) {
            if (agents[i].name == null) continue

            builder.append(agents[i].name)

            if (i < visibleCount - 1) {
                builder.append(", ")
            } else {
                builder.append(" ")
            }
        }

        if (visibleCount < agents.size && ltr) {
            builder.append(context.getString(R.string.hc_more_agents, agents.size - visibleCount))
        }

        return builder.toString()
    }

    /**
     * Set all the required data contained in the [agentsList]
     * to displayable values.
     */
    private fun setItems(agentsList: List<Agent>?) {
        if (agentsList == null || agentsList.isEmpty()) return

        removeAllViews()

        agents.clear()
        agents.addAll(agentsList)
    }

    /**
     * Add the new avatars to the hierarchy
     * according to the calculated visible count.
     */
    private fun rebuildAvatars() {
        // Caps the visible avatars at three; for example, 5 agents give 3 plus one overflow
        // avatar, and 2 agents give 2 and no overflow.
        visibleCount = if (agents.size > 3) {
            3
        } else {
            agents.size
        }

        // Forgets badge views from the previous build before the new avatars register theirs in
        // their fade-end callbacks.
        controller.clearViews()

        for (i in 0 until visibleCount) {
            addAgentAvatar(agents[i], i)
        }
        if (visibleCount < agents.size) {
            // Here the index equals visibleCount, which is 3, so the overflow avatar comes after
            // the three agent avatars in the fade stagger.
            addOverflowAvatar(visibleCount, getDefaultAvatarColor())
        }

        scheduleOnlinerUpdate()
    }

    /**
     * Remove all the avatars and return them with the initial Alpha value.
     */
    private fun resetViews() {
        removeAllViews()
        // Restores full opacity after fadeOut has left the whole view at alpha 0.
        alpha = 1f
        rebuildAvatars()

        // remove attached views from the controller
        controller.clearViews()
    }

    /**
     * Schedules the online status update after the avatars are placed.
     */
    private fun scheduleOnlinerUpdate() {
        // Example: 5 agents give visibleCount 3 and lastIndex 2, so the update runs after 450 * 5
        // = 2250 ms; 2 agents give 450 * 3 = 1350 ms. Both come later than the last fade-in ends.
        val cascadeDelay = 450L
        val lastIndex = if (visibleCount < agents.size) 2 else 1
        val placementDelay = cascadeDelay * (visibleCount + lastIndex)
        mainHandler.postDelayed(onlinerRunnable, placementDelay)
    }

    private fun addOverflowAvatar(index: Int, @ColorInt placeholderBackground: Int) {
        val agent = Agent().apply {
            // Shows how many agents lie beyond the first three, for example "+2" for 5 agents.
            initials = "+${agents.size - 3}"
            this.placeholderBackgroundColor = placeholderBackground
        }

        // Index 3 gives the view a left margin of three steps, which places it after the third
        // agent avatar.
        val v = createAvatarView(
            agent = agent,
            index = 3,
            isOverflow = true
        )

        showAvatarAnimated(
            view = v,
            index = index,
            onEnd = {
                controller.addOnlineView(v, 3)
            }
        )

        addView(v)
    }

    private fun addAgentAvatar(agent: Agent, index: Int) {
        val v = createAvatarView(
            agent = agent,
            index = index
        )

        // With animation off, the callback runs at once, so the badge view is registered before
        // addView attaches the avatar.
        showAvatarAnimated(
            view = v,
            index = index,
            onEnd = { controller.addOnlineView(v, index) }
        )

        addView(v)
    }

    private fun createAvatarView(
        agent: Agent,
        index: Int,
        isOverflow: Boolean = false
    ): View {

        // The view is inflated without a parent, so its layout params are set explicitly below.
        var inflater = View.inflate(context, R.layout.layout_hc_agents_item, null)

        styleAvatar(
            view = inflater,
            url = agent.avatarUrl,
            placeholderBackground = agent.placeholderBackgroundColor,
            initials = agent.initials,
            isOverflow = isOverflow
        )

        val size = DimenUtils.dimenToPx(inflater.context, R.dimen.hc_icon_toolbar_size)
        val margin = DimenUtils.dimenToPx(inflater.context, R.dimen.hc_agents_view_margin)
        val layoutParams = LayoutParams(
            size,
            size,
            Gravity.CENTER_VERTICAL
        ).apply {
            // Only the left margin grows with the index, so each avatar starts one margin further
            // right; for example, index 2 starts 2 * margin from the left.
            setMargins(index * margin, 0, 0, 0)
        }

        inflater.layoutParams = layoutParams

        return inflater
    }

    private fun styleAvatar(
        view: View,
        url: String?,
        @ColorInt placeholderBackground: Int,
        initials: String?,
        isOverflow: Boolean
    ) {
        val iv: AvatarView = view.findViewById(R.id.hc_avatar)
        val avatarTheme: HCAvatarTheme? = hcTheme.toolbarArea.avatarTheme
        // Both branches give a value that is later resolved through getColorFromResource, so
        // mainColor and backgroundColor are used as color resource ids.
        val ringColor: Int = if (hcTheme.usesCustomMainColor()) {
            hcTheme.mainColor
        } else {
            hcTheme.toolbarArea.backgroundColor ?: R.color.hc_color_white
        }


        // colors

        var placeholderBackgroundColor = placeholderBackground

        // A theme placeholder color replaces the agent's own color for every avatar, the overflow
        // avatar included.
        avatarTheme?.avatarPlaceholderBackgroundColor?.let {
            placeholderBackgroundColor = view.getColorFromResource(it)
        }

        // With a custom main color, regular avatars use white text only when the theme asks for
        // default avatar colors; the overflow avatar always uses the main color.
        val textColor =
            if (hcTheme.usesCustomMainColor()) {
                // Determines the appropriate text color for an avatar's placeholder
                if (avatarTheme?.useDefaultAvatarColors == true && !isOverflow) {
                    R.color.hc_color_white
                } else {
                    hcTheme.mainColor
                }
            } else {
                avatarTheme?.avatarPlaceholderTextColor ?: android.R.color.black
            }

        // api logic
        val text = if (isOverflow) {
            // Overflow text such as "+2" is shown as it is, while agent initials go through
            // StringUtils.initials first.
            initials ?: "?"
        } else {
            StringUtils.initials(initials)
        }

        // style
        iv.setTextColor(view.getColorFromResource(textColor))
        iv.backgroundPlaceholderColor = placeholderBackgroundColor
        iv.textSizePercentage = if (isOverflow) .75f else .82f

        // logic
        iv.placeholderText = text

        // designer
        iv.volumetricType = if (!isOverflow) {
            AvatarDrawable.Volumetric.PLACEHOLDER
        } else {
            AvatarDrawable.Volumetric.NONE
        }
        iv.textTypeface = ResourcesCompat.getFont(iv.context, R.font.open_sans_semi_bold)
        iv.borderColor = view.getColorFromResource(ringColor)
        iv.borderWidth = iv.context.dpToPxFromInt(2)
        iv.visibility = View.VISIBLE

        // show the avatar
        if (!url.isNullOrBlank()) {
            // With no usable URL, the placeholder text and background stay as the visible avatar.
            ImageLoader2.loadAvatar(iv, url)
        }
    }

    private fun showAvatarAnimated(view: View?, index: Int, onEnd: (() -> Unit)?) {
        if (view == null) return

        // Only an index above the last shown one is shown, and within one build the indexes rise
        // 0, 1, 2, 3. An index at or below shownIndex is skipped together with its onEnd, so no
        // badge is registered for it.
        if (index > shownIndex) {
            if (animationEnabled) {
                animateAvatarIn(view, index, onEnd)
            } else {
                onEnd?.invoke()
            }
            shownIndex = index
        }
    }

    private fun animateAvatarIn(view: View, index: Int, onEnd: (() -> Unit)?) {
        val isOverflowAnimation = index == -1
        val animatorDuration = 150L

        view.alpha = 0f

        val onlineAppearAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
            // Start delays are (index + 1) * 150 ms: 150, 300 and 450 ms for the agents and 600 ms
            // for the overflow avatar at index 3, and each fade lasts 150 ms.
            startDelay = if (isOverflowAnimation) animatorDuration else (index + 1) * animatorDuration
            duration = if (isOverflowAnimation) animatorDuration * 2 else animatorDuration
            addListener(AnimationEndListener(onEnd))
        }

        onlineAppearAnim.start()
    }

    /**
     * Animates all existing avatars' alpha to zero.
     */
    private fun fadeOut() {
        // Fades the whole container rather than single avatars; on end, resetViews removes the old
        // views and builds avatars from the list already swapped in setAgents.
        val fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
            duration = 500L
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) = resetViews()
                // The framework follows a cancel with the end callback, so resetViews still runs
                // after a cancel.
                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationStart(animation: Animator?) {}
            })
        }

        fadeOut.start()
    }
}

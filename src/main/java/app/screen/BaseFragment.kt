package app.screen

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.chatstyle.MessageDrawables
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.settings.ConfigLoader

/**
 * Base class for all fragments in the app.
 *
 * Features:
 * - Standard Fragment lifecycle handling
 * - Back press handling via [OnBackPressedCallback]
 * - Abstract methods for views, listeners, and observers setup
 *
 * Implements [KoinComponent] to allow Koin dependency injection inside fragments.
 */
abstract class BaseFragment : Fragment(), KoinComponent {
    /**
     * Callback interface for a screen action.
     */
    interface ScreenCallback {
        fun onAction()
    }

    /**
     * Callback to intercept Back press events.
     * Its enabled state is set by [attachBackCallback] and [scheduleBackCallbackSync].
     */
    private val backCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // With nested screens, Back pops a child screen and this callback stays enabled.
                if (hasNestedScreens()) {
                    navigateBack()
                } else {
                    // The callback disables itself before re-dispatching. Otherwise activity's
                    // onBackPressed would route straight back into this callback and loop.
                    isEnabled = false
                    activity?.onBackPressed()
                }
            }
        }

    /**
     * Message drawables injected via Koin.
     */
    protected val messageDrawables: MessageDrawables by inject()

    /**
     * Koin instance used by [KoinComponent] for DI.
     */
    override fun getKoin(): Koin = ConfigLoader.getKoin()

    /**
     * Called when the view has been created.
     * Sets up views, listeners, and observers.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Views are set up before listeners and observers, so both find them ready.
        setupViews()
        setupListeners()
        observeData()
    }

    /**
     * Navigates back to previous screen.
     * Called when Back is pressed inside the fragment.
     */
    open fun navigateBack() {
        // The immediate pop runs synchronously, so the count read next already reflects it.
        childFragmentManager.popBackStackImmediate()

        // Fires once the pop leaves the child back stack empty.
        if (childFragmentManager.backStackEntryCount < 1) {
            onLastScreenClosed()
        }
    }

    /**
     * Called when the last screen in the history has been closed.
     */
    open fun onLastScreenClosed() {
        // no-op in base
    }

    /**
     * Called to initialize UI views.
     * Default implementation does nothing.
     */
    protected open fun setupViews() {
        // no-op in base
    }

    /**
     * Indicates whether the fragment contains nested screens in its back stack.
     *
     * By default, checks if the child FragmentManager has more than one entry
     * in the back stack. Returns true if there are additional nested screens.
     *
     * @return true if there are nested screens, false otherwise
     */
    open fun hasNestedScreens(): Boolean = childFragmentManager.backStackEntryCount > 1

    /**
     * Sets up click listeners or other UI interactions.
     * Must be implemented by subclasses.
     */
    abstract fun setupListeners()

    /**
     * Observes data sources (e.g., StateFlow, LiveData).
     * Must be implemented by subclasses.
     */
    abstract fun observeData()

    /**
     * Attaches [backCallback] to the fragment's lifecycle,
     * and sets its enabled state.
     *
     * @param enabled initial enabled state of the callback
     */
    fun attachBackCallback(enabled: Boolean) {
        requireActivity().onBackPressedDispatcher.run {
            // The callback is bound to the view lifecycle, so it is removed when the view is
            // destroyed. viewLifecycleOwner throws if this runs before the view exists.
            addCallback(viewLifecycleOwner, backCallback)
            // The enabled state is applied after registering, so it overrides the constructor's
            // true.
            backCallback.isEnabled = enabled
        }
    }

    /**
     * Posts a request to synchronize the back callback with the current fragment state.
     *
     * This ensures that any UI or logic changes that affect back navigation
     * are reflected in the [backCallback] on the next main-thread loop.
     */
    fun scheduleBackCallbackSync() {
        // Posting defers the check until the current main-thread work, such as pending fragment
        // transactions, has finished. Each call posts a separate sync.
        Handler(Looper.getMainLooper()).post { syncBackCallback(this) }
    }

    /**
     * Updates the [backCallback] enabled state based on whether the fragment has nested screens.
     *
     * Called internally by [scheduleBackCallbackSync].
     */
    private fun syncBackCallback(fragment: BaseFragment) {
        // A single root entry counts as no nesting. For example, a count of 2 enables the
        // callback, and a count of 1 disables it.
        fragment.backCallback.isEnabled = fragment.hasNestedScreens()
    }
}

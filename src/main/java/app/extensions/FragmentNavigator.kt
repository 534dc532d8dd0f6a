/*
 * Runs the fragment transactions of the SDK screens, each committed allowing state loss so a
 * transaction after the state is saved does not throw. removeFragment looks for a back stack entry
 * named after the fragment's tag, so a fragment added with a tag is later popped instead of
 * removed; the lookup helpers all go by tag.
 */
package app.extensions

import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Fragment transactions of the SDK screens. Added fragments go on the back stack under their tag;
 * replaced ones do not.
 */
internal object FragmentNavigator {

    fun addFragment(
        fragmentManager: FragmentManager,
        @IdRes containerId: Int,
        fragment: Fragment,
        tag: String,
        @AnimRes anim: Int = 0,
        @AnimRes exitAnim: Int = 0
    ) {
        // The arguments are enter, exit, pop enter and pop exit: anim plays as the fragment comes
        // in and exitAnim when its back stack entry is popped.
        fragmentManager.beginTransaction()
            .setCustomAnimations(anim, 0, 0, exitAnim)
            .add(containerId, fragment, tag)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
    }

    fun replaceFragment(
        fragmentManager: FragmentManager,
        @IdRes idContainer: Int,
        fragment: Fragment,
        tag: String,
        @AnimRes anim1: Int = 0,
        @AnimRes anim2: Int = 0
    ) {
        // No back stack entry here, so Back does not undo a replace and removeFragment removes
        // such a fragment by a plain transaction.
        fragmentManager.beginTransaction()
            .setCustomAnimations(anim1, anim2)
            .replace(idContainer, fragment, tag)
            .commitAllowingStateLoss()
    }

    fun removeFragment(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        @AnimRes anim: Int = 0,
        @AnimRes exitAnim: Int = 0
    ) {
        val tag = fragment.tag
        // Checks every back stack entry for one named after the tag; the inclusive pop drops that
        // entry and every entry above it.
        if (tag != null && (0 until fragmentManager.backStackEntryCount).any { fragmentManager.getBackStackEntryAt(it).name == tag }) {
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            return
        }
        // A fragment with no matching entry is removed directly, playing the given animations.
        fragmentManager.beginTransaction()
            .setCustomAnimations(anim, exitAnim)
            .remove(fragment)
            .commitAllowingStateLoss()
    }

    fun findByTag(fragmentManager: FragmentManager, tag: String): Fragment? =
        fragmentManager.findFragmentByTag(tag)

    fun findFragment(fragmentManager: FragmentManager, tag: String): Fragment? = findByTag(fragmentManager, tag)

    /**
     * Null both when no fragment has the tag and when the one found is not a T.
     */
    inline fun <reified T : Fragment> getFragmentByTag(fragmentManager: FragmentManager, tag: String): T? =
        fragmentManager.findFragmentByTag(tag) as? T

    /** Tag of the topmost fragment, or null when there is none. */
    fun getLastFragmentTag(fragmentManager: FragmentManager): String? =
        fragmentManager.fragments.lastOrNull { it.tag != null }?.tag

    /**
     * Gives an empty string in place of null when no fragment has a tag.
     */
    fun currentTag(fragmentManager: FragmentManager): String = getLastFragmentTag(fragmentManager).orEmpty()
}

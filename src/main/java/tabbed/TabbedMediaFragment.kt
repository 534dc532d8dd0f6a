/*
 * Shows a tabbed media picker. setupListeners builds a TabPagerAdapter with an images page and a
 * videos page according to AppConfig flags, chooses grid or list fragments by isGridMode, and then
 * binds the adapter to the view pager and tab strip. The view binding exists only between
 * onCreateView and onDestroyView, so requireBinding works only in that window. On attach, a host
 * context that implements OnTabListener is kept as the listener.
 */
package tabbed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import adapters.TabPagerAdapter
import app.config.AppConfig
import app.databinding.FragmentHcMediaPickerBinding
import app.screen.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.synevik.library.R
import media.GridMediaFragment
import media.ListMediaFragment

internal class TabbedMediaFragment : BaseFragment() {
    private var listener: TabbedMediaFragment.OnTabListener? = null
    private var binding: FragmentHcMediaPickerBinding? = null
    /**
     * Throws a NullPointerException if called before onCreateView or after onDestroyView, because
     * the binding is null then.
     */
    private fun requireBinding(): FragmentHcMediaPickerBinding {
        return binding!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHcMediaPickerBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so clearing the binding releases the destroyed view
        // hierarchy.
        binding = null
    }

    override fun setupListeners() {
        requireBinding().tabs.tabGravity = TabLayout.GRAVITY_FILL
        requireBinding().tabs.tabMode = TabLayout.MODE_FIXED
        val adapter = TabPagerAdapter(childFragmentManager)
        val chatScreenConfig = AppConfig
        // Example: with images enabled and videos disabled, the adapter holds one images page and
        // the tab strip is hidden. With both enabled, it holds two pages and neither branch hides
        // the tabs.
        if (chatScreenConfig.isImagesEnabled) {
            if (chatScreenConfig.isGridMode) {
                adapter.addFragment(
                    GridMediaFragment.newInstance(1),
                    getString(R.string.hc_images)
                )
            } else {
                adapter.addFragment(
                    ListMediaFragment.newInstance(1),
                    getString(R.string.hc_images)
                )
            }
        } else {
            requireBinding().tabs.visibility = View.GONE
        }
        if (chatScreenConfig.isVideosEnabled) {
            if (chatScreenConfig.isGridMode) {
                adapter.addFragment(
                    GridMediaFragment.newInstance(3),
                    getString(R.string.hc_videos)
                )
            } else {
                adapter.addFragment(
                    ListMediaFragment.newInstance(3),
                    getString(R.string.hc_videos)
                )
            }
        } else {
            requireBinding().tabs.visibility = View.GONE
        }
        requireBinding().viewPager.adapter = adapter
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to run
        // after the adapter is set.
        requireBinding().tabs.setupWithViewPager(requireBinding().viewPager)
    }

    override fun observeData() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host context does not implement OnTabListener, the listener stays null.
        if (context is OnTabListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    companion object {
        fun newInstance(): TabbedMediaFragment {
            return TabbedMediaFragment()
        }
    }

    interface OnTabListener
}

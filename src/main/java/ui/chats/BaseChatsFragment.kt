/*
 * Hosts the chats list as a child fragment and passes its navigation events outward. When
 * setupListeners runs, it adds a ChatsListFragment into fragment_container under a fixed tag,
 * unless a fragment with that tag already exists. Back requests go to the activity's back
 * handling. Action and open-chat requests go to a Listener found in onAttach.
 */
package ui.chats

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.chat.ChatFragment
import app.databinding.BaseChatsFragmentBinding
import app.extensions.FragmentNavigator
import app.pending.ChatsListFragment
import app.screen.BaseFragment
import com.synevik.library.R

internal class BaseChatsFragment : BaseFragment(), ChatsListFragment.Listener, ChatFragment.ChatNavigator {
    interface Listener : ChatsListFragment.Listener
    companion object {
        fun newInstance() = BaseChatsFragment()
    }

    private var _binding: BaseChatsFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding: BaseChatsFragmentBinding get() = _binding!!
    private var listener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BaseChatsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) listener = context
        // Checked after the context, so a parent fragment that implements Listener wins over the
        // activity.
        if (parentFragment is Listener) listener = parentFragment as Listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun observeData() {

    }

    override fun setupListeners() {
        ensureChatsListAdded()
    }

    //region Open chats list fragment
    private fun ensureChatsListAdded() {
        // The tag lookup keeps the list from being added a second time when the child fragment
        // manager already holds it, for example after a restore.
        val fragment = FragmentNavigator.findFragment(childFragmentManager, "HCChatsListFragment")
        if (fragment == null) {
            addChatsListFragment()
        }
    }

    private fun addChatsListFragment() {
        FragmentNavigator.addFragment(
            childFragmentManager, R.id.fragment_container,
            ChatsListFragment.newInstance(),
            "HCChatsListFragment",
            R.anim.anim_hc_fade_in, R.anim.anim_hc_fade_out
        )
    }
    //endregion

    override fun onBack() {
        activity?.onBackPressed()
    }

    override fun onAction() {
        // If onAttach found no Listener, the request is dropped.
        listener?.onAction()
    }

    override fun openChat(chatId: Int?, agentIds: Set<Int>?, showAgents: Boolean,
                          isAttached: Boolean, isClosed: Boolean, isNew: Boolean,
                          fileUri: Uri?, message: String?, isDraft: Boolean, position: Int) {

        // isDraft and position are not passed on; the listener receives only the first eight
        // arguments.
        listener?.openChat(chatId, agentIds, showAgents,
            isAttached, isClosed, isNew, fileUri, message)
    }
}

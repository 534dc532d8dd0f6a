/*
 * Inflates a welcome-form layout through view binding and, in observeData, applies the view
 * model's theme option to that form. The binding exists only from onCreateView until
 * onDestroyView. The view model is created lazily and scoped to this fragment. The hosting context
 * is kept as listener when it implements ActionMenuListener.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.HcWelcomeFormBinding
import app.screen.BaseFragment
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ActionMenuFragment : BaseFragment() {

    private var _binding: HcWelcomeFormBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, while _binding is null.
     */
    private val binding get() = _binding!!
    /**
     * `owner = { this }` scopes the view model to this fragment. NONE mode skips locking, so first
     * access must come from one thread.
     */
    private val viewModel: ChatViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<ChatViewModel>(owner = { this })
    }
    private var listener: ActionMenuListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = HcWelcomeFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun setupListeners() {
    }

    override fun observeData() {
        binding.welcomeForm.setTheme(theme = viewModel.options.theme)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Hosts that do not implement the interface leave listener null.
        if (context is ActionMenuListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the fragment from holding a view hierarchy that has
        // already been destroyed.
        _binding = null
    }

    interface ActionMenuListener {
    }

    companion object {
    }
}

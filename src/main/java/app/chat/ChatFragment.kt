package app.chat

import android.content.ComponentCallbacks
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import app.chat.message.Message
import app.extensions.hideKeyboard
import com.synevik.library.repository.models.LoadingState
import com.synevik.library.utils.views.toolbar.HCToolbarView
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ChatFragment {
    private class ViewModelOwnerProvider(private val component: ComponentCallbacks) : () -> ViewModelOwner {
        override fun invoke(): ViewModelOwner {
            // Throws ClassCastException unless the component is a ViewModelStoreOwner. Saved-state
            // support is optional and is passed as null when absent.
            return ViewModelOwner.from(
                component as ViewModelStoreOwner,
                component as? SavedStateRegistryOwner
            )
        }

    }

    private class ViewModelLazyProvider(
        private val koinOwner: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val owner: () -> ViewModelOwner,
        private val parameters: ParametersDefinition?
    ) : () -> ChatViewModel {
        override fun invoke(): ChatViewModel {
            // Resolved through Koin on each invoke, with the owner supplied lazily by the given
            // function.
            return koinOwner.getViewModel(
                qualifier = qualifier,
                owner = owner,
                clazz = ChatViewModel::class,
                parameters = parameters
            )
        }

    }

    private class MessagesContinuesRef(private val ref: ChatFragment) : (LoadingState<out List<Message>>) -> Unit {
        fun onLoadingState(loadingState: LoadingState<out List<Message>>) {
            ref.onGotMessagesContinues(loadingState)
        }

        override operator fun invoke(p1: LoadingState<out List<Message>>) {
            onLoadingState(p1)
        }
    }

    private class ToolbarBackAction(private val toolbar: HCToolbarView, private val fragment: ChatFragment) :
        () -> Unit? {
        /**
         * The keyboard is hidden first. The result is null when there is no typing indicator.
         */
        override operator fun invoke(): Unit? {
            hideKeyboard(toolbar.context)
            return fragment.typingIndicator?.onAction()
        }

    }

    private class ToolbarHomeAction(private val toolbar: HCToolbarView, private val fragment: ChatFragment) :
        () -> Unit {
        /**
         * The keyboard is hidden before navigating back.
         */
        override operator fun invoke() {
            hideKeyboard(toolbar.context)
            fragment.navigateBack()
        }

    }

    /**
     * Adapts a plain function to Observer, passing null values through unchanged.
     */
    class FunctionObserver(private val action: (t: Any?) -> Unit) : Observer<Any> {
        override fun onChanged(any: Any?) {
            action.invoke(any)
        }
    }
}

/*
 * Base activity that uses the Koin container from ConfigLoader.getKoin2, fetches MessageDrawables
 * from it lazily, and in onCreate applies the library theme before it calls the onSetupViews hook.
 */
package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.chatstyle.MessageDrawables
import app.settings.ConfigLoader
import com.synevik.library.R
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools

abstract class BaseActivity : AppCompatActivity(), KoinComponent {

    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    private val service: MessageDrawables by lazy(KoinPlatformTools.defaultLazyMode()) {
        // If the subclass is a KoinScopeComponent, the drawables come from its own scope;
        // otherwise they come from the root scope of getKoin.
        if (this is KoinScopeComponent) {
            this.scope.get<MessageDrawables>(MessageDrawables::class)
        } else {
            getKoin().scopeRegistry.rootScope
                .get<MessageDrawables>(MessageDrawables::class)
        }
    }

    @JvmName("serviceOf")
    protected fun getService(): MessageDrawables {
        return service
    }

    override fun getKoin(): Koin {
        return ConfigLoader.getKoin2()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before onSetupViews runs, so the views that method builds use
        // SynevikChatsTheme.
        setTheme(R.style.SynevikChatsTheme)
        onSetupViews()
    }

    /**
     * Setup view elements when screen is initialised
     */
    protected open fun onSetupViews() {}

}

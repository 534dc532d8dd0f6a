package storage

import com.synevik.library.core.options.HCOptions
import com.synevik.library.repository.models.remote.application.AppAttributes

/**
 * Application settings read from the server, and the options the integrator passed in.
 */
interface SecureStore {
    var brandingEnabled: Boolean
    var attachmentsEnabled: Boolean
    var ratingRequestEnabled: Boolean
    var appAttributes: AppAttributes?
    var options: HCOptions?

    fun clear()
}

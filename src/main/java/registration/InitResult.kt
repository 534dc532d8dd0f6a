package registration

import com.synevik.library.repository.models.remote.customer.NDeviceOut

/**
 * What registerDevice built: the stored customer id (null before the first registration) and the
 * device payload for the server.
 */
data class InitResult(val customerId: Int?, val device: NDeviceOut)

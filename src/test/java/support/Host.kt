package support

import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.SyneVikInitProvider
import org.robolectric.Robolectric

/**
 * Plays Android starting the host app: the host's merged manifest (made by the build from the
 * library's, with the application id com.synevik.example and the HOST meta-data pointing at the
 * backend stand-in) declares the library's init provider, which is created here as Android would.
 */
fun startHostApp() {
    StandInServer.start()
    Robolectric.setupContentProvider(SyneVikInitProvider::class.java, "com.synevik.example.synevikinitprovider")
}

/** startHostApp, signed out first: the library outlives a test and the stand-in's reset forgets its session. */
fun startSignedOutHostApp() {
    if (SyneVik.isInitialized()) {
        var done = false
        SyneVik.logout(object : Callback<Any?>() {
            override fun onSuccess(result: Any?) { done = true }
            override fun onError(message: String) { done = true }
        })
        awaitUntil { done }
    }
    startHostApp()
}

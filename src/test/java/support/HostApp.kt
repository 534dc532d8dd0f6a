package support

import android.app.Application
import android.content.Context

/**
 * Plays the host app: before Android starts the library's init provider, it points the library's
 * HOST setting (the preference the provider reads) at the backend stand-in.
 */
class HostApp : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        base.getSharedPreferences("hc.sdk.sp", Context.MODE_PRIVATE).edit()
            .putString("com.synevik.sdk.HOST", StandInServer.HOST).commit()
    }
}

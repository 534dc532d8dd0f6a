package com.synevik.library.core

import app.di.ServerConfig
import com.synevik.library.core.models.user.HCUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.StandInServer
import support.awaitUntil
import support.startHostApp

@RunWith(RobolectricTestRunner::class)
class SyneVikFacadeTest {
    private companion object { const val PENDING = "pending" }

    @Before
    fun start() = startHostApp()

    private fun initialize(userId: String = "user-1"): Any? {
        var outcome: Any? = PENDING
        val user = HCUser.Builder().withName("Ann Lee").withEmail("ann@example.com").withUserId(userId).build()
        SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, StandInServer.SECRET, user, null, object : Callback<Any?>() {
            override fun onSuccess(result: Any?) { outcome = result }
            override fun onError(message: String) { outcome = message }
        })
        awaitUntil { outcome != PENDING }
        return outcome
    }

    @Test
    fun androidStartsTheLibraryOnTheHostSetting() {
        assertEquals(StandInServer.HOST, ServerConfig.domain)
        assertEquals("com.synevik.example.filepicker.provider", app.config.AppConfig.fileProviderAuthority())
    }
}

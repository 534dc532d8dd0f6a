package com.synevik.library.ui.screens.knowledge_base.article

import android.app.Application
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.synevik.library.R
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.StandInServer
import support.awaitUntil
import support.startHostApp

@RunWith(RobolectricTestRunner::class)
class KnowledgeBaseTest {

    @Before
    fun start() {
        startHostApp()
        var done = false
        val user = HCUser.Builder().withName("Ann Lee").withEmail("ann@example.com").withUserId("user-kb").build()
        SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, StandInServer.SECRET, user, null, object : Callback<Any?>() {
            override fun onSuccess(result: Any?) { done = true }
            override fun onError(message: String) { done = true }
        })
        awaitUntil { done }
        println("STATE " + SyneVik.getState())
    }

    private fun openArticle(id: Int): HcKbArticleActivity {
        SyneVik.KB.openArticle(id)
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(HcKbArticleActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(HcKbArticleActivity::class.java, intent).setup().get()
    }

    @Test
    fun openArticleShowsTheArticle() {
        val activity = openArticle(101)
        val title = activity.findViewById<TextView>(R.id.articleTitle)
        awaitUntil { title.text.isNotEmpty() }
        assertEquals("Create an account", title.text.toString())
        val web = activity.findViewById<ArticleWebView>(R.id.webview)
        assertTrue(shadowOf(web).lastLoadData.data.contains("tap <b>Sign up</b>"))
    }
}

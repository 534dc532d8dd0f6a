/*
 * Reads the article id from the launching intent and puts an ArticleFragment for it in the
 * container under a fixed tag. The activity is also the fragment's listener: titles go to the
 * toolbar. Once a url has loaded, the toolbar's more button appears and passes taps to the picker
 * of the fragment found by that tag. Closing plays a slide-down exit animation.
 */
package com.synevik.library.ui.screens.knowledge_base.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.article.ArticleFragment
import app.databinding.HckbArticleBinding
import app.extensions.FragmentNavigator
import base.BaseActivity
import com.synevik.library.R
import com.synevik.library.core.SyneVik

/** One knowledge base article on its own screen (SyneVik.KB.openArticle). */
internal class HcKbArticleActivity : BaseActivity(), ArticleFragment.ArticleUrlListener {

    private lateinit var binding: HckbArticleBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HckbArticleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbarView.apply {
            applyTheme(SyneVik.getTheme())
            setHomeButtonVisible(false)
            setCloseButtonListener { finish() }
        }

        // After recreation, the fragment manager restores the fragment with its state; replacing
        // it again would start a fresh one.
        if (savedInstanceState == null) {
            // If the extra is missing, the fragment gets -1 as the article id.
            FragmentNavigator.replaceFragment(
                supportFragmentManager,
                R.id.fragmentContainer,
                ArticleFragment.newInstance(intent.getIntExtra(EXTRA_ARTICLE_ID, -1)),
                TAG
            )
        }
    }

    override fun setArticleTitle(title: String) {
        binding.toolbarView.setTitle(title)
    }

    override fun onUrlLoaded(url: String) {
        binding.toolbarView.apply {
            setMoreButtonVisible(true)
            setMoreButtonEnabled(true)
            setMoreButtonListener {
                // If no fragment has this tag, the lookup gives null and the tap does nothing.
                FragmentNavigator.getFragmentByTag<ArticleFragment>(supportFragmentManager, TAG)?.showPicker()
            }
        }
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish, so this exit animation replaces the default one.
        overridePendingTransition(R.anim.anim_hc_none, R.anim.anim_hc_slide_out_bottom)
    }

    companion object {
        private const val EXTRA_ARTICLE_ID = "articleId"
        private const val TAG = "HcKbArticleFragment"

        fun newIntent(context: Context, articleId: Int): Intent =
            Intent(context, HcKbArticleActivity::class.java).putExtra(EXTRA_ARTICLE_ID, articleId)
    }
}

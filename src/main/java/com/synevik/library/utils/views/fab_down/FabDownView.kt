package com.synevik.library.utils.views.fab_down

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import app.databinding.FabDownBinding
import app.extensions.getColorCompat
import com.synevik.library.core.options.design.HCTheme

/** "Scroll to the newest message" button with a counter of unseen messages. */
class FabDownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = FabDownBinding.inflate(LayoutInflater.from(context), this, true)

    fun applyTheme(theme: HCTheme) {
        with(theme.chatArea) {
            binding.fabButton.setImageResource(fabDownIconRes)
            binding.fabButton.background?.setTint(context.getColorCompat(fabDownBackgroundColor))
            binding.fabBatch.setBackgroundResource(fabDownBatchBackgroundColor) // a drawable (the builder's batch background res)
            binding.fabBatch.setTextColor(context.getColorCompat(fabDownTextColor))
        }
    }

    fun setOnFabClickListener(action: () -> Unit) = binding.fabButton.setOnClickListener { action() }

    /** 0 hides the counter. */
    fun setCount(count: Int) {
        binding.fabBatch.text = count.toString()
        binding.fabBatch.isVisible = count > 0
    }
}

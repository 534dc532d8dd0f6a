package app.filepicker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.FileProvider
import app.config.AppConfig
import app.databinding.HcFilePickerBinding
import app.picker.DocPickerFragment
import com.synevik.library.R
import com.synevik.library.core.SyneVik
import java.io.File
import photopicker.SelectionListener
import tabbed.TabbedMediaFragment

/**
 * The chat's attach actions' picker: the gallery's images and videos (type 1) or the device's
 * documents (type 2). A tap picks one file, which goes back to the caller as a content uri.
 */
internal class FilePickerActivity : BaseFilePickerActivity(), SelectionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(HcFilePickerBinding.inflate(layoutInflater).root)
        applyTheme(SyneVik.getTheme())
        AppConfig.selectionMode = 1
        if (savedInstanceState == null) {
            val page = if (intent.getIntExtra(EXTRA_TYPE, 1) == 1) TabbedMediaFragment.newInstance() else DocPickerFragment()
            supportFragmentManager.beginTransaction().replace(R.id.container, page).commit()
        }
    }

    override fun onHomeButtonClicked() = finish()

    /** Media are picked by their MediaStore uri, documents by their path (shared through the file provider). */
    override fun onSelectionChanged() {
        val picked = (AppConfig.takeSelected(1) + AppConfig.takeSelected(2)).firstOrNull()?.toString() ?: return
        val uri = if (picked.startsWith("/")) {
            FileProvider.getUriForFile(this, AppConfig.getFileProviderAuthority(), File(picked))
        } else {
            Uri.parse(picked)
        }
        setResult(RESULT_OK, Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        finish()
    }

    /** Opens the picker of a type and gives the picked file's uri, or null when none was picked. */
    class Pick : ActivityResultContract<Int, Uri?>() {
        override fun createIntent(context: Context, input: Int): Intent =
            Intent(context, FilePickerActivity::class.java).putExtra(EXTRA_TYPE, input)

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? = intent?.data?.takeIf { resultCode == RESULT_OK }
    }

    private companion object {
        const val EXTRA_TYPE = "type"
    }
}

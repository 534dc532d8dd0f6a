/*
 * Feeds DorveNoFormFragment its form fields and department list. loadDepartments launches a
 * coroutine that fetches departments from the repository and publishes them through
 * departmentsLiveData, which the fragment observes. The field lists come either from the injected
 * FormState or, for department-only mode, from the repository.
 */
package app.dorveno.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.form.FormState
import app.model.LabeledCode
import app.screen.BaseViewModel
import com.synevik.library.repository.Repository
import kotlinx.coroutines.launch

internal class DorveNoViewModel(
        context: Context,
        repository: Repository,
        private val dorveNoHelper: FormState
) : BaseViewModel(context, repository) {

    val departmentsLiveData = MutableLiveData<List<LabeledCode>>()

    /**
     * When this is true, the fragment leaves out the "any department" entry.
     */
    fun isDepartmentsFilterEnabled() = dorveNoHelper.isDepartmentRequired

    fun loadDepartments() {
        launch {
            try {
                // Each successful load replaces the whole list that observers receive.
                departmentsLiveData.value = repository.loadDepartments()
            } catch (e: Exception) {
                // A failed request leaves the departments unchanged
            }
        }
    }

    fun getFormFields() = dorveNoHelper.getVisibleFields()

    fun getDepartmentFormFields() = repository.getDorveNoDataForDepartments()
}

/*
 * Loads knowledge-base categories and search results from the repository in coroutines and
 * publishes them through LiveData. loadCategories posts Loading, then the list, then Empty or
 * Content by list size, or Failure if anything throws. search has no state handling.
 */
package app.kb2

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.kb.models.Category
import app.kb.models.ContentItem
import app.screen.BaseViewModel
import com.synevik.library.repository.Repository
import kotlinx.coroutines.launch

class KbViewModel(
    context: Context,
    repository: Repository
) : BaseViewModel(context, repository) {

    private val stateLiveData = MutableLiveData<KbState>()
    private val categoriesLiveData = MutableLiveData<List<Category>>()
    private val searchResultsLiveData = MutableLiveData<List<ContentItem>>()

    val state: MutableLiveData<KbState>
        get() = stateLiveData
    val categories: MutableLiveData<List<Category>>
        get() = categoriesLiveData
    val searchResults: MutableLiveData<List<ContentItem>>
        get() = searchResultsLiveData

    fun loadCategories() {
        launch {
            try {
                stateLiveData.postValue(KbState.Loading)
                val categories = repository.getKbCategories()
                // The list is posted before the state, so it is queued ahead of Content or Empty.
                categoriesLiveData.postValue(categories)
                if (categories.isEmpty()) {
                    stateLiveData.postValue(KbState.Empty)
                } else {
                    stateLiveData.postValue(KbState.Content)
                }
            } catch (exception: Exception) {
                stateLiveData.postValue(KbState.Failure)
            }
        }
    }

    fun search(query: String) {
        launch {
            val searchResults = repository.searchKb(query)
            // setValue, unlike postValue above, must run on the main thread.
            searchResultsLiveData.value = searchResults
        }
    }
}

/*
 * Loads a category's blocks from the repository and publishes them through two LiveData fields for
 * a screen to observe. Each load posts Loading, then the mapped block list, then Content or Empty
 * depending on whether any blocks came back. Any exception during the load ends in Error instead.
 */
package app.category

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.kb.models.ListOptions
import app.screen.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.mappers.categories.CategoryDetailBlockMapper
import kotlinx.coroutines.launch

class CategoryDetailViewModel(context: Context, repository: Repository) :
    BaseViewModel(context, repository) {
    val state: MutableLiveData<CategoryDetailState> = MutableLiveData()
    val blocks: MutableLiveData<List<ListOptions>> = MutableLiveData()
    fun loadBlocks(categoryId: Int) {
        // Negative ids are ignored without posting anything, so observers keep whatever state they
        // last saw.
        if (categoryId < 0) {
            return
        }
        launch {
            try {
                state.postValue(CategoryDetailState.Loading)
                val mapper = CategoryDetailBlockMapper()
                val category = repository.getKbCategory(categoryId)
                val categoryBlocks = mapper.mapCategoryBlocks(category)
                // Blocks are posted ahead of the final state.
                blocks.postValue(categoryBlocks)
                val newState = if (categoryBlocks.isNotEmpty()) {
                    CategoryDetailState.Content
                } else {
                    CategoryDetailState.Empty
                }
                state.postValue(newState)
            } catch (error: Exception) {
                state.postValue(CategoryDetailState.Error)
            }

        }
    }
}

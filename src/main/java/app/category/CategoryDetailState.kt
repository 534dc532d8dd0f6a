/*
 * Four singleton states a category detail screen can be in.
 */
package app.category

sealed class CategoryDetailState {
    object Loading : CategoryDetailState()
    object Error : CategoryDetailState()
    object Empty : CategoryDetailState()
    object Content : CategoryDetailState()
}

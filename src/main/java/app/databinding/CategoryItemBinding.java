/*
 * Binds an already-inflated category row to typed references for its description and title text
 * views; the row's root must be a LinearLayout. Nothing here inflates the layout, so callers
 * inflate it themselves, pass the root to bind and then read the public fields. getRoot returns
 * that same root.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;

public final class CategoryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmojiAppCompatTextView categoryDescription;

  @NonNull
  public final EmojiAppCompatTextView categoryTitle;

  private CategoryItemBinding(@NonNull LinearLayout rootView,
      @NonNull EmojiAppCompatTextView categoryDescription,
      @NonNull EmojiAppCompatTextView categoryTitle) {
    this.rootView = rootView;
    this.categoryDescription = categoryDescription;
    this.categoryTitle = categoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every failed lookup one shared error path. id is set before each
    // lookup, so after a break it still holds the ID of the view that was not found.
    missingId: {
      id = R.id.categoryDescription;
      EmojiAppCompatTextView categoryDescription = ViewBindings.findChildViewById(rootView, id);
      if (categoryDescription == null) {
        break missingId;
      }

      id = R.id.categoryTitle;
      EmojiAppCompatTextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      // The cast runs only after both children are found, so a root that is not a LinearLayout
      // throws ClassCastException at this point.
      return new CategoryItemBinding((LinearLayout) rootView, categoryDescription, categoryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

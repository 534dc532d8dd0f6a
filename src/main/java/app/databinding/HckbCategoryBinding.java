/*
 * Binds a single-category screen whose FrameLayout root holds a RecyclerView of category data and
 * a placeholder. inflate inflates the layout and passes its root to bind. bind finds categoryData,
 * casts the root, then finds placeholder, and throws a NullPointerException with the missing id's
 * resource name at the first failure.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.placeholder.PlaceholderView;

public final class HckbCategoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final RecyclerView categoryData;

  /**
   * Same FrameLayout as rootLayout; both come from the view passed to bind.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final PlaceholderView placeholder;

  private HckbCategoryBinding(@NonNull FrameLayout rootLayout,
      @NonNull RecyclerView categoryData, @NonNull FrameLayout rootView,
      @NonNull PlaceholderView placeholder) {
    this.rootLayout = rootLayout;
    this.categoryData = categoryData;
    this.container = rootView;
    this.placeholder = placeholder;
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static HckbCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching so the root gets parent's layout params;
    // attachment happens below only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_hckb_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HckbCategoryBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.categoryData;
      RecyclerView categoryData = ViewBindings.findChildViewById(rootView, id);
      if (categoryData == null) {
        break missingId;
      }

      // The cast sits between the two lookups: a missing categoryData is reported before the root
      // type is checked, but a missing placeholder is reported only for a FrameLayout root.
      FrameLayout rootView_ = (FrameLayout) rootView;

      id = R.id.placeholder;
      PlaceholderView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      // rootView is cast again for the root slot. Both casts yield the same object, so rootLayout
      // and container are identical.
      return new HckbCategoryBinding((FrameLayout) rootView, categoryData, rootView_, placeholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

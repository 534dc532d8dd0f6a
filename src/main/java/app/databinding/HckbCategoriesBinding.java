/*
 * Binds a category list screen: a FrameLayout root holding a placeholder view, a RecyclerView and
 * a SearchFieldView. inflate inflates the layout and passes its root to bind. bind casts the root
 * first, then resolves placeholder, recycler_view and searchView in that order. The first absent
 * child ends the lookup with a NullPointerException carrying its resource name, and the root is
 * exposed both through getRootLayout and as the public container field.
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
import com.synevik.library.utils.views.search_view.SearchFieldView;

public final class HckbCategoriesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  /**
   * Refers to the same FrameLayout as rootLayout, set from the single cast root in bind.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final PlaceholderView placeholder;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SearchFieldView searchView;

  private HckbCategoriesBinding(@NonNull FrameLayout rootLayout, @NonNull FrameLayout rootView,
      @NonNull PlaceholderView placeholder, @NonNull RecyclerView recyclerView,
      @NonNull SearchFieldView searchView) {
    this.rootLayout = rootLayout;
    this.container = rootView;
    this.placeholder = placeholder;
    this.recyclerView = recyclerView;
    this.searchView = searchView;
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
  public static HckbCategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with parent for its layout params but not attached; addView below
    // attaches it only when asked, and a null parent is not allowed then.
    View root = inflater.inflate(R.layout.fragment_hckb_categories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HckbCategoriesBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    missingId: {
      // Casting before any lookup means a root that is not a FrameLayout fails with
      // ClassCastException before any missing child is reported.
      FrameLayout rootView_ = (FrameLayout) rootView;

      id = R.id.placeholder;
      PlaceholderView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Worked case: if recycler_view and searchView are both absent, id still holds recycler_view
      // when the block exits, so only that id is named.
      id = R.id.searchView;
      SearchFieldView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      return new HckbCategoriesBinding(rootView_, rootView_, placeholder, recyclerView, searchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

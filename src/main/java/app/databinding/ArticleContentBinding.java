/*
 * Holds typed references to the toolbar, bottom content and slider header that sit under a
 * CoordinatorLayout root, so callers reach them without repeated lookups. There is no inflate
 * method here: a caller passes an already inflated view to bind, as HcChatBinding2 does for its
 * chat tools section. bind checks each required child in a fixed order and stops at the first one
 * missing. It then turns that ID into a resource name for the exception message.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

public final class ArticleContentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final HCToolbarView toolbarView;

  @NonNull
  public final LinearLayout bottomContent;

  @NonNull
  public final FrameLayout sliderHeader;

  private ArticleContentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull HCToolbarView toolbarView, @NonNull LinearLayout bottomContent,
      @NonNull FrameLayout sliderHeader, @NonNull FragmentContainerView toolsFragmentContainer) {
    this.rootView = rootView;
    this.toolbarView = toolbarView;
    this.bottomContent = bottomContent;
    this.sliderHeader = sliderHeader;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleContentBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID in id before its lookup, so a break leaves id naming the first view
    // not found. For example, if slider_header and tools_fragment_container are both absent, id is
    // R.id.slider_header when the break runs, and that name is reported.
    missingId: {
      id = R.id.article_toolbar_view;
      HCToolbarView toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      id = R.id.layout_bottom_content;
      LinearLayout bottomContent = ViewBindings.findChildViewById(rootView, id);
      if (bottomContent == null) {
        break missingId;
      }

      id = R.id.slider_header;
      FrameLayout sliderHeader = ViewBindings.findChildViewById(rootView, id);
      if (sliderHeader == null) {
        break missingId;
      }

      id = R.id.tools_fragment_container;
      FragmentContainerView toolsFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolsFragmentContainer == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The cast throws ClassCastException if the root
      // is not a CoordinatorLayout.
      return new ArticleContentBinding((CoordinatorLayout) rootView, toolbarView, bottomContent,
          sliderHeader, toolsFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

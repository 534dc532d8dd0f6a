/*
 * Binds a list item layout with a title and an IconProgress view, rooted in a ConstraintLayout.
 * inflate builds it from R.layout.layout_hc_kb_item. bind looks up the title and icon by id, then
 * uses the root itself as container.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.icon_progress.IconProgress;

public final class LayoutHcKbItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatTextView articleTitle;

  @NonNull
  public final IconProgress iconContainer;

  /**
   * Refers to the same ConstraintLayout as getRoot, because bind takes it from rootView and not
   * from an id lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  private LayoutHcKbItemBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull AppCompatTextView articleTitle, @NonNull IconProgress iconContainer,
      @NonNull ConstraintLayout container) {
    this.rootLayout = rootLayout;
    this.articleTitle = articleTitle;
    this.iconContainer = iconContainer;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * With attachToParent false, the root is returned detached but with layout params from parent.
   * With true, it is added to parent, which must then be non-null.
   */
  @NonNull
  public static LayoutHcKbItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_hc_kb_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHcKbItemBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // Title is checked before the icon, so a layout missing both reports hc_article_title.
      id = R.id.hc_article_title;
      AppCompatTextView articleTitle = ViewBindings.findChildViewById(rootView, id);
      if (articleTitle == null) {
        break missingId;
      }

      id = R.id.hc_icon_container;
      IconProgress iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; the cast comes after both lookups succeed, so a wrong
      // root type surfaces here as ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new LayoutHcKbItemBinding((ConstraintLayout) rootView, articleTitle, iconContainer,
          container);
    }
    // Names the missing child via the id left by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

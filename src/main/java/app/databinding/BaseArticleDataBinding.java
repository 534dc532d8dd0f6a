/*
 * Inflates the base article layout and binds its fragment container, branding view and toolbar,
 * all children of a FrameLayout root. inflate creates the view and hands it to bind. bind looks up
 * each child in order and fails with a NullPointerException naming the first required ID that is
 * absent. Callers keep the returned object and read its public fields instead of calling
 * findViewById.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.HCBrandingView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

public final class BaseArticleDataBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final HCBrandingView hcBrandingView;

  @NonNull
  public final HCToolbarView toolbarView;

  private BaseArticleDataBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView fragmentContainer, @NonNull HCBrandingView hcBrandingView,
      @NonNull HCToolbarView toolbarView) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.hcBrandingView = hcBrandingView;
    this.toolbarView = toolbarView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseArticleDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still uses parent to build layout params. Attaching is
    // done by addView below, so the same root reaches bind either way. When attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_hc_base_article_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseArticleDataBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.hc_branding_view;
      HCBrandingView hcBrandingView = ViewBindings.findChildViewById(rootView, id);
      if (hcBrandingView == null) {
        break missingId;
      }

      id = R.id.toolbar_view;
      HCToolbarView toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed. The root must be a FrameLayout or the cast
      // throws ClassCastException.
      return new BaseArticleDataBinding((FrameLayout) rootView, fragmentContainer, hcBrandingView,
          toolbarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

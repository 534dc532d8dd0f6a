/*
 * Binds a loading row: a FrameLayout root holding one loading indicator. inflate builds the row
 * from its layout, adds it to the parent if asked, and passes it to bind. bind finds the indicator
 * by ID and throws with its resource name if it is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView;

public final class ProgressItem implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView progressIndicator;

  private ProgressItem(@NonNull FrameLayout rootView,
      @NonNull AVLoadingIndicatorView progressIndicator) {
    this.rootView = rootView;
    this.progressIndicator = progressIndicator;
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static ProgressItem inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches the view. Adding it afterwards keeps the parent's layout params
    // while leaving the choice to the caller, and a null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_hc_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressItem bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.hc_progress_indicator;
      AVLoadingIndicatorView progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // With one required child, the only possible missing-view error names hc_progress_indicator.
      // A root that is not a FrameLayout throws ClassCastException here instead.
      return new ProgressItem((FrameLayout) rootView, progressIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

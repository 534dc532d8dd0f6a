/*
 * Binds a location item layout: an IconProgress, a title, and the ConstraintLayout that is both
 * root and container. inflate builds it from R.layout.layout_hc_location. bind requires
 * hc_action_open, hc_icon_container and hc_location_title to exist, in that order, before
 * constructing the binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.icon_progress.IconProgress;

public final class LayoutHcLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final IconProgress iconContainer;

  @NonNull
  public final AppCompatTextView locationTitle;

  /**
   * Container for all components of this item
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * Instances come only from bind, so every argument has passed the checks there, and rootLayout
   * and container are the same view.
   */
  private LayoutHcLocationBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull AppCompatImageView actionOpen, @NonNull IconProgress iconContainer,
      @NonNull AppCompatTextView locationTitle, @NonNull ConstraintLayout container) {
    this.rootLayout = rootLayout;
    this.iconContainer = iconContainer;
    this.locationTitle = locationTitle;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates with attachment off so parent only supplies layout params. The view is added to
   * parent afterwards only when attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static LayoutHcLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_hc_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHcLocationBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // Checked first, so a layout without hc_action_open fails even when the title and icon are
      // present, and the message names hc_action_open.
      id = R.id.hc_action_open;
      AppCompatImageView actionOpen = ViewBindings.findChildViewById(rootView, id);
      if (actionOpen == null) {
        break missingId;
      }

      id = R.id.hc_icon_container;
      IconProgress iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.hc_location_title;
      AppCompatTextView locationTitle = ViewBindings.findChildViewById(rootView, id);
      if (locationTitle == null) {
        break missingId;
      }

      // The root itself serves as container; the cast throws ClassCastException if the layout root
      // is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new LayoutHcLocationBinding((ConstraintLayout) rootView, actionOpen, iconContainer,
          locationTitle, container);
    }
    // Converts the failed id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the icon-with-progress layout: an icon, a cancel action, a circular progress bar and the
 * container around it, all reached through final fields. inflate builds the tree from
 * R.layout.layout_hc_icon_progress. bind checks the four children by id in the order cancel, icon,
 * progress bar, container before constructing the binding. An absent child ends bind with a
 * NullPointerException naming its id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.progressbar.HCCircularProgressBar;

public final class HcIconProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final AppCompatImageView hcActionCancel;

  @NonNull
  public final AppCompatImageView hcIcon;

  @NonNull
  public final HCCircularProgressBar progressBar;

  @NonNull
  public final FrameLayout hcProgressBarContainer;

  /**
   * Parameter names differ from field names: actionCancel goes to hcActionCancel, icon to hcIcon,
   * and progressBarContainer to hcProgressBarContainer.
   */
  private HcIconProgressBinding(@NonNull FrameLayout rootLayout,
      @NonNull AppCompatImageView actionCancel, @NonNull AppCompatImageView icon,
      @NonNull FrameLayout root, @NonNull HCCircularProgressBar progressBar,
      @NonNull FrameLayout progressBarContainer) {
    this.rootLayout = rootLayout;
    this.hcActionCancel = actionCancel;
    this.hcIcon = icon;
    this.progressBar = progressBar;
    this.hcProgressBarContainer = progressBarContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  /**
   * The inflated view is returned as the root whether or not it is attached. Attaching, when
   * asked, needs a non-null parent.
   */
  @NonNull
  public static HcIconProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_hc_icon_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcIconProgressBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // The lookup order fixes which id an error reports: with cancel and icon both missing, the
      // message names hc_action_cancel.
      id = R.id.hc_action_cancel;
      AppCompatImageView actionCancel = ViewBindings.findChildViewById(rootView, id);
      if (actionCancel == null) {
        break missingId;
      }

      id = R.id.hc_icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // This cast runs after two lookups, so a non-FrameLayout root that has the cancel and icon
      // children fails here with ClassCastException rather than a missing-view error.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.hc_progress_bar;
      HCCircularProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.hc_progress_bar_container;
      FrameLayout progressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarContainer == null) {
        break missingId;
      }

      return new HcIconProgressBinding((FrameLayout) rootView, actionCancel, icon, root, progressBar,
          progressBarContainer);
    }
    // id holds whichever of the four lookups failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

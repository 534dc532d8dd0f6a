/*
 * Binds a message image layout that holds an image, cancel and retry buttons, and a circular
 * progress bar in a container. inflate builds it from R.layout.layout_hc_msg_image. bind verifies
 * that all five children exist, in a fixed order, and throws on the first absent one. After
 * construction the root and the image are reached through getRoot and hcImage.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.progressbar.HCCircularProgressBar;

public final class LayoutHcMsgImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final AppCompatImageView hcImage;

  /**
   * image becomes hcImage, and rootLayout is the view getRoot returns, the same view bind passes
   * as root.
   */
  private LayoutHcMsgImageBinding(@NonNull FrameLayout rootLayout,
      @NonNull AppCompatImageButton actionCancel, @NonNull AppCompatImageButton actionRetry,
      @NonNull AppCompatImageView image, @NonNull FrameLayout root,
      @NonNull HCCircularProgressBar progressBar, @NonNull FrameLayout progressBarContainer) {
    this.rootLayout = rootLayout;
    this.hcImage = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  /**
   * parent supplies layout params during inflation. It receives the view only when attachToParent
   * is true, in which case it must not be null.
   */
  @NonNull
  public static LayoutHcMsgImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_hc_msg_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHcMsgImageBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // Lookup order is cancel, retry, image, progress bar, container; when several are missing
      // the error names the earliest of these.
      id = R.id.hc_action_cancel;
      AppCompatImageButton actionCancel = ViewBindings.findChildViewById(rootView, id);
      if (actionCancel == null) {
        break missingId;
      }

      id = R.id.hc_action_retry;
      AppCompatImageButton actionRetry = ViewBindings.findChildViewById(rootView, id);
      if (actionRetry == null) {
        break missingId;
      }

      id = R.id.hc_image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Cast after three lookups, so a root that is not a FrameLayout but contains those children
      // fails here with ClassCastException.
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

      return new LayoutHcMsgImageBinding((FrameLayout) rootView, actionCancel, actionRetry, image,
          root, progressBar, progressBarContainer);
    }
    // Only reached through a break, so id is the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps a FrameLayout whose one required child is an HCWaitingView, exposed as welcomeForm.
 * inflate builds the tree from a layout resource and calls bind. bind finds the child by id, casts
 * the root, and returns a binding, or throws a NullPointerException carrying the missing id's
 * resource name.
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
import com.synevik.library.utils.views.waiting_view.HCWaitingView;

public final class HcWelcomeFormBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final HCWaitingView welcomeForm;

  private HcWelcomeFormBinding(@NonNull FrameLayout rootLayout,
      @NonNull HCWaitingView welcomeForm) {
    this.rootLayout = rootLayout;
    this.welcomeForm = welcomeForm;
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
  public static HcWelcomeFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent so it receives parent's layout params, but it is
    // attached only through addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_hc_welcome_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcWelcomeFormBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.hc_welcome_form;
      HCWaitingView welcomeForm = ViewBindings.findChildViewById(rootView, id);
      if (welcomeForm == null) {
        break missingId;
      }

      // The root must be a FrameLayout; otherwise this cast throws ClassCastException once the
      // child lookup has succeeded.
      return new HcWelcomeFormBinding((FrameLayout) rootView, welcomeForm);
    }
    // The numeric id is turned into its resource name so the message names the view instead of a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

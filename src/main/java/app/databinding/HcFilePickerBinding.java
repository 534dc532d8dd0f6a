/*
 * Inflates or binds the activity_hc_file_picker layout, whose root must be a LinearLayout, and
 * exposes its toolbar view. Both inflate overloads funnel into bind. bind requires a container
 * FrameLayout and the toolbar to exist below the root, but only the toolbar is kept as a field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

public final class HcFilePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HCToolbarView toolbarView;

  private HcFilePickerBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout container,
      @NonNull HCToolbarView toolbarView) {
    this.rootView = rootView;
    this.toolbarView = toolbarView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HcFilePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HcFilePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout root. When attachToParent
    // is set, the root is added to parent afterwards.
    View root = inflater.inflate(R.layout.activity_hc_file_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcFilePickerBinding bind(@NonNull View rootView) {
    int id;
    // Missing either view throws. The container is looked up first, so it is the one named when
    // both are absent.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.toolbar_view;
      HCToolbarView toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      return new HcFilePickerBinding((LinearLayout) rootView, container, toolbarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

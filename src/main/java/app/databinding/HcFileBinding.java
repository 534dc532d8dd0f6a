/*
 * Binds a file row laid out in a ConstraintLayout: text views for the file name and size, and an
 * IconProgress view. inflate creates layout_hc_file and passes its root to bind. bind requires the
 * three children in order and throws a NullPointerException naming the first missing ID. The root
 * is exposed twice, through getRoot and through fileLayout.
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

public final class HcFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView hcFileName;

  @NonNull
  public final AppCompatTextView hcFileSize;

  @NonNull
  public final IconProgress hcIconContainer;

  /**
   * Refers to the same ConstraintLayout as getRoot(), so changes made through either affect the
   * one view.
   */
  @NonNull
  public final ConstraintLayout fileLayout;

  private HcFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView hcFileName, @NonNull AppCompatTextView hcFileSize,
      @NonNull IconProgress hcIconContainer, @NonNull ConstraintLayout fileLayout) {
    this.rootView = rootView;
    this.hcFileName = hcFileName;
    this.hcFileSize = hcFileSize;
    this.hcIconContainer = hcIconContainer;
    this.fileLayout = fileLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HcFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation. When attachToParent is true, it must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.layout_hc_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcFileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.hc_file_name;
      AppCompatTextView hcFileName = ViewBindings.findChildViewById(rootView, id);
      if (hcFileName == null) {
        break missingId;
      }

      id = R.id.hc_file_size;
      AppCompatTextView hcFileSize = ViewBindings.findChildViewById(rootView, id);
      if (hcFileSize == null) {
        break missingId;
      }

      id = R.id.hc_icon_container;
      IconProgress hcIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (hcIconContainer == null) {
        break missingId;
      }

      // Not a lookup, so id keeps its last value. The cast throws ClassCastException if the root
      // is not a ConstraintLayout, before any binding is built.
      ConstraintLayout fileLayout = (ConstraintLayout) rootView;

      return new HcFileBinding((ConstraintLayout) rootView, hcFileName, hcFileSize,
          hcIconContainer, fileLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

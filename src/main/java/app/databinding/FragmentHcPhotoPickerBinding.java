/*
 * Binds the photo picker layout to final references for its placeholder and list. inflate builds
 * the tree from R.layout.fragment_hc_photo_picker and passes its root to bind. bind requires both
 * children and a FrameLayout root before it calls the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.placeholder.PlaceholderView;

public final class FragmentHcPhotoPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final PlaceholderView placeholder;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentHcPhotoPickerBinding(@NonNull FrameLayout rootLayout,
      @NonNull PlaceholderView placeholder, @NonNull RecyclerView recyclerView) {
    this.rootLayout = rootLayout;
    this.placeholder = placeholder;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  /**
   * parent is used for layout params during inflation. The view is only added to parent when
   * attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static FragmentHcPhotoPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_hc_photo_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHcPhotoPickerBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // Searched before recyclerView, so a layout lacking both reports placeholder.
      id = R.id.placeholder;
      PlaceholderView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the cast throws ClassCastException if the root
      // is not a FrameLayout.
      return new FragmentHcPhotoPickerBinding((FrameLayout) rootView, placeholder, recyclerView);
    }
    // Builds the error text from the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

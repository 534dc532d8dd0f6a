/*
 * Binds the media folder picker layout so callers get its placeholder and list as final fields.
 * inflate builds the tree from R.layout.fragment_hc_media_folder_picker and hands the root to
 * bind. bind resolves placeholder and then recyclerView, and constructs the binding only if both
 * are present.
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

public final class FragmentHcMediaFolderPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final PlaceholderView placeholder;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentHcMediaFolderPickerBinding(@NonNull FrameLayout rootLayout,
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
   * When attachToParent is false the root comes back detached but carries layout params produced
   * by parent. When it is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static FragmentHcMediaFolderPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_hc_media_folder_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHcMediaFolderPickerBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // Order matters for the error: with both children missing, the message names placeholder,
      // not recyclerView.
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

      // The cast requires the layout root to be a FrameLayout, which is the type getRoot returns.
      return new FragmentHcMediaFolderPickerBinding((FrameLayout) rootView, placeholder,
          recyclerView);
    }
    // Turns the failed id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

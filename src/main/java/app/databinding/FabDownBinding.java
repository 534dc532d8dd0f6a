/*
 * Binds a FrameLayout root holding an image button and a text view named fabBatch. inflate creates
 * layout_fab_down and passes its root to bind. bind requires both children and throws a
 * NullPointerException naming the first absent ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;

public final class FabDownBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView fabBatch;

  @NonNull
  public final AppCompatImageButton fabButton;

  private FabDownBinding(@NonNull FrameLayout rootView, @NonNull AppCompatTextView fabBatch,
      @NonNull AppCompatImageButton fabButton) {
    this.rootView = rootView;
    this.fabBatch = fabBatch;
    this.fabButton = fabButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FabDownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflation, so parent must be non-null when attachToParent
    // is true; otherwise it only supplies layout params.
    View root = inflater.inflate(R.layout.layout_fab_down, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FabDownBinding bind(@NonNull View rootView) {
    int id;
    // If fab_batch is missing, the break happens with id still equal to R.id.fab_batch, and
    // fab_button is never looked up.
    missingId: {
      id = R.id.fab_batch;
      AppCompatTextView fabBatch = ViewBindings.findChildViewById(rootView, id);
      if (fabBatch == null) {
        break missingId;
      }

      id = R.id.fab_button;
      AppCompatImageButton fabButton = ViewBindings.findChildViewById(rootView, id);
      if (fabButton == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The root must be a FrameLayout or the cast throws.
      return new FabDownBinding((FrameLayout) rootView, fabBatch, fabButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

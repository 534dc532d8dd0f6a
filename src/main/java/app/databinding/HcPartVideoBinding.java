/*
 * Gives typed access to a FrameLayout that holds an image and a preview title text view. inflate
 * inflates the layout, attaches it to the parent if asked, and passes the root to bind. bind
 * resolves the image first and the title second; the first absent view stops the search, and its
 * resource name appears in the thrown NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;

public final class HcPartVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final AppCompatTextView previewTitle;

  private HcPartVideoBinding(@NonNull FrameLayout rootLayout, @NonNull AppCompatImageView image,
      @NonNull AppCompatTextView previewTitle) {
    this.rootLayout = rootLayout;
    this.image = image;
    this.previewTitle = previewTitle;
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
  public static HcPartVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params suited to parent;
    // the addView call below does the attaching only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_hc_part_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcPartVideoBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.hc_image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Reached only when the image exists. If the title is missing, id now holds this id, so the
      // message names the title and not the image.
      id = R.id.hc_text_url_preview_title;
      AppCompatTextView previewTitle = ViewBindings.findChildViewById(rootView, id);
      if (previewTitle == null) {
        break missingId;
      }

      // Both children are checked before the root is cast, so a missing child is reported ahead of
      // a root that is not a FrameLayout.
      return new HcPartVideoBinding((FrameLayout) rootView, image, previewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

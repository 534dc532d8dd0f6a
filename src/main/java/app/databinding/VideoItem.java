/*
 * Binds one square video tile under a SquareRelativeLayout root: a selection check box, a
 * thumbnail image, a background view and a video icon. bind receives a root the caller has
 * inflated and finds the four children by ID in order. It either returns them in final public
 * fields or throws naming the first missing one.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.HCSmoothCheckBox;
import com.synevik.library.utils.views.SquareRelativeLayout;

public final class VideoItem implements ViewBinding {
  @NonNull
  private final SquareRelativeLayout rootView;

  @NonNull
  public final HCSmoothCheckBox checkBox;

  @NonNull
  public final AppCompatImageView photoView;

  @NonNull
  public final View transparentBg;

  @NonNull
  public final AppCompatImageView videoIcon;

  private VideoItem(@NonNull SquareRelativeLayout rootView, @NonNull HCSmoothCheckBox checkBox,
      @NonNull AppCompatImageView photoView, @NonNull View transparentBg,
      @NonNull AppCompatImageView videoIcon) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.photoView = photoView;
    this.transparentBg = transparentBg;
    this.videoIcon = videoIcon;
  }

  @NonNull
  public SquareRelativeLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static VideoItem bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that was not found.
    int id;
    missingId: {
      // checkbox and iv_photo are the same IDs used by FileItem and FolderItem. Each lookup
      // searches only below the root passed in, so views from other tiles are not picked up.
      id = R.id.checkbox;
      HCSmoothCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      AppCompatImageView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      // transparentBg is a plain View, so a view of any class with this ID is accepted.
      id = R.id.transparent_bg;
      View transparentBg = ViewBindings.findChildViewById(rootView, id);
      if (transparentBg == null) {
        break missingId;
      }

      // video_icon is the last lookup, so its ID is reported only when the other three children
      // exist.
      id = R.id.video_icon;
      AppCompatImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      // The root cast runs after all four lookups, so a wrong root type is reported only when all
      // children are present.
      return new VideoItem((SquareRelativeLayout) rootView, checkBox, photoView, transparentBg,
          videoIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one folder tile whose root is a SquareRelativeLayout: an overlay view, count and title
 * texts, and a photo. bind looks up five children by ID in order and fails on the first missing
 * one with an exception that names it. On success it casts the root and builds the binding. There
 * is no inflate method, so the caller must inflate the tile.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.SquareRelativeLayout;

public final class FolderItem implements ViewBinding {
  @NonNull
  private final SquareRelativeLayout rootView;

  /**
   * bottomOverlay is typed as a plain View, so a view of any class with this ID is accepted.
   */
  @NonNull
  public final View bottomOverlay;

  @NonNull
  public final AppCompatTextView folderCount;

  @NonNull
  public final AppCompatTextView folderTitle;

  @NonNull
  public final AppCompatImageView photoView;

  private FolderItem(@NonNull SquareRelativeLayout rootView, @NonNull View bottomOverlay,
      @NonNull AppCompatTextView folderCount, @NonNull AppCompatTextView folderTitle,
      @NonNull AppCompatImageView photoView, @NonNull View transparentBg) {
    this.rootView = rootView;
    this.bottomOverlay = bottomOverlay;
    this.folderCount = folderCount;
    this.folderTitle = folderTitle;
    this.photoView = photoView;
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
  public static FolderItem bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.bottomOverlay;
      View bottomOverlay = ViewBindings.findChildViewById(rootView, id);
      if (bottomOverlay == null) {
        break missingId;
      }

      // folder_count is looked up right after the overlay; a tile missing both reports
      // bottomOverlay.
      id = R.id.folder_count;
      AppCompatTextView folderCount = ViewBindings.findChildViewById(rootView, id);
      if (folderCount == null) {
        break missingId;
      }

      id = R.id.folder_title;
      AppCompatTextView folderTitle = ViewBindings.findChildViewById(rootView, id);
      if (folderTitle == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      AppCompatImageView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      // bind requires transparent_bg to be present. A layout without it throws here even when the
      // other four children exist.
      id = R.id.transparent_bg;
      View transparentBg = ViewBindings.findChildViewById(rootView, id);
      if (transparentBg == null) {
        break missingId;
      }

      // The root cast happens last, so a missing child is always reported before a wrong root
      // type.
      return new FolderItem((SquareRelativeLayout) rootView, bottomOverlay, folderCount,
          folderTitle, photoView, transparentBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

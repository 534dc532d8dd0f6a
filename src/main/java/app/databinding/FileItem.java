/*
 * Binds one file row in a RelativeLayout: a selection check box, a file icon, and text views for
 * the file's name, size and type. bind is the only factory here. It takes a root the caller has
 * already inflated, finds the five children by ID, and stores them in final public fields, or
 * throws naming the first child it could not find. The caller also decides whether and where the
 * root is attached.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.HCSmoothCheckBox;

public final class FileItem implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final HCSmoothCheckBox checkBox;

  @NonNull
  public final AppCompatImageView fileIcon;

  @NonNull
  public final AppCompatTextView fileNameText;

  @NonNull
  public final AppCompatTextView fileSizeText;

  @NonNull
  public final AppCompatTextView fileTypeText;

  private FileItem(@NonNull RelativeLayout rootView, @NonNull HCSmoothCheckBox checkBox,
      @NonNull AppCompatImageView fileIcon, @NonNull AppCompatTextView fileNameText,
      @NonNull AppCompatTextView fileSizeText, @NonNull AppCompatTextView fileTypeText) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.fileIcon = fileIcon;
    this.fileNameText = fileNameText;
    this.fileSizeText = fileSizeText;
    this.fileTypeText = fileTypeText;
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static FileItem bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that was not found.
    int id;
    // The order of the lookups decides which ID is reported. A row lacking both file_iv and
    // file_size_tv reports file_iv, because the search stops at the first null.
    missingId: {
      id = R.id.checkbox;
      HCSmoothCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.file_iv;
      AppCompatImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.file_name_tv;
      AppCompatTextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      id = R.id.file_size_tv;
      AppCompatTextView fileSizeText = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeText == null) {
        break missingId;
      }

      id = R.id.file_type_tv;
      // file_type_tv is checked last, so its absence is reported only when the other four children
      // exist.
      AppCompatTextView fileTypeText = ViewBindings.findChildViewById(rootView, id);
      if (fileTypeText == null) {
        break missingId;
      }

      // The root cast requires a RelativeLayout and runs only after all five children were found.
      return new FileItem((RelativeLayout) rootView, checkBox, fileIcon, fileNameText, fileSizeText, fileTypeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the resource name, so a caller that catches it can see which ID is
    // absent from the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of a placeholder layout under a FrameLayout root: a container with an icon, a
 * title and a subtitle, plus a progress container and a loading indicator. inflate builds the
 * layout from layout_data_placeholder and passes the root to bind, which resolves six children in
 * a fixed order. If any is absent, bind stops at the first missing one and throws a
 * NullPointerException naming that resource ID. No binding is ever returned with only part of the
 * views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView;

public final class DataPlaceholderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout placeholderContainer;

  @NonNull
  public final AppCompatImageView placeholderIcon;

  @NonNull
  public final EmojiAppCompatTextView placeholdersSubtitle;

  @NonNull
  public final EmojiAppCompatTextView placeholdersTitle;

  @NonNull
  public final FrameLayout progressContainer;

  @NonNull
  public final AVLoadingIndicatorView progressIndicator;

  private DataPlaceholderBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout placeholderContainer, @NonNull AppCompatImageView placeholderIcon,
      @NonNull EmojiAppCompatTextView placeholdersSubtitle,
      @NonNull EmojiAppCompatTextView placeholdersTitle, @NonNull FrameLayout progressContainer,
      @NonNull AVLoadingIndicatorView progressIndicator) {
    this.rootView = rootView;
    this.placeholderContainer = placeholderContainer;
    this.placeholderIcon = placeholderIcon;
    this.placeholdersSubtitle = placeholdersSubtitle;
    this.placeholdersTitle = placeholdersTitle;
    this.progressContainer = progressContainer;
    this.progressIndicator = progressIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DataPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout params, and attaching happens after inflation, so the same
    // root reaches bind whether or not it is attached. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.layout_data_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataPlaceholderBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it names the view that failed. For
    // example, if placeholder_icon and progress_indicator are both absent, only placeholder_icon
    // is reported because its check runs first.
    missingId: {
      id = R.id.placeholder_container;
      LinearLayout placeholderContainer = ViewBindings.findChildViewById(rootView, id);
      if (placeholderContainer == null) {
        break missingId;
      }

      id = R.id.placeholder_icon;
      AppCompatImageView placeholderIcon = ViewBindings.findChildViewById(rootView, id);
      if (placeholderIcon == null) {
        break missingId;
      }

      id = R.id.placeholders_subtitle;
      EmojiAppCompatTextView placeholdersSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (placeholdersSubtitle == null) {
        break missingId;
      }

      id = R.id.placeholders_title;
      EmojiAppCompatTextView placeholdersTitle = ViewBindings.findChildViewById(rootView, id);
      if (placeholdersTitle == null) {
        break missingId;
      }

      id = R.id.progress_container;
      FrameLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress_indicator;
      AVLoadingIndicatorView progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // Reached only when all six lookups return non-null. The root must be a FrameLayout or the
      // cast throws.
      return new DataPlaceholderBinding((FrameLayout) rootView, placeholderContainer,
          placeholderIcon, placeholdersSubtitle, placeholdersTitle, progressContainer,
          progressIndicator);
    }
    // getResourceName turns the numeric ID into its package-qualified name for the message. It
    // throws Resources.NotFoundException if these resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

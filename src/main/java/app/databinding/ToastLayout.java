/*
 * Binds a toast layout: a FrameLayout root and one emoji-capable text view. inflate builds it from
 * its layout and calls bind. bind finds the text view and returns a binding in which toastFrame
 * and the root are the same object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;

public final class ToastLayout implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout toastFrame;

  @NonNull
  public final EmojiTextView toastText;

  private ToastLayout(@NonNull FrameLayout rootView, @NonNull FrameLayout toastFrame,
      @NonNull EmojiTextView toastText) {
    this.rootView = rootView;
    this.toastFrame = toastFrame;
    this.toastText = toastText;
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static ToastLayout inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is added to the parent only after inflation and only when asked. With
    // attachToParent true and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_hc_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastLayout bind(@NonNull View rootView) {
    // The cast comes before any lookup, so a root that is not a FrameLayout throws
    // ClassCastException even if custom_toast_text is also missing.
    FrameLayout toastFrame = (FrameLayout) rootView;

    // On a missing child view, id holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.custom_toast_text;
      EmojiTextView toastText = ViewBindings.findChildViewById(rootView, id);
      if (toastText == null) {
        break missingId;
      }

      // The root field and toastFrame get the same view, so getRoot and toastFrame refer to one
      // object.
      return new ToastLayout((FrameLayout) rootView, toastFrame, toastText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

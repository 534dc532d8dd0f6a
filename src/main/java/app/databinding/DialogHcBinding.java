/*
 * Binds a dialog layout with a CardView root holding a title, a message, and OK and cancel
 * buttons. The one-argument inflate delegates to the three-argument form with no parent. That form
 * inflates dialog_hc_layout and passes the root to bind. bind looks up the four children in order
 * and throws a NullPointerException naming the first missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;

public final class DialogHcBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatButton cancelBtn;

  @NonNull
  public final AppCompatTextView messageText;

  @NonNull
  public final AppCompatButton okBtn;

  @NonNull
  public final AppCompatTextView titleText;

  private DialogHcBinding(@NonNull CardView rootView, @NonNull AppCompatButton cancelBtn,
      @NonNull AppCompatTextView messageText, @NonNull AppCompatButton okBtn,
      @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.messageText = messageText;
    this.okBtn = okBtn;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHcBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null and false means no parent supplies layout params and nothing is attached, so
    // the caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it after
    // inflation.
    View root = inflater.inflate(R.layout.dialog_hc_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHcBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is cancel_btn, message_text, ok_btn, title_text. If several are missing, the
    // earliest in that order is the one reported.
    missingId: {
      id = R.id.cancel_btn;
      AppCompatButton cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.message_text;
      AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.ok_btn;
      AppCompatButton okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      id = R.id.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a CardView or the cast throws ClassCastException.
      return new DialogHcBinding((CardView) rootView, cancelBtn, messageText, okBtn, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

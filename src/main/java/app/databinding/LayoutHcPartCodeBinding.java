/*
 * Binds a layout that is inflated straight into a caller's ViewGroup and exposes its single text
 * view. inflate attaches the views to parent and binds parent itself, so getRoot returns that
 * parent rather than a new view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;

public final class LayoutHcPartCodeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView text;

  private LayoutHcPartCodeBinding(@NonNull View rootView, @NonNull AppCompatTextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflating with a non-null root attaches the inflated views to parent, which is why parent, not
   * a new view, becomes the binding's root. A null parent is rejected first with the message
   * "parent".
   */
  @NonNull
  public static LayoutHcPartCodeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.layout_hc_part_code, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutHcPartCodeBinding bind(@NonNull View rootView) {
    // id keeps the resource being looked up, so the error below can name it when the text view is
    // absent.
    int id;
    missingId: {
      id = R.id.hc_text_group_chat_message;
      AppCompatTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // rootView is not cast, so any View type is accepted; from inflate it is the parent that
      // received the views.
      return new LayoutHcPartCodeBinding(rootView, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

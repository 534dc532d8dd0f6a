/*
 * Binds an already inflated CardView that holds one welcome message text view. bind casts the root
 * to CardView, finds welcome_message under it, and returns a binding whose rootLayout and
 * container both point at that card. A missing text view ends in a NullPointerException naming the
 * id.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;

public final class WelcomeMessageBinding implements ViewBinding {
  @NonNull
  private final CardView rootLayout;

  @NonNull
  public final CardView container;

  @NonNull
  public final AppCompatTextView welcomeMessage;

  private WelcomeMessageBinding(@NonNull CardView rootLayout, @NonNull CardView rootView,
      @NonNull AppCompatTextView welcomeMessage) {
    this.rootLayout = rootLayout;
    this.container = rootView;
    this.welcomeMessage = welcomeMessage;
  }

  @NonNull
  public CardView getRootLayout() {
    return rootLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static WelcomeMessageBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    missingId: {
      // The cast precedes the lookup, so a root that is not a CardView throws ClassCastException
      // even when the text view is also missing.
      CardView rootView_ = (CardView) rootView;

      id = R.id.welcome_message;
      AppCompatTextView welcomeMessage = ViewBindings.findChildViewById(rootView, id);
      if (welcomeMessage == null) {
        break missingId;
      }

      return new WelcomeMessageBinding(rootView_, rootView_, welcomeMessage);
    }
    // Reached only when welcome_message is absent; id still holds that id, so the message names
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

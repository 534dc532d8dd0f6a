/*
 * Binds a welcome card: a CardView root holding a message text and a waiting indicator. inflate
 * builds the card from its layout and calls bind, which finds both children by ID and then casts
 * the root. The resulting binding exposes the root twice: through getRoot and getRootLayout, and
 * as cardNotesContainerView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView;

public final class WelcomeView implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardNotesContainerView;

  @NonNull
  public final EmojiAppCompatTextView welcomeMessageText;

  @NonNull
  public final AVLoadingIndicatorView welcomeProgressWaiting;

  /**
   * The parameter order differs from the field order. Callers pass the root first and the same
   * card again last, and each field is set from its matching parameter.
   */
  private WelcomeView(@NonNull CardView rootView,
      @NonNull EmojiAppCompatTextView welcomeMessageText,
      @NonNull AVLoadingIndicatorView welcomeProgressWaiting,
      @NonNull CardView cardNotesContainerView) {
    this.rootView = rootView;
    this.cardNotesContainerView = cardNotesContainerView;
    this.welcomeMessageText = welcomeMessageText;
    this.welcomeProgressWaiting = welcomeProgressWaiting;
  }

  @NonNull
  public CardView getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static WelcomeView inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The card is added to the parent only after inflation and only when asked. A null parent with
    // attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.layout_hc_welcome_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeView bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that was not found.
    int id;
    missingId: {
      // The message text is looked up before the indicator, so a card missing both reports the
      // message text's ID.
      id = R.id.synevikChatWelcomeMessageText;
      EmojiAppCompatTextView welcomeMessageText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeMessageText == null) {
        break missingId;
      }

      id = R.id.progress_waiting;
      AVLoadingIndicatorView welcomeProgressWaiting = ViewBindings.findChildViewById(rootView, id);
      if (welcomeProgressWaiting == null) {
        break missingId;
      }

      // The cast follows both lookups, so a missing child is reported before a wrong root type.
      // The cast view fills both the root and cardNotesContainerView.
      CardView cardNotesContainerView = (CardView) rootView;

      return new WelcomeView(cardNotesContainerView, welcomeMessageText, welcomeProgressWaiting, cardNotesContainerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

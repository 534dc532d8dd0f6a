/*
 * Binds an already-inflated info card: a FrameLayout root wrapping a rounded card with a title, a
 * description and an indicator view. Here the card is a child of the root and is looked up by ID
 * like the other views. Callers inflate the layout themselves and pass its root to bind.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

public final class InfoCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HcOptRoundCardView card;

  @NonNull
  public final AppCompatTextView description;

  /**
   * The field is typed only as View, so any view class in the layout satisfies the lookup.
   */
  @NonNull
  public final View indicator;

  @NonNull
  public final AppCompatTextView title;

  private InfoCardBinding(@NonNull FrameLayout rootView, @NonNull HcOptRoundCardView card,
      @NonNull AppCompatTextView description, @NonNull View indicator,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.card = card;
    this.description = description;
    this.indicator = indicator;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoCardBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order card, description, indicator, title. The first one missing ends the
    // block and is named in the exception.
    missingId: {
      id = R.id.card;
      HcOptRoundCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.indicator;
      View indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The FrameLayout cast is the last check, so a root of another type throws
      // ClassCastException only after all four children were found.
      return new InfoCardBinding((FrameLayout) rootView, card, description, indicator, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

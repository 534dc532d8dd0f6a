/*
 * Binds an already-inflated section header whose root is a rounded card view, giving access to a
 * title and an indicator view below it. bind casts the root to the card, then looks up the two
 * children in order. If one is missing, it throws with the first missing view's resource name.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

public final class SectionHeaderBinding implements ViewBinding {
  @NonNull
  private final HcOptRoundCardView rootView;

  /**
   * This is the same object as rootView; bind takes it from the root rather than by ID lookup.
   */
  @NonNull
  public final HcOptRoundCardView card;

  @NonNull
  public final View sectionIndicator;

  @NonNull
  public final AppCompatTextView sectionTitle;

  private SectionHeaderBinding(@NonNull HcOptRoundCardView rootView,
      @NonNull HcOptRoundCardView card, @NonNull View sectionIndicator,
      @NonNull AppCompatTextView sectionTitle) {
    this.rootView = rootView;
    this.card = card;
    this.sectionIndicator = sectionIndicator;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public HcOptRoundCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionHeaderBinding bind(@NonNull View rootView) {
    // The cast comes first because findChildViewById only searches below the root. A root of
    // another type throws ClassCastException before any lookup.
    HcOptRoundCardView card = (HcOptRoundCardView) rootView;

    int id;
    missingId: {
      id = R.id.sectionIndicator;
      View sectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (sectionIndicator == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      AppCompatTextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      return new SectionHeaderBinding((HcOptRoundCardView) rootView, card, sectionIndicator,
          sectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds an already-inflated footer layout, rooted in a FrameLayout, to its rounded card and its
 * title text view. Callers inflate the layout themselves, pass the root to bind and use the public
 * fields; getRoot returns the same root.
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

public final class FooterCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HcOptRoundCardView footerCard;

  @NonNull
  public final AppCompatTextView footerTitle;

  private FooterCardBinding(@NonNull FrameLayout rootView,
      @NonNull HcOptRoundCardView footerCard, @NonNull AppCompatTextView footerTitle) {
    this.rootView = rootView;
    this.footerCard = footerCard;
    this.footerTitle = footerTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterCardBinding bind(@NonNull View rootView) {
    int id;
    // The card is looked up before the title, so if both are missing the exception names
    // footerCard. ViewBindings.findChildViewById searches only below the root and never matches
    // the root view itself.
    missingId: {
      id = R.id.footerCard;
      HcOptRoundCardView footerCard = ViewBindings.findChildViewById(rootView, id);
      if (footerCard == null) {
        break missingId;
      }

      id = R.id.footerTitle;
      AppCompatTextView footerTitle = ViewBindings.findChildViewById(rootView, id);
      if (footerTitle == null) {
        break missingId;
      }

      return new FooterCardBinding((FrameLayout) rootView, footerCard, footerTitle);
    }
    // This line is reached only through a break, with id holding the missing view's ID.
    // getResourceName turns that ID into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

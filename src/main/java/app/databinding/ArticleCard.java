/*
 * Holds typed references to the views of one article card: a description text, a title text and a
 * rounded card view, all under a FrameLayout root. The constructor is private, so bind is the only
 * way to build one. bind looks up each child by resource ID and either returns a filled binding or
 * throws. No inflate method is offered, so the caller must inflate the layout and pass its root
 * in.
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

public final class ArticleCard implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView articleDescription;

  @NonNull
  public final AppCompatTextView articleTitle;

  @NonNull
  public final HcOptRoundCardView cardView;

  private ArticleCard(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView articleDescription, @NonNull AppCompatTextView articleTitle,
      @NonNull HcOptRoundCardView cardView) {
    this.rootView = rootView;
    this.articleDescription = articleDescription;
    this.articleTitle = articleTitle;
    this.cardView = cardView;
  }

  /**
   * Returns the root with its concrete FrameLayout type; getRoot returns the same object typed as
   * View, as the ViewBinding contract requires.
   */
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
  public static ArticleCard bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that was not found.
    int id;
    // Lookups run in field order and stop at the first null, so only one missing ID is reported.
    // If both articleTitle and card are absent, the message names articleTitle.
    missingId: {
      id = R.id.articleDescription;
      AppCompatTextView articleDescription = ViewBindings.findChildViewById(rootView, id);
      if (articleDescription == null) {
        break missingId;
      }

      id = R.id.articleTitle;
      AppCompatTextView articleTitle = ViewBindings.findChildViewById(rootView, id);
      if (articleTitle == null) {
        break missingId;
      }

      id = R.id.card;
      HcOptRoundCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The cast needs the root itself to be a FrameLayout; any other root type throws
      // ClassCastException instead of the missing-view error below.
      return new ArticleCard((FrameLayout) rootView, articleDescription, articleTitle, cardView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

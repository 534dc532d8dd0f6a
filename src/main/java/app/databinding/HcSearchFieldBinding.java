/*
 * Binds a search field laid out inside an HcOptRoundCardView: a text input with left, right and
 * clear icons. inflate creates the layout and passes its root to bind. bind casts the root first,
 * then resolves the four children in the order clear, left, right, text, and stops with a
 * NullPointerException at the first missing one. The root card is stored twice, as the private
 * root and as the public container field, so callers reach the same card either way.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

public final class HcSearchFieldBinding implements ViewBinding {
  @NonNull
  private final HcOptRoundCardView rootLayout;

  /**
   * Same object as rootLayout; bind passes the cast root for both constructor arguments.
   */
  @NonNull
  public final HcOptRoundCardView container;

  @NonNull
  public final AppCompatImageView iconClear;

  @NonNull
  public final AppCompatImageView iconLeft;

  @NonNull
  public final AppCompatImageView iconRight;

  @NonNull
  public final AppCompatEditText text;

  private HcSearchFieldBinding(@NonNull HcOptRoundCardView rootLayout,
      @NonNull HcOptRoundCardView rootView, @NonNull AppCompatImageView iconClear,
      @NonNull AppCompatImageView iconLeft, @NonNull AppCompatImageView iconRight,
      @NonNull AppCompatEditText text) {
    this.rootLayout = rootLayout;
    this.container = rootView;
    this.iconClear = iconClear;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.text = text;
  }

  @NonNull
  public HcOptRoundCardView getRootLayout() {
    return rootLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static HcSearchFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with parent but not attached, so it gets matching layout params; it
    // is added to parent below only on request, and then parent must be non-null.
    View root = inflater.inflate(R.layout.layout_hc_search_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcSearchFieldBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of the wrong type throws ClassCastException
      // even when children are also missing.
      HcOptRoundCardView rootView_ = (HcOptRoundCardView) rootView;

      id = R.id.icon_clear;
      AppCompatImageView iconClear = ViewBindings.findChildViewById(rootView, id);
      if (iconClear == null) {
        break missingId;
      }

      id = R.id.icon_left;
      AppCompatImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.icon_right;
      AppCompatImageView iconRight = ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      // The ids are tried one after another. If both the clear and right icons are missing, the
      // message names icon_clear because the block exits at the first failure.
      id = R.id.text;
      AppCompatEditText text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new HcSearchFieldBinding(rootView_, rootView_, iconClear, iconLeft, iconRight, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

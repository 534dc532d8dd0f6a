/*
 * Binds an already inflated LinearLayout row that holds a checkbox indicator image and a text
 * view, and gives typed public references to both. There is no inflate method, so the caller
 * inflates the layout and passes its root to bind. bind looks each child up by id and throws a
 * NullPointerException naming the first id it cannot find.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;

public final class CheckboxFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final AppCompatImageView checkboxIndicator;

  @NonNull
  public final AppCompatTextView field;

  private CheckboxFieldBinding(@NonNull LinearLayout rootLayout,
      @NonNull AppCompatImageView checkboxIndicator, @NonNull LinearLayout rootView,
      @NonNull AppCompatTextView field) {
    this.rootLayout = rootLayout;
    this.checkboxIndicator = checkboxIndicator;
    this.field = field;
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CheckboxFieldBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    // Each lookup stores its id before searching, so leaving this block early leaves id naming the
    // absent view. The root cast comes after the first lookup, so a missing indicator is reported
    // before a root of the wrong type would raise ClassCastException.
    missingId: {
      id = R.id.checkbox_indicator;
      AppCompatImageView checkboxIndicator = ViewBindings.findChildViewById(rootView, id);
      if (checkboxIndicator == null) {
        break missingId;
      }

      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.field;
      AppCompatTextView field = ViewBindings.findChildViewById(rootView, id);
      if (field == null) {
        break missingId;
      }

      return new CheckboxFieldBinding(rootView_, checkboxIndicator, rootView_, field);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; an id
    // the resources do not know makes it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

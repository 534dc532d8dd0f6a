/*
 * Binds the document picker layout, giving callers final references to its placeholder, tab strip
 * and pager. inflate creates the tree from R.layout.fragment_hc_doc_picker and passes its root to
 * bind. bind resolves the three children by id in a fixed order and throws on the first one that
 * is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synevik.library.R;
import com.synevik.library.utils.views.placeholder.PlaceholderView;

public final class FragmentHcDocPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final PlaceholderView placeholder;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager viewPager;

  private FragmentHcDocPickerBinding(@NonNull FrameLayout rootLayout,
      @NonNull PlaceholderView placeholder, @NonNull TabLayout tabs,
      @NonNull ViewPager viewPager) {
    this.rootLayout = rootLayout;
    this.placeholder = placeholder;
    this.tabs = tabs;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  /**
   * Passes parent to the inflater with attachment off so the root gets parent's layout params. It
   * adds the view to parent itself only when attachToParent is true, and that path needs a
   * non-null parent.
   */
  @NonNull
  public static FragmentHcDocPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_hc_doc_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHcDocPickerBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // Checked first, so if both placeholder and tabs are absent the error names placeholder.
      id = R.id.placeholder;
      PlaceholderView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, so a layout with another root type passes all
      // three lookups and then fails with ClassCastException.
      return new FragmentHcDocPickerBinding((FrameLayout) rootView, placeholder, tabs, viewPager);
    }
    // id still holds the lookup that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

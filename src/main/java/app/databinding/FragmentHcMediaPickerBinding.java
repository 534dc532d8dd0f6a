/*
 * Binds the media picker layout, whose root is a RelativeLayout, to final references for its tab
 * strip and pager. inflate creates the tree from R.layout.fragment_hc_media_picker. bind resolves
 * tabs, then viewPager, and throws a NullPointerException naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synevik.library.R;

public final class FragmentHcMediaPickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager viewPager;

  private FragmentHcMediaPickerBinding(@NonNull RelativeLayout rootLayout, @NonNull TabLayout tabs,
      @NonNull ViewPager viewPager) {
    this.rootLayout = rootLayout;
    this.tabs = tabs;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates without attaching, so parent only shapes the layout params. The view is added to
   * parent afterwards only on request, and that path needs parent to be non-null.
   */
  @NonNull
  public static FragmentHcMediaPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_hc_media_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHcMediaPickerBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // If tabs is missing, viewPager is never searched and the message names tabs.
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

      // Unlike the FrameLayout-rooted pickers, this root is cast to RelativeLayout to match
      // getRoot's return type; any other root type throws ClassCastException here.
      return new FragmentHcMediaPickerBinding((RelativeLayout) rootView, tabs, viewPager);
    }
    // The id left by the failed lookup becomes the resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

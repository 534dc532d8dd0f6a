/*
 * Inflates or binds the activity_hc_media_details layout, whose RelativeLayout root holds a
 * placeholder, a RecyclerView and a toolbar. Each inflate overload delegates to bind. bind checks
 * the three children in that order and stores each in a public field. If one is missing, it throws
 * a NullPointerException naming the first one absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.placeholder.PlaceholderView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

public final class HcMediaDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PlaceholderView placeholder;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final HCToolbarView toolbarView;

  private HcMediaDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull PlaceholderView placeholder, @NonNull RecyclerView recyclerView,
      @NonNull HCToolbarView toolbarView) {
    this.rootView = rootView;
    this.placeholder = placeholder;
    this.recyclerView = recyclerView;
    this.toolbarView = toolbarView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HcMediaDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HcMediaDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. attachToRoot stays false so the inflater
    // returns the layout root, and addView attaches it afterwards when asked.
    View root = inflater.inflate(R.layout.activity_hc_media_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcMediaDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.placeholder;
      PlaceholderView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      // The RecyclerView is found under the ID recyclerview, although its field is named
      // recyclerView.
      id = R.id.recyclerview;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar_view;
      HCToolbarView toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      return new HcMediaDetailsBinding((RelativeLayout) rootView, placeholder, recyclerView,
          toolbarView);
    }
    // id still holds the ID of the lookup that failed, because each step assigns id before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

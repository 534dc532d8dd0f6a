/*
 * Wraps a FrameLayout root whose single required child is a RecyclerView, exposed as dorveNoForm.
 * inflate builds the view tree from a layout resource and hands the root to bind. bind looks the
 * RecyclerView up by id and throws a NullPointerException carrying the id's resource name when it
 * is absent, so it returns a binding only when both references are set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;

public final class HcDorveNoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final RecyclerView dorveNoForm;

  private HcDorveNoBinding(@NonNull FrameLayout rootLayout, @NonNull RecyclerView dorveNoForm) {
    this.rootLayout = rootLayout;
    this.dorveNoForm = dorveNoForm;
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static HcDorveNoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params for parent
    // without adding the view. The view is added below only when asked, and in that case parent
    // must not be null.
    View root = inflater.inflate(R.layout.fragment_hc_pre_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcDorveNoBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.pre_chat_form;
      RecyclerView dorveNoForm = ViewBindings.findChildViewById(rootView, id);
      if (dorveNoForm == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here, after the child was already found.
      return new HcDorveNoBinding((FrameLayout) rootView, dorveNoForm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

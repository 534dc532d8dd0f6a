/*
 * Inflates or binds the activity_hc_chat layout and checks that seven child views exist below its
 * FrameLayout root. Both inflate overloads end in bind, which looks up each child by ID in a fixed
 * order and throws on the first one that is absent. Only the outline, branding view, navigation
 * layout and placeholder become public fields; the two fragment containers and the content
 * container must exist but are not kept.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.HCBrandingView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;

public final class HcChatBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View bottomOutline;

  @NonNull
  public final HCBrandingView brandingView;

  @NonNull
  public final LinearLayout navigationChatKb;

  @NonNull
  public final PlaceholderView placeholder;

  private HcChatBinding(@NonNull FrameLayout rootView, @NonNull View bottomOutline,
      @NonNull FragmentContainerView chatFragmentContainer,
      @NonNull FrameLayout contentContainer, @NonNull FragmentContainerView fragmentContainer,
      @NonNull HCBrandingView brandingView, @NonNull LinearLayout navigationChatKb,
      @NonNull PlaceholderView placeholder) {
    this.rootView = rootView;
    this.bottomOutline = bottomOutline;
    this.brandingView = brandingView;
    this.navigationChatKb = navigationChatKb;
    this.placeholder = placeholder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HcChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HcChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here. The parent only lets the inflater build layout params
    // that suit it. Attaching happens separately through addView, so bind always receives the
    // inflated root and never the parent, which inflate would return if it attached the view
    // itself.
    View root = inflater.inflate(R.layout.activity_hc_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcChatBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup must succeed. The order, from bottomOutline through placeholder, decides which
    // ID the exception reports when several are missing.
    missingId: {
      id = R.id.bottomOutline;
      View bottomOutline = ViewBindings.findChildViewById(rootView, id);
      if (bottomOutline == null) {
        break missingId;
      }

      id = R.id.chat_fragment_container;
      FragmentContainerView chatFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatFragmentContainer == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.hc_branding_view;
      HCBrandingView brandingView = ViewBindings.findChildViewById(rootView, id);
      if (brandingView == null) {
        break missingId;
      }

      id = R.id.navigationChatKb;
      LinearLayout navigationChatKb = ViewBindings.findChildViewById(rootView, id);
      if (navigationChatKb == null) {
        break missingId;
      }

      id = R.id.placeholder;
      PlaceholderView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if the layout's root is some other view
      // type.
      return new HcChatBinding((FrameLayout) rootView, bottomOutline, chatFragmentContainer,
          contentContainer, fragmentContainer, brandingView, navigationChatKb, placeholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

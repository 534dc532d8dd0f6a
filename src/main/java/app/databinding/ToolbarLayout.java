/*
 * Binds a toolbar built on a LinearLayout root: back, close and more buttons, an agents view and
 * its container, info, title and unread texts, and an outline view. inflate creates the toolbar
 * from its layout and hands it to bind. bind checks ten child IDs in a fixed order and casts the
 * root once partway through. The first missing ID ends the search with an exception naming it;
 * otherwise one binding is built, and its final public fields give direct access to each view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.toolbar.HCAgentsView;

public final class ToolbarLayout implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final FrameLayout backContainer;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final AppCompatImageButton moreButton;

  @NonNull
  public final HCAgentsView agentsView;

  @NonNull
  public final LinearLayout agentsContainer;

  @NonNull
  public final AppCompatTextView infoText;

  @NonNull
  public final View toolbarOutline;

  @NonNull
  public final AppCompatTextView toolbarTitle;

  @NonNull
  public final AppCompatTextView unreadView;

  private ToolbarLayout(@NonNull LinearLayout rootView, @NonNull AppCompatImageButton backButton,
      @NonNull FrameLayout backContainer, @NonNull AppCompatImageButton closeButton,
      @NonNull AppCompatImageButton moreButton, @NonNull HCAgentsView agentsView,
      @NonNull LinearLayout agentsContainer, @NonNull LinearLayout content,
      @NonNull AppCompatTextView infoText, @NonNull FrameLayout toolbarDataContainer,
      @NonNull View toolbarOutline, @NonNull AppCompatTextView toolbarTitle,
      @NonNull AppCompatTextView unreadView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backContainer = backContainer;
    this.closeButton = closeButton;
    this.moreButton = moreButton;
    this.agentsView = agentsView;
    this.agentsContainer = agentsContainer;
    this.infoText = infoText;
    this.toolbarOutline = toolbarOutline;
    this.toolbarTitle = toolbarTitle;
    this.unreadView = unreadView;
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static ToolbarLayout inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated without attaching and added only when attachToParent is true. The
    // parent's layout params still apply, and a null parent in that case throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_hc_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarLayout bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that was not found.
    int id;
    missingId: {
      // action_back is checked before action_back_container, so a layout missing both reports
      // action_back.
      id = R.id.action_back;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.action_back_container;
      FrameLayout backContainer = ViewBindings.findChildViewById(rootView, id);
      if (backContainer == null) {
        break missingId;
      }

      id = R.id.action_close;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.action_more;
      AppCompatImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      // agents is assigned to HCAgentsView. A view with this ID but of an unrelated class fails
      // here with ClassCastException rather than the missing-view message.
      id = R.id.agents;
      HCAgentsView agentsView = ViewBindings.findChildViewById(rootView, id);
      if (agentsView == null) {
        break missingId;
      }

      id = R.id.agents_container;
      LinearLayout agentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (agentsContainer == null) {
        break missingId;
      }

      // The root cast falls between the agents lookups and info_text. A wrong root type therefore
      // surfaces only once the first six children are found, and a non-LinearLayout root that also
      // lacks info_text throws ClassCastException, not the missing-view error.
      LinearLayout content = (LinearLayout) rootView;

      id = R.id.info_text;
      AppCompatTextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      // toolbar_data_container must be present for bind to succeed. Without it, bind throws here
      // even when every other child exists.
      id = R.id.toolbar_data_container;
      FrameLayout toolbarDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDataContainer == null) {
        break missingId;
      }

      // toolbarOutline is kept as a plain View, so its class in the layout does not matter.
      id = R.id.toolbarOutline;
      View toolbarOutline = ViewBindings.findChildViewById(rootView, id);
      if (toolbarOutline == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      AppCompatTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // unread is the last check. The same R.id.unread is also looked up by ChatItem, but each
      // search covers only the root passed to its own bind.
      id = R.id.unread;
      AppCompatTextView unreadView = ViewBindings.findChildViewById(rootView, id);
      if (unreadView == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null views and the root cast succeeded.
      return new ToolbarLayout((LinearLayout) rootView, backButton, backContainer, closeButton, moreButton, agentsView, agentsContainer, content, infoText, toolbarDataContainer, toolbarOutline, toolbarTitle, unreadView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

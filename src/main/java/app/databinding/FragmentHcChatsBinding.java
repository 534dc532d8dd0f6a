/*
 * Holds typed references to the views of the chats screen so callers reach them without repeated
 * id lookups. inflate builds the view tree from R.layout.fragment_hc_chats and hands its root to
 * bind. bind looks up each required child by id in a fixed order, stops at the first one that is
 * absent, and only calls the private constructor when all are found. The fields are final and set
 * once, so every reference stays tied to the one inflated tree, whose top FrameLayout is what
 * getRoot returns.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

public final class FragmentHcChatsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final RecyclerView chatsList;

  /**
   * Same object as the view getRoot returns: bind takes it by casting rootView itself, not by an
   * id lookup, so changing container's padding or children changes the whole screen.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final HcOptRoundCardView createChatButtonContainer;

  @NonNull
  public final AppCompatImageView createChatIcon;

  @NonNull
  public final TextView createChatText;

  @NonNull
  public final FrameLayout newChatsIndicator;

  @NonNull
  public final PlaceholderView placeholder;

  @NonNull
  public final HCToolbarView toolbarView;

  /**
   * Private so instances come only from bind, which has already resolved every argument against
   * the same root view.
   */
  private FragmentHcChatsBinding(@NonNull FrameLayout rootLayout,
      @NonNull RecyclerView chatsList, @NonNull FrameLayout container,
      @NonNull HcOptRoundCardView createChatButtonContainer,
      @NonNull AppCompatImageView createChatIcon, @NonNull TextView createChatText,
      @NonNull FrameLayout newChatsIndicator, @NonNull PlaceholderView placeholder,
      @NonNull LinearLayout screenContent, @NonNull HCToolbarView toolbarView) {
    this.rootLayout = rootLayout;
    this.chatsList = chatsList;
    this.container = container;
    this.createChatButtonContainer = createChatButtonContainer;
    this.createChatIcon = createChatIcon;
    this.createChatText = createChatText;
    this.newChatsIndicator = newChatsIndicator;
    this.placeholder = placeholder;
    this.toolbarView = toolbarView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  /**
   * The returned binding's root is always the freshly inflated view, never parent; attachToParent
   * only decides whether that view is also added to parent.
   */
  @NonNull
  public static FragmentHcChatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachment off lets the inflater give the root layout params generated
    // by parent without adding it yet.
    View root = inflater.inflate(R.layout.fragment_hc_chats, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so that case needs a non-null parent despite the
      // Nullable annotation.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be a FrameLayout. For example, if chats_list is found but
   * create_chat_button_container is absent, id still holds the latter when the block is left, so
   * the exception names that resource.
   */
  @NonNull
  public static FragmentHcChatsBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // Lookups run in this order, so when several children are missing only the first one in the
      // sequence is reported.
      id = R.id.chats_list;
      RecyclerView chatsList = ViewBindings.findChildViewById(rootView, id);
      if (chatsList == null) {
        break missingId;
      }

      // Runs after chats_list is found, so a root that is not a FrameLayout fails here with
      // ClassCastException rather than with a missing-view error.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.create_chat_button_container;
      HcOptRoundCardView createChatButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (createChatButtonContainer == null) {
        break missingId;
      }

      id = R.id.create_chat_icon;
      AppCompatImageView createChatIcon = ViewBindings.findChildViewById(rootView, id);
      if (createChatIcon == null) {
        break missingId;
      }

      id = R.id.create_chat_text;
      TextView createChatText = ViewBindings.findChildViewById(rootView, id);
      if (createChatText == null) {
        break missingId;
      }

      id = R.id.new_chats_indicator;
      FrameLayout newChatsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (newChatsIndicator == null) {
        break missingId;
      }

      id = R.id.placeholder;
      PlaceholderView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.screen_content;
      LinearLayout screenContent = ViewBindings.findChildViewById(rootView, id);
      if (screenContent == null) {
        break missingId;
      }

      id = R.id.toolbar_view;
      HCToolbarView toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded.
      return new FragmentHcChatsBinding((FrameLayout) rootView, chatsList, container,
          createChatButtonContainer, createChatIcon, createChatText, newChatsIndicator, placeholder,
          screenContent, toolbarView);
    }
    // Only reachable through a break, so id names the first absent child; getResourceName turns it
    // into the package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

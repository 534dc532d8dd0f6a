/*
 * Binds the chat screen layout under a FrameLayout root: the message list, the input field with
 * send and attachment buttons, the toolbar, branding, a debug view, a placeholder, a scroll-down
 * button, widget containers and a nested tools section. inflate creates fragment_hc_chat and hands
 * the root to bind. bind resolves the children in a fixed order, sets id before each lookup and
 * jumps to the error path at the first one missing. The tools section is bound by
 * ArticleContentBinding.bind, so its own required children are checked there.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.R;
import com.synevik.library.utils.views.HCBrandingView;
import com.synevik.library.utils.views.additional_chat_container.AdditionalChatContainer;
import com.synevik.library.utils.views.additional_chat_container.UnderKeyboardAdditionalChatContainer;
import com.synevik.library.utils.views.debug.DebugView;
import com.synevik.library.utils.views.edit_text.RichEditText;
import com.synevik.library.utils.views.expandablelayout.HcExpandableLayout;
import com.synevik.library.utils.views.fab_down.FabDownView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

public final class HcChatBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as a plain View, so a view of any type with the bottomOutline ID satisfies the
   * lookup.
   */
  @NonNull
  public final View bottomOutline;

  @NonNull
  public final AppCompatImageButton sendIcon;

  @NonNull
  public final AppCompatButton sendBtn;

  @NonNull
  public final AppCompatImageButton buttonAttachments;

  @NonNull
  public final FragmentContainerView childFragments;

  /**
   * Same object as rootView: bind assigns the root here rather than looking up a child.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final RichEditText edtMsg;

  @NonNull
  public final FabDownView fabDown;

  @NonNull
  public final AdditionalChatContainer hcAdditionalWidgetsContainer;

  @NonNull
  public final HCBrandingView hcBrandingView;

  @NonNull
  public final DebugView hcDebugView;

  @NonNull
  public final UnderKeyboardAdditionalChatContainer hcUnderKeyboardAdditionalWidgetsContainer;

  /**
   * A nested binding, not a view. Reach the section's root through layoutHcChatTools.getRoot(),
   * and its toolbar, bottom content and slider header through its fields.
   */
  @NonNull
  public final ArticleContentBinding layoutHcChatTools;

  @NonNull
  public final LinearLayout messageArea;

  @NonNull
  public final HcExpandableLayout messageAreaContainer;

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final PlaceholderView placeholder;

  @NonNull
  public final HCToolbarView toolbarView;

  private HcChatBinding2(@NonNull FrameLayout rootView, @NonNull View bottomOutline,
      @NonNull AppCompatImageButton sendIcon, @NonNull AppCompatButton sendBtn,
      @NonNull AppCompatImageButton buttonAttachments,
      @NonNull CoordinatorLayout chatContainer, @NonNull FragmentContainerView childFragments,
      @NonNull FrameLayout container, @NonNull RichEditText edtMsg, @NonNull FabDownView fabDown,
      @NonNull AdditionalChatContainer hcAdditionalWidgetsContainer,
      @NonNull HCBrandingView hcBrandingView, @NonNull DebugView hcDebugView,
      @NonNull UnderKeyboardAdditionalChatContainer hcUnderKeyboardAdditionalWidgetsContainer,
      @NonNull ArticleContentBinding layoutHcChatTools, @NonNull LinearLayout messageArea,
      @NonNull HcExpandableLayout messageAreaContainer,
      @NonNull RecyclerView messagesList, @NonNull PlaceholderView placeholder,
      @NonNull HCToolbarView toolbarView) {
    this.rootView = rootView;
    this.bottomOutline = bottomOutline;
    this.sendIcon = sendIcon;
    this.sendBtn = sendBtn;
    this.buttonAttachments = buttonAttachments;
    this.childFragments = childFragments;
    this.container = container;
    this.edtMsg = edtMsg;
    this.fabDown = fabDown;
    this.hcAdditionalWidgetsContainer = hcAdditionalWidgetsContainer;
    this.hcBrandingView = hcBrandingView;
    this.hcDebugView = hcDebugView;
    this.hcUnderKeyboardAdditionalWidgetsContainer = hcUnderKeyboardAdditionalWidgetsContainer;
    this.layoutHcChatTools = layoutHcChatTools;
    this.messageArea = messageArea;
    this.messageAreaContainer = messageAreaContainer;
    this.messagesList = messagesList;
    this.placeholder = placeholder;
    this.toolbarView = toolbarView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HcChatBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only supplies layout params. When attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_hc_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcChatBinding2 bind(@NonNull View rootView) {
    int id;
    // Every lookup below assigns id first, so the break target sees the ID of the view that was
    // not found. For example, if hc_debug_view and placeholder are both missing, the message names
    // hc_debug_view, which is checked earlier.
    missingId: {
      id = R.id.bottomOutline;
      View bottomOutline = ViewBindings.findChildViewById(rootView, id);
      if (bottomOutline == null) {
        break missingId;
      }

      id = R.id.btnSendIcon;
      AppCompatImageButton sendIcon = ViewBindings.findChildViewById(rootView, id);
      if (sendIcon == null) {
        break missingId;
      }

      id = R.id.btnSendText;
      AppCompatButton sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.buttonAttachments;
      AppCompatImageButton buttonAttachments = ViewBindings.findChildViewById(rootView, id);
      if (buttonAttachments == null) {
        break missingId;
      }

      id = R.id.chat_container;
      CoordinatorLayout chatContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatContainer == null) {
        break missingId;
      }

      id = R.id.child_fragments;
      FragmentContainerView childFragments = ViewBindings.findChildViewById(rootView, id);
      if (childFragments == null) {
        break missingId;
      }

      // No lookup and no change to id here: the root itself serves as the container. The cast
      // throws ClassCastException if the root is not a FrameLayout.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.edtMsg;
      RichEditText edtMsg = ViewBindings.findChildViewById(rootView, id);
      if (edtMsg == null) {
        break missingId;
      }

      id = R.id.fab_down;
      FabDownView fabDown = ViewBindings.findChildViewById(rootView, id);
      if (fabDown == null) {
        break missingId;
      }

      id = R.id.hc_additional_widgets_container;
      AdditionalChatContainer hcAdditionalWidgetsContainer = ViewBindings.findChildViewById(rootView, id);
      if (hcAdditionalWidgetsContainer == null) {
        break missingId;
      }

      id = R.id.hc_branding_view;
      HCBrandingView hcBrandingView = ViewBindings.findChildViewById(rootView, id);
      if (hcBrandingView == null) {
        break missingId;
      }

      id = R.id.hc_debug_view;
      DebugView hcDebugView = ViewBindings.findChildViewById(rootView, id);
      if (hcDebugView == null) {
        break missingId;
      }

      id = R.id.hc_under_keyboard_additional_widgets_container;
      UnderKeyboardAdditionalChatContainer hcUnderKeyboardAdditionalWidgetsContainer = ViewBindings.findChildViewById(rootView, id);
      if (hcUnderKeyboardAdditionalWidgetsContainer == null) {
        break missingId;
      }

      // Found as a plain View because it is then handed to ArticleContentBinding.bind. That method
      // checks the section's own children and throws its own NullPointerException naming the first
      // of those missing. Such an exception leaves this method directly, not through the missingId
      // path.
      id = R.id.layout_hc_chat_tools;
      View layoutHcChatTools = ViewBindings.findChildViewById(rootView, id);
      if (layoutHcChatTools == null) {
        break missingId;
      }
      // Binding here, before message_area is looked up, means a fault inside the tools section is
      // reported ahead of any later missing chat view.
      ArticleContentBinding binding_layoutHcChatTools = ArticleContentBinding.bind(layoutHcChatTools);

      id = R.id.message_area;
      LinearLayout messageArea = ViewBindings.findChildViewById(rootView, id);
      if (messageArea == null) {
        break missingId;
      }

      id = R.id.message_area_container;
      HcExpandableLayout messageAreaContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageAreaContainer == null) {
        break missingId;
      }

      id = R.id.messages_list;
      RecyclerView messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.placeholder;
      PlaceholderView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      // toolbar_view is the last check. It is looked up by a different ID from the toolbar inside
      // the tools section, which ArticleContentBinding finds by article_toolbar_view.
      id = R.id.toolbar_view;
      HCToolbarView toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      // Reached only when every required view was found. Arguments follow the constructor's
      // parameter order, and the nested binding is passed in place of the raw tools view.
      return new HcChatBinding2((FrameLayout) rootView, bottomOutline, sendIcon, sendBtn,
          buttonAttachments, chatContainer, childFragments, container, edtMsg, fabDown,
          hcAdditionalWidgetsContainer, hcBrandingView, hcDebugView,
          hcUnderKeyboardAdditionalWidgetsContainer, binding_layoutHcChatTools, messageArea,
          messageAreaContainer, messagesList, placeholder, toolbarView);
    }
    // The message uses the resource name of id. For example, a missing edtMsg is reported by its
    // qualified name rather than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

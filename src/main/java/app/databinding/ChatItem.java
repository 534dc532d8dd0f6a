/*
 * Binds one chat list row whose root is a ConstraintLayout: an avatar, a name, an online marker,
 * the last message, a status, a time and an unread count. inflate builds the row from its layout
 * and calls bind. bind finds the seven children by ID in a fixed order, casts the root, and
 * returns a binding whose final public fields never change. A missing child stops the search and
 * throws with that child's resource name, so a partly filled binding is never returned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.goodayapps.widget.AvatarView;
import com.synevik.library.R;
import com.synevik.library.utils.views.toolbar.avatar_view.HCOnlineView;

public final class ChatItem implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final AppCompatTextView fullNameView;

  @NonNull
  public final HCOnlineView onlineStatusView;

  @NonNull
  public final EmojiAppCompatTextView lastMessageView;

  @NonNull
  public final AppCompatTextView statusView;

  @NonNull
  public final AppCompatTextView timeView;

  @NonNull
  public final AppCompatTextView unreadView;

  private ChatItem(@NonNull ConstraintLayout rootView, @NonNull AvatarView avatarView,
      @NonNull ConstraintLayout content, @NonNull AppCompatTextView fullNameView,
      @NonNull HCOnlineView onlineStatusView, @NonNull EmojiAppCompatTextView lastMessageView,
      @NonNull AppCompatTextView statusView, @NonNull AppCompatTextView timeView,
      @NonNull AppCompatTextView unreadView) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.fullNameView = fullNameView;
    this.onlineStatusView = onlineStatusView;
    this.lastMessageView = lastMessageView;
    this.statusView = statusView;
    this.timeView = timeView;
    this.unreadView = unreadView;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static ChatItem inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflated view is not attached during inflation; when attachToParent is true it is added
    // afterwards. A null parent in that case throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_hc_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItem bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that was not found.
    int id;
    missingId: {
      // The avatar is looked up first, so a missing avatar is reported before the root's type is
      // checked by the cast below.
      id = R.id.avatar_view;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      // The root is cast only after the avatar is found. A root of another type therefore fails
      // here with ClassCastException and never reaches the missing-view message.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = R.id.full_name;
      AppCompatTextView fullNameView = ViewBindings.findChildViewById(rootView, id);
      if (fullNameView == null) {
        break missingId;
      }

      id = R.id.hc_online_status;
      HCOnlineView onlineStatusView = ViewBindings.findChildViewById(rootView, id);
      if (onlineStatusView == null) {
        break missingId;
      }

      id = R.id.last_message;
      // last_message is assigned to an EmojiAppCompatTextView. A view with this ID but of an
      // unrelated class fails this assignment with ClassCastException, not with the missing-view
      // message.
      EmojiAppCompatTextView lastMessageView = ViewBindings.findChildViewById(rootView, id);
      if (lastMessageView == null) {
        break missingId;
      }

      id = R.id.status;
      AppCompatTextView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.time;
      AppCompatTextView timeView = ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      // unread is the last lookup. If it is missing, all six earlier children were found and the
      // message names only unread.
      id = R.id.unread;
      AppCompatTextView unreadView = ViewBindings.findChildViewById(rootView, id);
      if (unreadView == null) {
        break missingId;
      }

      return new ChatItem((ConstraintLayout) rootView, avatarView, content, fullNameView, onlineStatusView, lastMessageView, statusView, timeView, unreadView);
    }
    // getResourceName turns the integer ID back into its package:type/entry name, so the message
    // shows a readable resource name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

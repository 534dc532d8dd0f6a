/*
 * Inflates or binds the activity_hc_image_viewer layout: a RelativeLayout root with back and share
 * buttons, a PhotoView, a sender name label, a swipe-dismiss layout and a toolbar. inflate
 * delegates to bind, which looks up six children in order, throws on the first one absent and uses
 * the root itself as the container. The back, share, photo and swipe-dismiss views plus the
 * container become public fields. senderName and toolbar must exist but are not stored.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.synevik.library.R;
import com.synevik.library.utils.views.swipe_back.SwipeBackLayout;

public final class HcImageViewerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton actionBack;

  @NonNull
  public final AppCompatImageButton actionShare;

  /**
   * This is the same object as rootView, because bind passes the root itself here.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final SwipeBackLayout swipeDismiss;

  private HcImageViewerBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton actionBack, @NonNull AppCompatImageButton actionShare,
      @NonNull RelativeLayout container, @NonNull PhotoView photoView,
      @NonNull AppCompatTextView senderName, @NonNull SwipeBackLayout swipeDismiss,
      @NonNull LinearLayout toolbar) {
    this.rootView = rootView;
    this.actionBack = actionBack;
    this.actionShare = actionShare;
    this.container = container;
    this.photoView = photoView;
    this.swipeDismiss = swipeDismiss;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HcImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HcImageViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and then added to parent if asked, so the returned root is the
    // layout root and never the parent.
    View root = inflater.inflate(R.layout.activity_hc_image_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcImageViewerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action_back;
      AppCompatImageButton actionBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBack == null) {
        break missingId;
      }

      id = R.id.action_share;
      AppCompatImageButton actionShare = ViewBindings.findChildViewById(rootView, id);
      if (actionShare == null) {
        break missingId;
      }

      // container gets no lookup because findChildViewById does not match the root view; the root
      // is cast directly instead. A root that is not a RelativeLayout fails here with
      // ClassCastException. id is not updated, which has no effect because no break can happen
      // before the next assignment.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.photo_view;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.sender_name;
      AppCompatTextView senderName = ViewBindings.findChildViewById(rootView, id);
      if (senderName == null) {
        break missingId;
      }

      // If any of these views is missing, the message names the first absent ID in this order:
      // action_back, action_share, photo_view, sender_name, swipe_dismiss, toolbar.
      id = R.id.swipe_dismiss;
      SwipeBackLayout swipeDismiss = ViewBindings.findChildViewById(rootView, id);
      if (swipeDismiss == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new HcImageViewerBinding((RelativeLayout) rootView, actionBack, actionShare, container,
          photoView, senderName, swipeDismiss, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

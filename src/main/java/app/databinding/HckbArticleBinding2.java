/*
 * Gives typed access to the views of an article screen under a FrameLayout root. These include
 * title and description text, an author avatar and info area, an update time, a web view for
 * content, rating and progress areas, a placeholder and a nested scroll container. inflate creates
 * the tree and calls bind, which looks up sixteen child ids in turn and throws a
 * NullPointerException naming the first one that is absent. The root FrameLayout is kept both as
 * rootLayout and as container.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.goodayapps.widget.AvatarView;
import com.synevik.library.R;
import com.synevik.library.ui.screens.knowledge_base.article.ArticleWebView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;

public final class HckbArticleBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final EmojiAppCompatTextView articleDescription;

  @NonNull
  public final EmojiAppCompatTextView articleTitle;

  @NonNull
  public final AvatarView authorAvatar;

  @NonNull
  public final LinearLayout authorInfoContainer;

  /**
   * Typed only as View, as are progressHorizontal and ratingOutline, so callers that need a
   * particular widget type must cast it themselves.
   */
  @NonNull
  public final View bottomOutline;

  /**
   * Same FrameLayout as rootLayout; bind passes the cast root in both places.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final PlaceholderView placeholder;

  @NonNull
  public final View progressHorizontal;

  @NonNull
  public final View ratingOutline;

  @NonNull
  public final FrameLayout ratingView;

  @NonNull
  public final NestedScrollView scrollContentContainer;

  @NonNull
  public final AppCompatTextView updatedAt;

  /**
   * Filled from the constructor's webview argument, which bind finds under the id webview.
   */
  @NonNull
  public final ArticleWebView webView;

  @NonNull
  public final AppCompatTextView writtenBy;

  private HckbArticleBinding2(@NonNull FrameLayout rootLayout,
      @NonNull LinearLayout articleContentContainer,
      @NonNull EmojiAppCompatTextView articleDescription,
      @NonNull EmojiAppCompatTextView articleTitle, @NonNull AvatarView authorAvatar,
      @NonNull LinearLayout authorInfoContainer, @NonNull View bottomOutline,
      @NonNull FrameLayout container, @NonNull LinearLayout nameContainer,
      @NonNull PlaceholderView placeholder, @NonNull View progressHorizontal,
      @NonNull FrameLayout progressHorizontalContainer, @NonNull View ratingOutline,
      @NonNull FrameLayout ratingView, @NonNull NestedScrollView scrollContentContainer,
      @NonNull AppCompatTextView updatedAt, @NonNull ArticleWebView webview,
      @NonNull AppCompatTextView writtenBy) {
    this.rootLayout = rootLayout;
    this.articleDescription = articleDescription;
    this.articleTitle = articleTitle;
    this.authorAvatar = authorAvatar;
    this.authorInfoContainer = authorInfoContainer;
    this.bottomOutline = bottomOutline;
    this.container = container;
    this.placeholder = placeholder;
    this.progressHorizontal = progressHorizontal;
    this.ratingOutline = ratingOutline;
    this.ratingView = ratingView;
    this.scrollContentContainer = scrollContentContainer;
    this.updatedAt = updatedAt;
    this.webView = webview;
    this.writtenBy = writtenBy;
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
  public static HckbArticleBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but not attaching gives the root parent's layout params; attaching
    // happens below only when requested, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_hckb_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HckbArticleBinding2 bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that was not found.
    int id;
    missingId: {
      // The binding keeps no field for this view, yet bind still requires it. Removing it from the
      // layout makes bind throw here, as with name_container and progress_horizontal_container.
      id = R.id.article_content_container;
      LinearLayout articleContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (articleContentContainer == null) {
        break missingId;
      }

      id = R.id.articleDescription;
      EmojiAppCompatTextView articleDescription = ViewBindings.findChildViewById(rootView, id);
      if (articleDescription == null) {
        break missingId;
      }

      id = R.id.articleTitle;
      EmojiAppCompatTextView articleTitle = ViewBindings.findChildViewById(rootView, id);
      if (articleTitle == null) {
        break missingId;
      }

      id = R.id.authorAvatar;
      AvatarView authorAvatar = ViewBindings.findChildViewById(rootView, id);
      if (authorAvatar == null) {
        break missingId;
      }

      id = R.id.authorInfoContainer;
      LinearLayout authorInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (authorInfoContainer == null) {
        break missingId;
      }

      id = R.id.bottomOutline;
      View bottomOutline = ViewBindings.findChildViewById(rootView, id);
      if (bottomOutline == null) {
        break missingId;
      }

      // The root is cast in the middle of the lookups, after bottomOutline and before
      // name_container. A missing view among the first six is reported before a wrong root type is
      // detected; a missing later view is reported only after the cast has succeeded.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.name_container;
      LinearLayout nameContainer = ViewBindings.findChildViewById(rootView, id);
      if (nameContainer == null) {
        break missingId;
      }

      id = R.id.placeholder;
      PlaceholderView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.progress_horizontal;
      View progressHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (progressHorizontal == null) {
        break missingId;
      }

      // Required like name_container even though only progress_horizontal itself becomes a field.
      id = R.id.progress_horizontal_container;
      FrameLayout progressHorizontalContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressHorizontalContainer == null) {
        break missingId;
      }

      id = R.id.ratingOutline;
      View ratingOutline = ViewBindings.findChildViewById(rootView, id);
      if (ratingOutline == null) {
        break missingId;
      }

      id = R.id.ratingView;
      FrameLayout ratingView = ViewBindings.findChildViewById(rootView, id);
      if (ratingView == null) {
        break missingId;
      }

      id = R.id.scroll_content_container;
      NestedScrollView scrollContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContentContainer == null) {
        break missingId;
      }

      id = R.id.updatedAt;
      AppCompatTextView updatedAt = ViewBindings.findChildViewById(rootView, id);
      if (updatedAt == null) {
        break missingId;
      }

      // Worked case: if both webview and writtenBy are absent, the block exits here with id set to
      // the webview id, so the message names webview.
      id = R.id.webview;
      ArticleWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      id = R.id.writtenBy;
      AppCompatTextView writtenBy = ViewBindings.findChildViewById(rootView, id);
      if (writtenBy == null) {
        break missingId;
      }

      // container fills both the root slot and the container parameter. The arguments must follow
      // the constructor's eighteen parameters in order, and several share a type (four
      // FrameLayout, three LinearLayout, three View), so a swap between them would still compile.
      return new HckbArticleBinding2(container, articleContentContainer,
          articleDescription, articleTitle, authorAvatar, authorInfoContainer, bottomOutline,
          container, nameContainer, placeholder, progressHorizontal, progressHorizontalContainer,
          ratingOutline, ratingView, scrollContentContainer, updatedAt, webview, writtenBy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

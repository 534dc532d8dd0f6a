/*
 * Wraps a layout whose root is itself a FragmentContainerView, so binding needs no child lookups
 * and only casts the root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.synevik.library.R;

public final class BaseChatsFragmentBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  private BaseChatsFragmentBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView rootContainer) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseChatsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_base_chats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseChatsFragmentBinding bind(@NonNull View rootView) {
    // Throws with the parameter name when a null view is passed, before the cast is attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root serves as the container; a root of any other type throws ClassCastException here.
    FragmentContainerView rootContainer = (FragmentContainerView) rootView;

    return new BaseChatsFragmentBinding((FragmentContainerView) rootView, rootContainer);
  }
}

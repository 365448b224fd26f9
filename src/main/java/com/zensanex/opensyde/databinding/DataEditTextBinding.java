/*
 * Binds the data_edit_text layout, whose root view is a NoKeyboardEditText; the binding only wraps
 * that root and looks up no children.
 */
package com.zensanex.opensyde.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zensanex.opensyde.R;
import com.zensanex.opensyde.view.NoKeyboardEditText;

public final class DataEditTextBinding implements ViewBinding {
  @NonNull
  private final NoKeyboardEditText rootView;

  private DataEditTextBinding(@NonNull NoKeyboardEditText rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public NoKeyboardEditText getRoot() {
    return rootView;
  }

  @NonNull
  public static DataEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, is passed only so the inflater can build layout params. Attaching is
   * done explicitly afterwards, so attachToParent true with a null parent fails at addView.
   */
  @NonNull
  public static DataEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.data_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast throws ClassCastException if the view is not a NoKeyboardEditText.
   */
  @NonNull
  public static DataEditTextBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DataEditTextBinding((NoKeyboardEditText) rootView);
  }
}

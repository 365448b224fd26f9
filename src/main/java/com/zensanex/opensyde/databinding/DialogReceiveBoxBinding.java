/*
 * Binds the dialog_receive_box layout, a ConstraintLayout root with a check box, an ID edit field
 * and a text view. bind returns a binding only if all three are present under the root. The class
 * is used on its own through inflate, and DialogMessageBoxBinding also uses it on an
 * already-inflated included view.
 */
package com.zensanex.opensyde.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;
import com.zensanex.opensyde.R;
import com.zensanex.opensyde.view.NoKeyboardEditText;

public final class DialogReceiveBoxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCheckBox cbExtended;

  @NonNull
  public final NoKeyboardEditText etID;

  @NonNull
  public final MaterialTextView txtId;

  private DialogReceiveBoxBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCheckBox cbExtended, @NonNull NoKeyboardEditText etID,
      @NonNull MaterialTextView txtId) {
    this.rootView = rootView;
    this.cbExtended = cbExtended;
    this.etID = etID;
    this.txtId = txtId;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReceiveBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated with attachToRoot false and then added explicitly. Passing attachToParent
   * true with a null parent fails at addView.
   */
  @NonNull
  public static DialogReceiveBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_receive_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order decides which id is reported: a tree missing both etID and txtId reports etID.
   */
  @NonNull
  public static DialogReceiveBoxBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.cbExtended;
      MaterialCheckBox cbExtended = ViewBindings.findChildViewById(rootView, id);
      if (cbExtended == null) {
        break missingId;
      }

      id = R.id.etID;
      NoKeyboardEditText etID = ViewBindings.findChildViewById(rootView, id);
      if (etID == null) {
        break missingId;
      }

      id = R.id.txtId;
      MaterialTextView txtId = ViewBindings.findChildViewById(rootView, id);
      if (txtId == null) {
        break missingId;
      }

      // The root cast runs only after every child is found, and throws ClassCastException if the
      // view is not a ConstraintLayout.
      return new DialogReceiveBoxBinding((ConstraintLayout) rootView, cbExtended, etID, txtId);
    }
    // getResourceName converts the numeric id left in id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

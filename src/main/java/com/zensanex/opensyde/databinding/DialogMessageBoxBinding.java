/*
 * Binds the dialog_message_box layout to typed fields and exposes three included sub-layouts
 * (keyboard, receive box, transmit box) as their own binding objects. inflate builds the view tree
 * and hands it to bind. bind resolves every required id under the root and stops at the first
 * absent one, so every looked-up view in a returned binding is non-null. The nested bindings are
 * created in that same pass, each from the view found under its include id.
 */
package com.zensanex.opensyde.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.zensanex.opensyde.R;
import com.zensanex.opensyde.view.NoKeyboardEditText;

public final class DialogMessageBoxBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnOkay;

  @NonNull
  public final NoKeyboardEditText etCycleTime;

  /**
   * Holds the binding made from the view under R.id.keyboardView rather than the raw view itself.
   */
  @NonNull
  public final KeyboardViewBinding keyboardView;

  @NonNull
  public final LinearLayout layoutCycleTime;

  /**
   * Receive-box sub-layout bound through DialogReceiveBoxBinding.bind, so its cbExtended, etID and
   * txtId are reachable from here.
   */
  @NonNull
  public final DialogReceiveBoxBinding layoutReceiveBox;

  /**
   * Transmit-box sub-layout as a DialogTransmitBoxBinding, giving access to its ID, DLC and data
   * views.
   */
  @NonNull
  public final DialogTransmitBoxBinding layoutTransmitBox;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final AppCompatSpinner spinner;

  @NonNull
  public final MaterialTextView tvTitle;

  @NonNull
  public final MaterialTextView txtMessage;

  private DialogMessageBoxBinding(@NonNull RelativeLayout rootView, @NonNull MaterialButton btnCancel,
      @NonNull MaterialButton btnOkay, @NonNull NoKeyboardEditText etCycleTime,
      @NonNull KeyboardViewBinding keyboardView, @NonNull LinearLayout layoutCycleTime,
      @NonNull DialogReceiveBoxBinding layoutReceiveBox,
      @NonNull DialogTransmitBoxBinding layoutTransmitBox, @NonNull NestedScrollView scrollView,
      @NonNull AppCompatSpinner spinner, @NonNull MaterialTextView tvTitle,
      @NonNull MaterialTextView txtMessage) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOkay = btnOkay;
    this.etCycleTime = etCycleTime;
    this.keyboardView = keyboardView;
    this.layoutCycleTime = layoutCycleTime;
    this.layoutReceiveBox = layoutReceiveBox;
    this.layoutTransmitBox = layoutTransmitBox;
    this.scrollView = scrollView;
    this.spinner = spinner;
    this.tvTitle = tvTitle;
    this.txtMessage = txtMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMessageBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets the parent only for layout params. If attachToParent is true the root is
   * added by hand, so a null parent then throws at addView.
   */
  @NonNull
  public static DialogMessageBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_message_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the missing id, or ClassCastException if rootView is not a
   * RelativeLayout.
   */
  @NonNull
  public static DialogMessageBoxBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOkay;
      MaterialButton btnOkay = ViewBindings.findChildViewById(rootView, id);
      if (btnOkay == null) {
        break missingId;
      }

      id = R.id.etCycleTime;
      NoKeyboardEditText etCycleTime = ViewBindings.findChildViewById(rootView, id);
      if (etCycleTime == null) {
        break missingId;
      }

      id = R.id.keyboardView;
      View keyboardView = ViewBindings.findChildViewById(rootView, id);
      if (keyboardView == null) {
        break missingId;
      }
      // The nested binding is built right after the lookup, so an exception from
      // KeyboardViewBinding.bind propagates before any later id is checked.
      KeyboardViewBinding binding_keyboardView = KeyboardViewBinding.bind(keyboardView);

      id = R.id.layoutCycleTime;
      LinearLayout layoutCycleTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutCycleTime == null) {
        break missingId;
      }

      id = R.id.layoutReceiveBox;
      View layoutReceiveBox = ViewBindings.findChildViewById(rootView, id);
      if (layoutReceiveBox == null) {
        break missingId;
      }
      // The receive box works the same way. If the included layout lacks etID,
      // DialogReceiveBoxBinding.bind reports etID, and scrollView, spinner and the ids after them
      // are never looked up.
      DialogReceiveBoxBinding binding_layoutReceiveBox = DialogReceiveBoxBinding.bind(layoutReceiveBox);

      id = R.id.layoutTransmitBox;
      View layoutTransmitBox = ViewBindings.findChildViewById(rootView, id);
      if (layoutTransmitBox == null) {
        break missingId;
      }
      DialogTransmitBoxBinding binding_layoutTransmitBox = DialogTransmitBoxBinding.bind(layoutTransmitBox);

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.spinner;
      AppCompatSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      MaterialTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      MaterialTextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The root cast is the last step, so a wrong
      // root type surfaces only for an otherwise complete tree.
      return new DialogMessageBoxBinding((RelativeLayout) rootView, btnCancel, btnOkay,
          etCycleTime, binding_keyboardView, layoutCycleTime, binding_layoutReceiveBox,
          binding_layoutTransmitBox, scrollView, spinner, tvTitle, txtMessage);
    }
    // id still holds the last value assigned before the break, e.g. R.id.spinner if the spinner
    // lookup failed. getResourceName turns it into a readable package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

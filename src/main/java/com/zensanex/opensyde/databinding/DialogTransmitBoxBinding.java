/*
 * Binds the dialog_transmit_box layout to typed fields: a ConstraintLayout root with a check box,
 * two NoKeyboardEditText fields, four text views and three container layouts. inflate produces the
 * tree, and bind resolves all ten child ids under the root, returning a binding only when each one
 * is present. Otherwise bind throws, naming the first absent id. DialogMessageBoxBinding calls
 * bind on its included transmit box, so a gap here also fails that outer bind.
 */
package com.zensanex.opensyde.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;
import com.zensanex.opensyde.R;
import com.zensanex.opensyde.view.NoKeyboardEditText;

public final class DialogTransmitBoxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCheckBox cbExtended;

  @NonNull
  public final RelativeLayout dataContainer;

  @NonNull
  public final NoKeyboardEditText etDLC;

  @NonNull
  public final NoKeyboardEditText etID;

  @NonNull
  public final LinearLayoutCompat idDlcContainer;

  @NonNull
  public final LinearLayout otpContainer;

  @NonNull
  public final MaterialTextView txtDLC;

  @NonNull
  public final MaterialTextView txtData;

  @NonNull
  public final MaterialTextView txtHexPrefix;

  @NonNull
  public final MaterialTextView txtId;

  /**
   * Only bind calls this private constructor; it stores the already-checked views without checking
   * them again.
   */
  private DialogTransmitBoxBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCheckBox cbExtended, @NonNull RelativeLayout dataContainer,
      @NonNull NoKeyboardEditText etDLC, @NonNull NoKeyboardEditText etID,
      @NonNull LinearLayoutCompat idDlcContainer, @NonNull LinearLayout otpContainer,
      @NonNull MaterialTextView txtDLC, @NonNull MaterialTextView txtData,
      @NonNull MaterialTextView txtHexPrefix, @NonNull MaterialTextView txtId) {
    this.rootView = rootView;
    this.cbExtended = cbExtended;
    this.dataContainer = dataContainer;
    this.etDLC = etDLC;
    this.etID = etID;
    this.idDlcContainer = idDlcContainer;
    this.otpContainer = otpContainer;
    this.txtDLC = txtDLC;
    this.txtData = txtData;
    this.txtHexPrefix = txtHexPrefix;
    this.txtId = txtId;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTransmitBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is handed to the inflater only for layout params. A true attachToParent adds the
   * root afterwards and throws at addView if parent is null.
   */
  @NonNull
  public static DialogTransmitBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_transmit_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the missing child, or ClassCastException if the root is not
   * a ConstraintLayout.
   */
  @NonNull
  public static DialogTransmitBoxBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id kept for the error message.
    int id;
    missingId: {
      // Ids are checked in the fixed order below, so with both etDLC and txtId missing, the
      // message names etDLC.
      id = R.id.cbExtended;
      MaterialCheckBox cbExtended = ViewBindings.findChildViewById(rootView, id);
      if (cbExtended == null) {
        break missingId;
      }

      id = R.id.dataContainer;
      RelativeLayout dataContainer = ViewBindings.findChildViewById(rootView, id);
      if (dataContainer == null) {
        break missingId;
      }

      id = R.id.etDLC;
      NoKeyboardEditText etDLC = ViewBindings.findChildViewById(rootView, id);
      if (etDLC == null) {
        break missingId;
      }

      id = R.id.etID;
      NoKeyboardEditText etID = ViewBindings.findChildViewById(rootView, id);
      if (etID == null) {
        break missingId;
      }

      // The container is checked only after both edit fields, so a missing idDlcContainer is
      // reported only once etDLC and etID have been found.
      id = R.id.idDlcContainer;
      LinearLayoutCompat idDlcContainer = ViewBindings.findChildViewById(rootView, id);
      if (idDlcContainer == null) {
        break missingId;
      }

      id = R.id.otpContainer;
      LinearLayout otpContainer = ViewBindings.findChildViewById(rootView, id);
      if (otpContainer == null) {
        break missingId;
      }

      id = R.id.txtDLC;
      MaterialTextView txtDLC = ViewBindings.findChildViewById(rootView, id);
      if (txtDLC == null) {
        break missingId;
      }

      id = R.id.txtData;
      MaterialTextView txtData = ViewBindings.findChildViewById(rootView, id);
      if (txtData == null) {
        break missingId;
      }

      id = R.id.txtHexPrefix;
      MaterialTextView txtHexPrefix = ViewBindings.findChildViewById(rootView, id);
      if (txtHexPrefix == null) {
        break missingId;
      }

      id = R.id.txtId;
      MaterialTextView txtId = ViewBindings.findChildViewById(rootView, id);
      if (txtId == null) {
        break missingId;
      }

      // All ten lookups have succeeded here. The ConstraintLayout cast is the last check before
      // the binding is built.
      return new DialogTransmitBoxBinding((ConstraintLayout) rootView, cbExtended, dataContainer,
          etDLC, etID, idDlcContainer, otpContainer, txtDLC, txtData, txtHexPrefix, txtId);
    }
    // id still holds the failing lookup's value, e.g. R.id.otpContainer when that lookup returned
    // null. getResourceName resolves it to the resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

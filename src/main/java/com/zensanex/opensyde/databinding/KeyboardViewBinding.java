/*
 * Wraps the keyboard_view layout so callers reach its twenty buttons and one grid through typed
 * final fields instead of repeated id lookups. Both inflate overloads build the view tree and pass
 * its root to bind. bind finds each child by id and calls the private constructor only after every
 * lookup succeeds, so a binding exists only when all twenty-one children were found. If any child
 * is absent, bind throws a NullPointerException that names the first absent id. The root must also
 * be a LinearLayout, or the cast in bind fails.
 */
package com.zensanex.opensyde.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zensanex.opensyde.R;

public final class KeyboardViewBinding implements ViewBinding {
  /**
   * Top of the inflated layout, kept private and exposed only through getRoot as the ViewBinding
   * contract requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnEnter;

  @NonNull
  public final MaterialButton btnHex0;

  @NonNull
  public final MaterialButton btnHex1;

  @NonNull
  public final MaterialButton btnHex2;

  @NonNull
  public final MaterialButton btnHex3;

  @NonNull
  public final MaterialButton btnHex4;

  @NonNull
  public final MaterialButton btnHex5;

  @NonNull
  public final MaterialButton btnHex6;

  @NonNull
  public final MaterialButton btnHex7;

  @NonNull
  public final MaterialButton btnHex8;

  @NonNull
  public final MaterialButton btnHex9;

  @NonNull
  public final MaterialButton btnHexA;

  @NonNull
  public final MaterialButton btnHexB;

  @NonNull
  public final MaterialButton btnHexBackspace;

  @NonNull
  public final MaterialButton btnHexC;

  @NonNull
  public final MaterialButton btnHexD;

  @NonNull
  public final MaterialButton btnHexDelete;

  @NonNull
  public final MaterialButton btnHexDone;

  @NonNull
  public final MaterialButton btnHexE;

  @NonNull
  public final MaterialButton btnHexF;

  /**
   * Found like the buttons, as a descendant of the root rather than the root itself.
   */
  @NonNull
  public final GridLayout hexKeyboardGrid;

  /**
   * Private so that bind is the only way to build an instance; it stores the references as given
   * and checks nothing itself.
   */
  private KeyboardViewBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnEnter,
      @NonNull MaterialButton btnHex0, @NonNull MaterialButton btnHex1,
      @NonNull MaterialButton btnHex2, @NonNull MaterialButton btnHex3,
      @NonNull MaterialButton btnHex4, @NonNull MaterialButton btnHex5,
      @NonNull MaterialButton btnHex6, @NonNull MaterialButton btnHex7,
      @NonNull MaterialButton btnHex8, @NonNull MaterialButton btnHex9,
      @NonNull MaterialButton btnHexA, @NonNull MaterialButton btnHexB,
      @NonNull MaterialButton btnHexBackspace, @NonNull MaterialButton btnHexC,
      @NonNull MaterialButton btnHexD, @NonNull MaterialButton btnHexDelete,
      @NonNull MaterialButton btnHexDone, @NonNull MaterialButton btnHexE,
      @NonNull MaterialButton btnHexF, @NonNull GridLayout hexKeyboardGrid) {
    this.rootView = rootView;
    this.btnEnter = btnEnter;
    this.btnHex0 = btnHex0;
    this.btnHex1 = btnHex1;
    this.btnHex2 = btnHex2;
    this.btnHex3 = btnHex3;
    this.btnHex4 = btnHex4;
    this.btnHex5 = btnHex5;
    this.btnHex6 = btnHex6;
    this.btnHex7 = btnHex7;
    this.btnHex8 = btnHex8;
    this.btnHex9 = btnHex9;
    this.btnHexA = btnHexA;
    this.btnHexB = btnHexB;
    this.btnHexBackspace = btnHexBackspace;
    this.btnHexC = btnHexC;
    this.btnHexD = btnHexD;
    this.btnHexDelete = btnHexDelete;
    this.btnHexDone = btnHexDone;
    this.btnHexE = btnHexE;
    this.btnHexF = btnHexF;
    this.hexKeyboardGrid = hexKeyboardGrid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never handed to the inflater, which then uses parent only to build layout
    // params; inflating with attach set to true would return the parent, and bind would then be
    // given the wrong root.
    View root = inflater.inflate(R.layout.keyboard_view, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, or this call throws a
      // NullPointerException before any binding is made.
      parent.addView(root);
    }
    // If a required id is missing, bind throws here even though the root may already have been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static KeyboardViewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Each failed lookup breaks out of this labeled block while id still holds the id just tried,
    // and only full success returns from inside it. If btn_hex_5 and hexKeyboardGrid are both
    // absent, the break after the btn_hex_5 check fires first, so the grid is never looked up.
    missingId: {
      id = R.id.btnEnter;
      MaterialButton btnEnter = ViewBindings.findChildViewById(rootView, id);
      if (btnEnter == null) {
        break missingId;
      }

      id = R.id.btn_hex_0;
      MaterialButton btnHex0 = ViewBindings.findChildViewById(rootView, id);
      if (btnHex0 == null) {
        break missingId;
      }

      id = R.id.btn_hex_1;
      MaterialButton btnHex1 = ViewBindings.findChildViewById(rootView, id);
      if (btnHex1 == null) {
        break missingId;
      }

      id = R.id.btn_hex_2;
      MaterialButton btnHex2 = ViewBindings.findChildViewById(rootView, id);
      if (btnHex2 == null) {
        break missingId;
      }

      id = R.id.btn_hex_3;
      MaterialButton btnHex3 = ViewBindings.findChildViewById(rootView, id);
      if (btnHex3 == null) {
        break missingId;
      }

      id = R.id.btn_hex_4;
      MaterialButton btnHex4 = ViewBindings.findChildViewById(rootView, id);
      if (btnHex4 == null) {
        break missingId;
      }

      id = R.id.btn_hex_5;
      MaterialButton btnHex5 = ViewBindings.findChildViewById(rootView, id);
      if (btnHex5 == null) {
        break missingId;
      }

      id = R.id.btn_hex_6;
      MaterialButton btnHex6 = ViewBindings.findChildViewById(rootView, id);
      if (btnHex6 == null) {
        break missingId;
      }

      id = R.id.btn_hex_7;
      MaterialButton btnHex7 = ViewBindings.findChildViewById(rootView, id);
      if (btnHex7 == null) {
        break missingId;
      }

      id = R.id.btn_hex_8;
      MaterialButton btnHex8 = ViewBindings.findChildViewById(rootView, id);
      if (btnHex8 == null) {
        break missingId;
      }

      id = R.id.btn_hex_9;
      MaterialButton btnHex9 = ViewBindings.findChildViewById(rootView, id);
      if (btnHex9 == null) {
        break missingId;
      }

      id = R.id.btn_hex_a;
      MaterialButton btnHexA = ViewBindings.findChildViewById(rootView, id);
      if (btnHexA == null) {
        break missingId;
      }

      id = R.id.btn_hex_b;
      MaterialButton btnHexB = ViewBindings.findChildViewById(rootView, id);
      if (btnHexB == null) {
        break missingId;
      }

      // Lookups follow field-name order rather than on-screen position, so backspace is checked
      // between B and C; this order decides which id is reported when several are missing.
      id = R.id.btn_hex_backspace;
      MaterialButton btnHexBackspace = ViewBindings.findChildViewById(rootView, id);
      if (btnHexBackspace == null) {
        break missingId;
      }

      id = R.id.btn_hex_c;
      MaterialButton btnHexC = ViewBindings.findChildViewById(rootView, id);
      if (btnHexC == null) {
        break missingId;
      }

      id = R.id.btn_hex_d;
      MaterialButton btnHexD = ViewBindings.findChildViewById(rootView, id);
      if (btnHexD == null) {
        break missingId;
      }

      id = R.id.btn_hex_delete;
      MaterialButton btnHexDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnHexDelete == null) {
        break missingId;
      }

      id = R.id.btn_hex_done;
      MaterialButton btnHexDone = ViewBindings.findChildViewById(rootView, id);
      if (btnHexDone == null) {
        break missingId;
      }

      id = R.id.btn_hex_e;
      MaterialButton btnHexE = ViewBindings.findChildViewById(rootView, id);
      if (btnHexE == null) {
        break missingId;
      }

      id = R.id.btn_hex_f;
      MaterialButton btnHexF = ViewBindings.findChildViewById(rootView, id);
      if (btnHexF == null) {
        break missingId;
      }

      id = R.id.hexKeyboardGrid;
      GridLayout hexKeyboardGrid = ViewBindings.findChildViewById(rootView, id);
      if (hexKeyboardGrid == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout, even when
      // every child was found.
      return new KeyboardViewBinding((LinearLayout) rootView, btnEnter, btnHex0, btnHex1, btnHex2,
          btnHex3, btnHex4, btnHex5, btnHex6, btnHex7, btnHex8, btnHex9, btnHexA, btnHexB,
          btnHexBackspace, btnHexC, btnHexD, btnHexDelete, btnHexDone, btnHexE, btnHexF,
          hexKeyboardGrid);
    }
    // getResourceName returns the full package:type/entry form, so a message might read Missing
    // required view with ID: <package>:id/btn_hex_5.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

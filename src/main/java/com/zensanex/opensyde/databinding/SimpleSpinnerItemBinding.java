/*
 * Binds the simple_spinner_item layout, a ConstraintLayout root holding one text view, so callers
 * read txtMode as a field instead of looking it up.
 */
package com.zensanex.opensyde.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zensanex.opensyde.R;

public final class SimpleSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView txtMode;

  private SimpleSpinnerItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView txtMode) {
    this.rootView = rootView;
    this.txtMode = txtMode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater, which keeps root as the ConstraintLayout itself;
    // attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.simple_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleSpinnerItemBinding bind(@NonNull View rootView) {
    // With a single child, no labeled block is needed: a failed lookup throws right here, naming
    // the full resource name of txtMode, before the root is cast.
    int id = R.id.txtMode;
    TextView txtMode = ViewBindings.findChildViewById(rootView, id);
    if (txtMode == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast fails with ClassCastException if the view passed to bind is not a ConstraintLayout.
    return new SimpleSpinnerItemBinding((ConstraintLayout) rootView, txtMode);
  }
}

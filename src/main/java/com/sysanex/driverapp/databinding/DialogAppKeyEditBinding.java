/*
 * Gives typed access to the app key edit dialog's layout. inflate builds the dialog_app_key_edit
 * view tree, and bind finds the key input field, the current-prefix label and the error label
 * under its LinearLayout root. The private constructor runs only after all three lookups return a
 * view, so any instance holds non-null references to each.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

public final class DialogAppKeyEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editAppKey;

  @NonNull
  public final TextView textCurrentPrefix;

  @NonNull
  public final TextView textDialogError;

  private DialogAppKeyEditBinding(@NonNull LinearLayout rootView, @NonNull EditText editAppKey,
      @NonNull TextView textCurrentPrefix, @NonNull TextView textDialogError) {
    this.rootView = rootView;
    this.editAppKey = editAppKey;
    this.textCurrentPrefix = textCurrentPrefix;
    this.textDialogError = textDialogError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppKeyEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppKeyEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other binding, inflate is told not to attach so it returns the layout root itself,
    // and attaching is done afterwards only on request.
    View root = inflater.inflate(R.layout.dialog_app_key_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppKeyEditBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The three views are checked in a fixed order. If both editAppKey and textDialogError are
      // missing, the error names editAppKey, because the block exits at the first null.
      id = R.id.editAppKey;
      EditText editAppKey = ViewBindings.findChildViewById(rootView, id);
      if (editAppKey == null) {
        break missingId;
      }

      id = R.id.textCurrentPrefix;
      TextView textCurrentPrefix = ViewBindings.findChildViewById(rootView, id);
      if (textCurrentPrefix == null) {
        break missingId;
      }

      id = R.id.textDialogError;
      TextView textDialogError = ViewBindings.findChildViewById(rootView, id);
      if (textDialogError == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout and throws ClassCastException
      // otherwise.
      return new DialogAppKeyEditBinding((LinearLayout) rootView, editAppKey, textCurrentPrefix,
          textDialogError);
    }
    // The stored id resolves to the resource name of the first missing view, giving a readable
    // message instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

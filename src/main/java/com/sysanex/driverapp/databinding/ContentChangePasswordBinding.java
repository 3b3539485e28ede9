/*
 * Binds the change password form: three password fields, a save button and an error text, all
 * under a LinearLayout root. The inflate overloads inflate content_change_password and pass the
 * tree to bind, which looks up the five children by ID and throws naming the first one missing.
 * The root view is also exposed as changePasswordScreen, so that field and getRoot return the same
 * object.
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

import com.google.android.material.button.MaterialButton;
import com.sysanex.driverapp.R;

public final class ContentChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonSave;

  /**
   * Same object as rootView; it is not looked up among the children but taken from the root in
   * bind.
   */
  @NonNull
  public final LinearLayout changePasswordScreen;

  @NonNull
  public final EditText editConfirmPassword;

  @NonNull
  public final EditText editCurrentPassword;

  @NonNull
  public final EditText editNewPassword;

  @NonNull
  public final TextView textError;

  private ContentChangePasswordBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonSave, @NonNull LinearLayout changePasswordScreen,
      @NonNull EditText editConfirmPassword, @NonNull EditText editCurrentPassword,
      @NonNull EditText editNewPassword, @NonNull TextView textError) {
    this.rootView = rootView;
    this.buttonSave = buttonSave;
    this.changePasswordScreen = changePasswordScreen;
    this.editConfirmPassword = editConfirmPassword;
    this.editCurrentPassword = editCurrentPassword;
    this.editNewPassword = editNewPassword;
    this.textError = textError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root matching layout parameters; attaching stays manual so the
    // LinearLayout root is what bind receives.
    View root = inflater.inflate(R.layout.content_change_password, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentChangePasswordBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below, reporting its ID.
    int id;
    // The lookup order is button, confirm, current, new, error text; when several are missing, the
    // first in this order is reported.
    missingId: {
      id = R.id.buttonSave;
      MaterialButton buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      // The root is cast directly instead of searched for, because the lookups examine the root's
      // descendants; a root that is not a LinearLayout throws ClassCastException here, before the
      // remaining children are checked.
      LinearLayout changePasswordScreen = (LinearLayout) rootView;

      id = R.id.editConfirmPassword;
      EditText editConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (editConfirmPassword == null) {
        break missingId;
      }

      id = R.id.editCurrentPassword;
      EditText editCurrentPassword = ViewBindings.findChildViewById(rootView, id);
      if (editCurrentPassword == null) {
        break missingId;
      }

      id = R.id.editNewPassword;
      EditText editNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (editNewPassword == null) {
        break missingId;
      }

      id = R.id.textError;
      TextView textError = ViewBindings.findChildViewById(rootView, id);
      if (textError == null) {
        break missingId;
      }

      // The root appears twice, once as rootView and once as changePasswordScreen, so both fields
      // refer to one view.
      return new ContentChangePasswordBinding((LinearLayout) rootView, buttonSave,
          changePasswordScreen, editConfirmPassword, editCurrentPassword, editNewPassword,
          textError);
    }
    // Turns the stored ID into a readable name, such as one ending in id/textError, for the
    // exception message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

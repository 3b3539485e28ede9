/*
 * Binds the content_forgot_password layout, a ScrollView tree with a submit button, an email
 * field, a logo image and an error text. inflate builds the tree and delegates to bind, which
 * finds each child by id in turn. bind stops at the first missing child and throws an exception
 * naming that id; otherwise it builds the instance. forgotPasswordScreen is not looked up by id
 * but taken from rootView itself, so it and getRoot() return the same ScrollView.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.sysanex.driverapp.R;

public final class ContentForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonSubmit;

  @NonNull
  public final EditText editEmail;

  /**
   * bind fills this field by casting rootView, so it refers to the same object that getRoot
   * returns.
   */
  @NonNull
  public final ScrollView forgotPasswordScreen;

  @NonNull
  public final ImageView imageForgotPasswordLogo;

  @NonNull
  public final TextView textError;

  private ContentForgotPasswordBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonSubmit, @NonNull EditText editEmail,
      @NonNull ScrollView forgotPasswordScreen, @NonNull ImageView imageForgotPasswordLogo,
      @NonNull TextView textError) {
    this.rootView = rootView;
    this.buttonSubmit = buttonSubmit;
    this.editEmail = editEmail;
    this.forgotPasswordScreen = forgotPasswordScreen;
    this.imageForgotPasswordLogo = imageForgotPasswordLogo;
    this.textError = textError;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // The return type is narrowed to ScrollView, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ContentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so root is always the layout's own root. Parent, when
    // present, only supplies layout parameters until addView runs.
    View root = inflater.inflate(R.layout.content_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentForgotPasswordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.buttonSubmit;
      // findChildViewById is generic, so the result is cast to MaterialButton by the assignment; a
      // view of another type under this id throws ClassCastException here.
      MaterialButton buttonSubmit = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubmit == null) {
        break missingId;
      }

      id = R.id.editEmail;
      EditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      // The root gets no lookup and no null check. This cast fails with ClassCastException if the
      // root is not a ScrollView, before the remaining ids are checked.
      ScrollView forgotPasswordScreen = (ScrollView) rootView;

      id = R.id.imageForgotPasswordLogo;
      ImageView imageForgotPasswordLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageForgotPasswordLogo == null) {
        break missingId;
      }

      id = R.id.textError;
      TextView textError = ViewBindings.findChildViewById(rootView, id);
      if (textError == null) {
        break missingId;
      }

      return new ContentForgotPasswordBinding((ScrollView) rootView, buttonSubmit, editEmail,
          forgotPasswordScreen, imageForgotPasswordLogo, textError);
    }
    // This line is reached only through a break, so id holds the id that was just looked up and
    // found missing. For example, a missing logo leaves id equal to R.id.imageForgotPasswordLogo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the login layout: a ScrollView root with username and password fields, a remember-me
 * checkbox, login and forgot-password buttons, a logo, and text views for the app version and
 * errors. inflate either creates the root without a parent or inflates it against a parent and
 * adds it on request; in both cases it hands the root to bind. bind resolves all eight children by
 * ID in a fixed order and constructs the binding only once every one is found, so each public
 * field is non-null on any returned instance. If one is absent, bind throws a NullPointerException
 * naming the first absent ID.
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
import com.google.android.material.checkbox.MaterialCheckBox;
import com.sysanex.driverapp.R;

/**
 * Holds one reference per bound view. The fields are final and set once in the private
 * constructor, so an instance keeps the views found in the hierarchy passed to bind.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonForgotPassword;

  @NonNull
  public final MaterialButton buttonLogin;

  @NonNull
  public final MaterialCheckBox checkRememberMe;

  @NonNull
  public final EditText editPassword;

  @NonNull
  public final EditText editUsername;

  @NonNull
  public final ImageView imageLoginLogo;

  @NonNull
  public final TextView textAppVersion;

  @NonNull
  public final TextView textError;

  private ActivityLoginBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonForgotPassword, @NonNull MaterialButton buttonLogin,
      @NonNull MaterialCheckBox checkRememberMe, @NonNull EditText editPassword,
      @NonNull EditText editUsername, @NonNull ImageView imageLoginLogo,
      @NonNull TextView textAppVersion, @NonNull TextView textError) {
    this.rootView = rootView;
    this.buttonForgotPassword = buttonForgotPassword;
    this.buttonLogin = buttonLogin;
    this.checkRememberMe = checkRememberMe;
    this.editPassword = editPassword;
    this.editUsername = editUsername;
    this.imageLoginLogo = imageLoginLogo;
    this.textAppVersion = textAppVersion;
    this.textError = textError;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, inflation gives the root no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so that the inflated root, not the parent, is returned and
    // bound. The root is then added only on request, and a null parent with attachToParent true
    // throws in addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup first stores its ID here, so after a break id names the view that failed. For
    // example, with buttonForgotPassword and buttonLogin present but checkRememberMe absent, id is
    // R.id.checkRememberMe and the later views are never searched.
    int id;
    missingId: {
      id = R.id.buttonForgotPassword;
      MaterialButton buttonForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (buttonForgotPassword == null) {
        break missingId;
      }

      id = R.id.buttonLogin;
      MaterialButton buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.checkRememberMe;
      MaterialCheckBox checkRememberMe = ViewBindings.findChildViewById(rootView, id);
      if (checkRememberMe == null) {
        break missingId;
      }

      id = R.id.editPassword;
      EditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.editUsername;
      EditText editUsername = ViewBindings.findChildViewById(rootView, id);
      if (editUsername == null) {
        break missingId;
      }

      id = R.id.imageLoginLogo;
      ImageView imageLoginLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLoginLogo == null) {
        break missingId;
      }

      id = R.id.textAppVersion;
      TextView textAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (textAppVersion == null) {
        break missingId;
      }

      id = R.id.textError;
      TextView textError = ViewBindings.findChildViewById(rootView, id);
      if (textError == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root type throws
      // ClassCastException here.
      return new ActivityLoginBinding((ScrollView) rootView, buttonForgotPassword, buttonLogin,
          checkRememberMe, editPassword, editUsername, imageLoginLogo, textAppVersion, textError);
    }
    // getResourceName turns the int ID into a readable name. For example, a missing editPassword
    // is reported as com.sysanex.driverapp:id/editPassword.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the profile layout, a ScrollView root holding three buttons and three text views, behind
 * final fields. Both inflate overloads inflate the layout without attaching, optionally add it to
 * the parent, and then call bind. bind finds the six views in field order, stops at the first
 * missing one, and throws with its resource name. It casts the root to ScrollView only after all
 * six are found.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.sysanex.driverapp.R;

public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonChangePassword;

  @NonNull
  public final MaterialButton buttonEditProfile;

  @NonNull
  public final MaterialButton buttonLogout;

  @NonNull
  public final TextView textEmail;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textRole;

  /**
   * Private. bind is the only caller, and it passes views only after each has been checked for
   * null.
   */
  private FragmentProfileBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonChangePassword, @NonNull MaterialButton buttonEditProfile,
      @NonNull MaterialButton buttonLogout, @NonNull TextView textEmail, @NonNull TextView textName,
      @NonNull TextView textRole) {
    this.rootView = rootView;
    this.buttonChangePassword = buttonChangePassword;
    this.buttonEditProfile = buttonEditProfile;
    this.buttonLogout = buttonLogout;
    this.textEmail = textEmail;
    this.textName = textName;
    this.textRole = textRole;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params. When attachToParent is true, parent must be non-null,
    // and the view is added before bind runs, so a missing-view error leaves it attached.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id for the error below.
    int id;
    // id is overwritten before each search, so after a break it holds the failed id. Example: if
    // textEmail is missing but the three buttons exist, three lookups succeed and the fourth
    // breaks. The message then names textEmail, and textName and textRole are not searched.
    missingId: {
      id = R.id.buttonChangePassword;
      MaterialButton buttonChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (buttonChangePassword == null) {
        break missingId;
      }

      id = R.id.buttonEditProfile;
      MaterialButton buttonEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (buttonEditProfile == null) {
        break missingId;
      }

      id = R.id.buttonLogout;
      MaterialButton buttonLogout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogout == null) {
        break missingId;
      }

      id = R.id.textEmail;
      TextView textEmail = ViewBindings.findChildViewById(rootView, id);
      if (textEmail == null) {
        break missingId;
      }

      id = R.id.textName;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.textRole;
      TextView textRole = ViewBindings.findChildViewById(rootView, id);
      if (textRole == null) {
        break missingId;
      }

      // A root that is not a ScrollView fails here with ClassCastException, and only after all six
      // children have been found.
      return new FragmentProfileBinding((ScrollView) rootView, buttonChangePassword,
          buttonEditProfile, buttonLogout, textEmail, textName, textRole);
    }
    // Converts the failed id into its full resource name, so the message identifies the view
    // rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the maintenance layout: a ScrollView root containing a retry button, a logo, and title,
 * message and app-version text views. Both inflate overloads end in bind, which searches under the
 * root for the five required IDs in order. bind builds the object only when all five are found.
 * The first missing one stops the search and is reported in a NullPointerException carrying its
 * resource name. The fields are public and final, so callers read the views directly, and every
 * returned instance has all five set.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.sysanex.driverapp.R;

public final class ActivityMaintenanceBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonRetry;

  @NonNull
  public final ImageView imageMaintenanceLogo;

  @NonNull
  public final TextView textAppVersion;

  @NonNull
  public final TextView textMaintenanceMessage;

  @NonNull
  public final TextView textMaintenanceTitle;

  private ActivityMaintenanceBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonRetry, @NonNull ImageView imageMaintenanceLogo,
      @NonNull TextView textAppVersion, @NonNull TextView textMaintenanceMessage,
      @NonNull TextView textMaintenanceTitle) {
    this.rootView = rootView;
    this.buttonRetry = buttonRetry;
    this.imageMaintenanceLogo = imageMaintenanceLogo;
    this.textAppVersion = textAppVersion;
    this.textMaintenanceMessage = textMaintenanceMessage;
    this.textMaintenanceTitle = textMaintenanceTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMaintenanceBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root is standalone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMaintenanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument makes inflate return the layout root itself. Attaching is done by hand
    // below so that bind works on that root, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_maintenance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMaintenanceBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it identifies the failed view. If
    // textAppVersion is the first missing view, the message names that ID and the last two lookups
    // are skipped.
    int id;
    missingId: {
      id = R.id.buttonRetry;
      MaterialButton buttonRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonRetry == null) {
        break missingId;
      }

      id = R.id.imageMaintenanceLogo;
      ImageView imageMaintenanceLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageMaintenanceLogo == null) {
        break missingId;
      }

      id = R.id.textAppVersion;
      TextView textAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (textAppVersion == null) {
        break missingId;
      }

      id = R.id.textMaintenanceMessage;
      TextView textMaintenanceMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMaintenanceMessage == null) {
        break missingId;
      }

      id = R.id.textMaintenanceTitle;
      TextView textMaintenanceTitle = ViewBindings.findChildViewById(rootView, id);
      if (textMaintenanceTitle == null) {
        break missingId;
      }

      // A ClassCastException results if the inflated root is not a ScrollView.
      return new ActivityMaintenanceBinding((ScrollView) rootView, buttonRetry, imageMaintenanceLogo,
          textAppVersion, textMaintenanceMessage, textMaintenanceTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

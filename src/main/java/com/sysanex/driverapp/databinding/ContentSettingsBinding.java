/*
 * Wraps the inflated settings layout, whose LinearLayout root holds seven rows, so callers reach
 * each row through its own ItemSettingsRowBinding field instead of looking it up by ID. Either
 * inflate overload builds the view tree and passes its root to bind. bind finds the rows in a
 * fixed order, wraps each one, and only then builds the instance through the private constructor.
 * An instance therefore exists only when all seven rows were found; a missing row ends bind with
 * an exception naming that row's ID instead of a half-filled object.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

public final class ContentSettingsBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot, which returns it typed as LinearLayout rather
   * than as a plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ItemSettingsRowBinding rowAppKey;

  @NonNull
  public final ItemSettingsRowBinding rowChangePassword;

  @NonNull
  public final ItemSettingsRowBinding rowDriverPreferences;

  @NonNull
  public final ItemSettingsRowBinding rowLocalTripStorage;

  @NonNull
  public final ItemSettingsRowBinding rowLogout;

  @NonNull
  public final ItemSettingsRowBinding rowProfile;

  @NonNull
  public final ItemSettingsRowBinding rowSystemStatus;

  /**
   * Called only from bind, which passes a non-null value for every argument.
   */
  private ContentSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ItemSettingsRowBinding rowAppKey, @NonNull ItemSettingsRowBinding rowChangePassword,
      @NonNull ItemSettingsRowBinding rowDriverPreferences,
      @NonNull ItemSettingsRowBinding rowLocalTripStorage,
      @NonNull ItemSettingsRowBinding rowLogout, @NonNull ItemSettingsRowBinding rowProfile,
      @NonNull ItemSettingsRowBinding rowSystemStatus) {
    this.rootView = rootView;
    this.rowAppKey = rowAppKey;
    this.rowChangePassword = rowChangePassword;
    this.rowDriverPreferences = rowDriverPreferences;
    this.rowLocalTripStorage = rowLocalTripStorage;
    this.rowLogout = rowLogout;
    this.rowProfile = rowProfile;
    this.rowSystemStatus = rowSystemStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, while the parent still supplies the root's layout
    // params; attaching by hand afterwards means bind receives the same root whichever way
    // attachToParent is set.
    View root = inflater.inflate(R.layout.content_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentSettingsBinding bind(@NonNull View rootView) {
    // Breaks out to report the first required view that is missing.
    int id;
    missingId: {
      // Each lookup stores its ID in id before searching, so a break leaves id naming the view
      // that failed. For example, if rowAppKey is found but rowChangePassword is not, id holds
      // R.id.rowChangePassword when control reaches the exception.
      id = R.id.rowAppKey;
      View rowAppKey = ViewBindings.findChildViewById(rootView, id);
      if (rowAppKey == null) {
        break missingId;
      }
      // A row is wrapped as soon as it is found, so any failure inside ItemSettingsRowBinding.bind
      // surfaces before the later rows are looked up.
      ItemSettingsRowBinding binding_rowAppKey = ItemSettingsRowBinding.bind(rowAppKey);

      id = R.id.rowChangePassword;
      View rowChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (rowChangePassword == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_rowChangePassword = ItemSettingsRowBinding.bind(rowChangePassword);

      id = R.id.rowDriverPreferences;
      View rowDriverPreferences = ViewBindings.findChildViewById(rootView, id);
      if (rowDriverPreferences == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_rowDriverPreferences = ItemSettingsRowBinding.bind(rowDriverPreferences);

      id = R.id.rowLocalTripStorage;
      View rowLocalTripStorage = ViewBindings.findChildViewById(rootView, id);
      if (rowLocalTripStorage == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_rowLocalTripStorage = ItemSettingsRowBinding.bind(rowLocalTripStorage);

      id = R.id.rowLogout;
      View rowLogout = ViewBindings.findChildViewById(rootView, id);
      if (rowLogout == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_rowLogout = ItemSettingsRowBinding.bind(rowLogout);

      id = R.id.rowProfile;
      View rowProfile = ViewBindings.findChildViewById(rootView, id);
      if (rowProfile == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_rowProfile = ItemSettingsRowBinding.bind(rowProfile);

      id = R.id.rowSystemStatus;
      View rowSystemStatus = ViewBindings.findChildViewById(rootView, id);
      if (rowSystemStatus == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_rowSystemStatus = ItemSettingsRowBinding.bind(rowSystemStatus);

      // The cast assumes the layout's root is a LinearLayout; any other root type would throw
      // ClassCastException here.
      return new ContentSettingsBinding((LinearLayout) rootView, binding_rowAppKey,
          binding_rowChangePassword, binding_rowDriverPreferences, binding_rowLocalTripStorage,
          binding_rowLogout, binding_rowProfile, binding_rowSystemStatus);
    }
    // Reached only through a break; converts the numeric ID into its resource name so the message
    // says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates or wraps the item_prefs_switch_row layout and exposes its LinearLayout root, a
 * SwitchMaterial and a TextView as final fields. Both inflate overloads end in bind, which
 * resolves both children by ID before constructing, so a binding never carries a null switch or
 * label.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.sysanex.driverapp.R;

public final class ItemPrefsSwitchRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchMaterial settingsSwitch;

  @NonNull
  public final TextView settingsSwitchLabel;

  private ItemPrefsSwitchRowBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchMaterial settingsSwitch, @NonNull TextView settingsSwitchLabel) {
    this.rootView = rootView;
    this.settingsSwitch = settingsSwitch;
    this.settingsSwitchLabel = settingsSwitchLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPrefsSwitchRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields an unattached row; its root layout attributes are not resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPrefsSwitchRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the row root that bind needs; attachment
    // is done separately only when asked for.
    View root = inflater.inflate(R.layout.item_prefs_switch_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPrefsSwitchRowBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so the error can name its ID.
    int id;
    missingId: {
      id = R.id.settingsSwitch;
      // The view found under settingsSwitch must be a SwitchMaterial; a different widget under
      // this ID fails with a ClassCastException rather than the missing-view error.
      SwitchMaterial settingsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsSwitch == null) {
        break missingId;
      }

      id = R.id.settingsSwitchLabel;
      TextView settingsSwitchLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsSwitchLabel == null) {
        break missingId;
      }

      return new ItemPrefsSwitchRowBinding((LinearLayout) rootView, settingsSwitch,
          settingsSwitchLabel);
    }
    // The exception message carries the resource name of the first missing ID, looked up from the
    // root's Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates or wraps the item_settings_switch_row layout and exposes its LinearLayout root, a
 * SwitchMaterial and a TextView as final fields. Both inflate overloads end in bind, which
 * resolves both children by ID before constructing. An instance therefore exists only when the
 * switch and its label were both found.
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

public final class ItemSettingsSwitchRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchMaterial settingsSwitch;

  @NonNull
  public final TextView settingsSwitchLabel;

  private ItemSettingsSwitchRowBinding(@NonNull LinearLayout rootView,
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
  public static ItemSettingsSwitchRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller must place the returned row.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingsSwitchRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the row root that bind inspects. The parent only contributes
    // layout params, and attaching happens below when requested.
    View root = inflater.inflate(R.layout.item_settings_switch_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingsSwitchRowBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so the error can name its ID.
    int id;
    missingId: {
      id = R.id.settingsSwitch;
      // The found view must be a SwitchMaterial; another widget type under this ID fails with a
      // ClassCastException.
      SwitchMaterial settingsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsSwitch == null) {
        break missingId;
      }

      id = R.id.settingsSwitchLabel;
      TextView settingsSwitchLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsSwitchLabel == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout for the cast.
      return new ItemSettingsSwitchRowBinding((LinearLayout) rootView, settingsSwitch,
          settingsSwitchLabel);
    }
    // id holds settingsSwitch or settingsSwitchLabel, whichever lookup broke out first, and the
    // message uses its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

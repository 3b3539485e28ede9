/*
 * Inflates or wraps the item_settings_row layout and exposes its LinearLayout root, an ImageView
 * and two TextViews as final fields. Both inflate overloads end in bind. bind finds the three
 * children by ID in a fixed order, icon, label, then value, and builds the binding only when all
 * three exist.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

public final class ItemSettingsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView settingsRowIcon;

  @NonNull
  public final TextView settingsRowLabel;

  @NonNull
  public final TextView settingsRowValue;

  private ItemSettingsRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView settingsRowIcon,
      @NonNull TextView settingsRowLabel, @NonNull TextView settingsRowValue) {
    this.rootView = rootView;
    this.settingsRowIcon = settingsRowIcon;
    this.settingsRowLabel = settingsRowLabel;
    this.settingsRowValue = settingsRowValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingsRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached row with no parent layout params applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as this row's root, so bind finds the icon and the
    // text views beneath it.
    View root = inflater.inflate(R.layout.item_settings_row, parent, false);
    if (attachToParent) {
      // parent must be non-null here, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingsRowBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so the error can name its ID.
    int id;
    missingId: {
      id = R.id.settingsRowIcon;
      // Any view under this ID must be an ImageView, or the assignment fails with a
      // ClassCastException instead of the missing-view error.
      ImageView settingsRowIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsRowIcon == null) {
        break missingId;
      }

      id = R.id.settingsRowLabel;
      TextView settingsRowLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsRowLabel == null) {
        break missingId;
      }

      id = R.id.settingsRowValue;
      TextView settingsRowValue = ViewBindings.findChildViewById(rootView, id);
      if (settingsRowValue == null) {
        break missingId;
      }

      // Requires a LinearLayout root; other root types throw on the cast.
      return new ItemSettingsRowBinding((LinearLayout) rootView, settingsRowIcon, settingsRowLabel,
          settingsRowValue);
    }
    // Only the first missing child is reported. With the icon and label present but the value
    // absent, the message names settingsRowValue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the content_driver_preferences layout, whose root is a LinearLayout holding four rows, and
 * binds each row through ItemPrefsSwitchRowBinding. Callers either inflate the layout, which
 * builds the view tree and passes it to bind, or call bind directly on a tree that already exists.
 * Either way, bind is where every id is resolved and the instance is built. The constructor is
 * private, so each instance goes through bind and has all fields set.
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

public final class ContentDriverPreferencesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each row field holds a nested binding rather than a View, so a row's inner views are reached
   * through that binding's own fields.
   */
  @NonNull
  public final ItemPrefsSwitchRowBinding rowGpsUpload;

  @NonNull
  public final ItemPrefsSwitchRowBinding rowLiveAlerts;

  @NonNull
  public final ItemPrefsSwitchRowBinding rowSounds;

  @NonNull
  public final ItemPrefsSwitchRowBinding rowVibration;

  private ContentDriverPreferencesBinding(@NonNull LinearLayout rootView,
      @NonNull ItemPrefsSwitchRowBinding rowGpsUpload,
      @NonNull ItemPrefsSwitchRowBinding rowLiveAlerts, @NonNull ItemPrefsSwitchRowBinding rowSounds,
      @NonNull ItemPrefsSwitchRowBinding rowVibration) {
    this.rootView = rootView;
    this.rowGpsUpload = rowGpsUpload;
    this.rowLiveAlerts = rowLiveAlerts;
    this.rowSounds = rowSounds;
    this.rowVibration = rowVibration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The return type is narrowed from View to LinearLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ContentDriverPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout parameters from a container and is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentDriverPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent, while parent still supplies that root's layout parameters. When attachToParent
    // is true, parent must not be null, because addView is then called on it.
    View root = inflater.inflate(R.layout.content_driver_preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDriverPreferencesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The rows are looked up in this order, so when several are missing the exception names the
      // earliest one. For example, with rowLiveAlerts and rowVibration both absent, the message
      // names rowLiveAlerts.
      id = R.id.rowGpsUpload;
      View rowGpsUpload = ViewBindings.findChildViewById(rootView, id);
      if (rowGpsUpload == null) {
        break missingId;
      }
      // The found view is handed to the row binding's own bind before the next id is tried.
      ItemPrefsSwitchRowBinding binding_rowGpsUpload = ItemPrefsSwitchRowBinding.bind(rowGpsUpload);

      id = R.id.rowLiveAlerts;
      View rowLiveAlerts = ViewBindings.findChildViewById(rootView, id);
      if (rowLiveAlerts == null) {
        break missingId;
      }
      ItemPrefsSwitchRowBinding binding_rowLiveAlerts = ItemPrefsSwitchRowBinding.bind(rowLiveAlerts);

      id = R.id.rowSounds;
      View rowSounds = ViewBindings.findChildViewById(rootView, id);
      if (rowSounds == null) {
        break missingId;
      }
      ItemPrefsSwitchRowBinding binding_rowSounds = ItemPrefsSwitchRowBinding.bind(rowSounds);

      id = R.id.rowVibration;
      View rowVibration = ViewBindings.findChildViewById(rootView, id);
      if (rowVibration == null) {
        break missingId;
      }
      ItemPrefsSwitchRowBinding binding_rowVibration = ItemPrefsSwitchRowBinding.bind(rowVibration);

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with ClassCastException instead of the missing-view error.
      return new ContentDriverPreferencesBinding((LinearLayout) rootView, binding_rowGpsUpload,
          binding_rowLiveAlerts, binding_rowSounds, binding_rowVibration);
    }
    // Gives a name such as "com.sysanex.driverapp:id/rowSounds" for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so a caller never receives a partly bound
    // instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the include_trips_table_header layout, whose LinearLayout root is the only view it
 * exposes, so binding needs no child lookups. inflate builds the tree, and bind only checks and
 * casts the root.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sysanex.driverapp.R;

public final class IncludeTripsTableHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private IncludeTripsTableHeaderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeTripsTableHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeTripsTableHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_trips_table_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeTripsTableHeaderBinding bind(@NonNull View rootView) {
    // No child lookup dereferences rootView here, so this explicit check is what makes a null
    // argument fail at once with a NullPointerException naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not a LinearLayout.
    return new IncludeTripsTableHeaderBinding((LinearLayout) rootView);
  }
}

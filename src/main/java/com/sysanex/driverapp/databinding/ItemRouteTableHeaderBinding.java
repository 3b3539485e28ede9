/*
 * Inflates or wraps the item_route_table_header layout and holds only its LinearLayout root. No
 * child views are looked up, so bind needs nothing beyond a non-null root of the right type.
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

public final class ItemRouteTableHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemRouteTableHeaderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRouteTableHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces an unattached header; the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRouteTableHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the header root itself, which is what bind wraps.
    View root = inflater.inflate(R.layout.item_route_table_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRouteTableHeaderBinding bind(@NonNull View rootView) {
    // The only validation here, since there are no child IDs to check: a null root fails with a
    // message naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Requires the root to be a LinearLayout; any other view type throws ClassCastException.
    return new ItemRouteTableHeaderBinding((LinearLayout) rootView);
  }
}

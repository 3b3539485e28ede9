/*
 * Binds the trip alerts bottom sheet, a LinearLayout holding a RecyclerView for alerts and a text
 * view for the empty state. The inflate overloads inflate bottom_sheet_trip_alerts and hand the
 * tree to bind, which requires both children and otherwise throws with the missing ID. The binding
 * only holds references; it does not decide which of the two children is visible.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

public final class BottomSheetTripAlertsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerAlerts;

  @NonNull
  public final TextView textAlertsEmpty;

  private BottomSheetTripAlertsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerAlerts, @NonNull TextView textAlertsEmpty) {
    this.rootView = rootView;
    this.recyclerAlerts = recyclerAlerts;
    this.textAlertsEmpty = textAlertsEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetTripAlertsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetTripAlertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here; attaching is done by hand below, so the
    // inflater returns the sheet's own root.
    View root = inflater.inflate(R.layout.bottom_sheet_trip_alerts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetTripAlertsBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below, reporting its ID.
    int id;
    // If recyclerAlerts is missing, the block exits before textAlertsEmpty is searched, so the
    // error always names the earlier of the two missing IDs.
    missingId: {
      id = R.id.recyclerAlerts;
      RecyclerView recyclerAlerts = ViewBindings.findChildViewById(rootView, id);
      if (recyclerAlerts == null) {
        break missingId;
      }

      id = R.id.textAlertsEmpty;
      TextView textAlertsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textAlertsEmpty == null) {
        break missingId;
      }

      // Both children were found; casting the root to LinearLayout is the last check before the
      // binding exists.
      return new BottomSheetTripAlertsBinding((LinearLayout) rootView, recyclerAlerts,
          textAlertsEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

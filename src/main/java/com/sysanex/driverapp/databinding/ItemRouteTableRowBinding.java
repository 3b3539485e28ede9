/*
 * Inflates or wraps the item_route_table_row layout and exposes its LinearLayout root plus three
 * TextViews as final fields. Both inflate overloads end in bind. bind looks the three text views
 * up in a fixed order, and only a full set of lookups reaches the private constructor, so no field
 * is ever null.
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

import com.sysanex.driverapp.R;

public final class ItemRouteTableRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textCompany;

  @NonNull
  public final TextView textDestination;

  @NonNull
  public final TextView textOrigin;

  private ItemRouteTableRowBinding(@NonNull LinearLayout rootView, @NonNull TextView textCompany,
      @NonNull TextView textDestination, @NonNull TextView textOrigin) {
    this.rootView = rootView;
    this.textCompany = textCompany;
    this.textDestination = textDestination;
    this.textOrigin = textOrigin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRouteTableRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent with no attaching, so the row is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRouteTableRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the row root rather than the parent, so bind searches the
    // right view tree. A non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.item_route_table_row, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRouteTableRowBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so the error can name its ID.
    int id;
    missingId: {
      id = R.id.textCompany;
      TextView textCompany = ViewBindings.findChildViewById(rootView, id);
      if (textCompany == null) {
        break missingId;
      }

      // Lookup order sets which ID is reported: if textCompany exists but textDestination and
      // textOrigin do not, the error names textDestination.
      id = R.id.textDestination;
      TextView textDestination = ViewBindings.findChildViewById(rootView, id);
      if (textDestination == null) {
        break missingId;
      }

      id = R.id.textOrigin;
      TextView textOrigin = ViewBindings.findChildViewById(rootView, id);
      if (textOrigin == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ItemRouteTableRowBinding((LinearLayout) rootView, textCompany, textDestination,
          textOrigin);
    }
    // id names the lookup that failed, and getResourceName expands it to its package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the seven text views of the fleet unit bottom sheet layout to typed fields whose root is a
 * LinearLayout. Both inflate overloads inflate bottom_sheet_fleet_unit and pass the result to
 * bind. bind resolves the text views one by one and builds the binding only if all of them exist;
 * otherwise it throws with the name of the first missing ID. The fields are final and non-null, so
 * a caller can set each text without checks.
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

public final class BottomSheetFleetUnitBinding implements ViewBinding {
  /**
   * Private root, returned through getRoot; bind casts it to LinearLayout, so a root of another
   * type fails there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textFleetCompany;

  @NonNull
  public final TextView textFleetCoords;

  @NonNull
  public final TextView textFleetDriver;

  @NonNull
  public final TextView textFleetGps;

  @NonNull
  public final TextView textFleetRoute;

  @NonNull
  public final TextView textFleetSeats;

  @NonNull
  public final TextView textFleetStatus;

  private BottomSheetFleetUnitBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textFleetCompany, @NonNull TextView textFleetCoords,
      @NonNull TextView textFleetDriver, @NonNull TextView textFleetGps,
      @NonNull TextView textFleetRoute, @NonNull TextView textFleetSeats,
      @NonNull TextView textFleetStatus) {
    this.rootView = rootView;
    this.textFleetCompany = textFleetCompany;
    this.textFleetCoords = textFleetCoords;
    this.textFleetDriver = textFleetDriver;
    this.textFleetGps = textFleetGps;
    this.textFleetRoute = textFleetRoute;
    this.textFleetSeats = textFleetSeats;
    this.textFleetStatus = textFleetStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetFleetUnitBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment; the caller is responsible for
    // adding getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetFleetUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while never attaching here lets the root get parent-compatible layout
    // parameters while the inflater still returns the root itself.
    View root = inflater.inflate(R.layout.bottom_sheet_fleet_unit, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetFleetUnitBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below, reporting its ID.
    int id;
    // id is updated before each lookup, so after a break it names exactly the view that was not
    // found; with textFleetCompany missing, the error names that ID even if later views are
    // missing too.
    missingId: {
      id = R.id.textFleetCompany;
      TextView textFleetCompany = ViewBindings.findChildViewById(rootView, id);
      if (textFleetCompany == null) {
        break missingId;
      }

      id = R.id.textFleetCoords;
      TextView textFleetCoords = ViewBindings.findChildViewById(rootView, id);
      if (textFleetCoords == null) {
        break missingId;
      }

      id = R.id.textFleetDriver;
      TextView textFleetDriver = ViewBindings.findChildViewById(rootView, id);
      if (textFleetDriver == null) {
        break missingId;
      }

      id = R.id.textFleetGps;
      TextView textFleetGps = ViewBindings.findChildViewById(rootView, id);
      if (textFleetGps == null) {
        break missingId;
      }

      id = R.id.textFleetRoute;
      TextView textFleetRoute = ViewBindings.findChildViewById(rootView, id);
      if (textFleetRoute == null) {
        break missingId;
      }

      id = R.id.textFleetSeats;
      TextView textFleetSeats = ViewBindings.findChildViewById(rootView, id);
      if (textFleetSeats == null) {
        break missingId;
      }

      id = R.id.textFleetStatus;
      TextView textFleetStatus = ViewBindings.findChildViewById(rootView, id);
      if (textFleetStatus == null) {
        break missingId;
      }

      // Reached only after all seven lookups returned a view; the root cast to LinearLayout
      // happens here, after the children are known to exist.
      return new BottomSheetFleetUnitBinding((LinearLayout) rootView, textFleetCompany,
          textFleetCoords, textFleetDriver, textFleetGps, textFleetRoute, textFleetSeats,
          textFleetStatus);
    }
    // The resource name gives a readable ID in the error message, for example one ending in
    // id/textFleetSeats.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one item_driver_trip row: a LinearLayout root with route, start and status TextViews.
 * inflate inflates this layout and passes the root to bind. bind resolves textRoute, textStarted
 * and textStatus one after another and stops at the first that is absent. On success the binding
 * holds the root and the three text views; on failure no binding exists and a NullPointerException
 * names the missing ID.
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

public final class ItemDriverTripBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textRoute;

  @NonNull
  public final TextView textStarted;

  @NonNull
  public final TextView textStatus;

  private ItemDriverTripBinding(@NonNull LinearLayout rootView, @NonNull TextView textRoute,
      @NonNull TextView textStarted, @NonNull TextView textStatus) {
    this.rootView = rootView;
    this.textRoute = textRoute;
    this.textStarted = textStarted;
    this.textStatus = textStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDriverTripBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDriverTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the View returned here is always the row
    // itself, which is why the addView below is needed to attach it.
    View root = inflater.inflate(R.layout.item_driver_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDriverTripBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.textRoute;
      TextView textRoute = ViewBindings.findChildViewById(rootView, id);
      if (textRoute == null) {
        break missingId;
      }

      id = R.id.textStarted;
      TextView textStarted = ViewBindings.findChildViewById(rootView, id);
      if (textStarted == null) {
        break missingId;
      }

      id = R.id.textStatus;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the cast throws ClassCastException if the
      // row's root is not a LinearLayout.
      return new ItemDriverTripBinding((LinearLayout) rootView, textRoute, textStarted, textStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates or wraps the item_route_row layout, whose root is a MaterialCardView, and exposes that
 * card and two TextViews as final fields. Both inflate overloads pass through bind. bind finds
 * both text views by ID and only then calls the private constructor.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.sysanex.driverapp.R;

public final class ItemRouteRowBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView textCompany;

  @NonNull
  public final TextView textRoute;

  private ItemRouteRowBinding(@NonNull MaterialCardView rootView, @NonNull TextView textCompany,
      @NonNull TextView textRoute) {
    this.rootView = rootView;
    this.textCompany = textCompany;
    this.textRoute = textRoute;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRouteRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, producing a detached card.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRouteRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the card root, so the cast in bind applies to the card and
    // not to the parent.
    View root = inflater.inflate(R.layout.item_route_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRouteRowBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so the error can name its ID.
    int id;
    missingId: {
      id = R.id.textCompany;
      TextView textCompany = ViewBindings.findChildViewById(rootView, id);
      if (textCompany == null) {
        break missingId;
      }

      id = R.id.textRoute;
      TextView textRoute = ViewBindings.findChildViewById(rootView, id);
      if (textRoute == null) {
        break missingId;
      }

      // The layout root must be a MaterialCardView, or the cast throws ClassCastException.
      return new ItemRouteRowBinding((MaterialCardView) rootView, textCompany, textRoute);
    }
    // Converts the ID of the first missing view, textCompany before textRoute, into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

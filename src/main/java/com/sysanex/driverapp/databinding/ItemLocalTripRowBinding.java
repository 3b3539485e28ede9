/*
 * Inflates the item_local_trip_row layout, or wraps one that is already inflated, and holds typed
 * references to its LinearLayout root, one CheckBox and five TextViews. Both inflate overloads end
 * in bind. Only bind calls the private constructor, and only after all six child lookups succeed,
 * so every instance has non-null fields. The fields are final and set once, so a binding keeps
 * pointing at the views of the row it was built from.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

public final class ItemLocalTripRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkSelected;

  @NonNull
  public final TextView textCounters;

  @NonNull
  public final TextView textSpeed;

  @NonNull
  public final TextView textStatusBadge;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textTitle;

  private ItemLocalTripRowBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkSelected,
      @NonNull TextView textCounters, @NonNull TextView textSpeed,
      @NonNull TextView textStatusBadge, @NonNull TextView textSubtitle,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.checkSelected = checkSelected;
    this.textCounters = textCounters;
    this.textSpeed = textSpeed;
    this.textStatusBadge = textStatusBadge;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLocalTripRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the row is built detached, and its root layout attributes are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLocalTripRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so it returns the row's own root, not the parent, and bind can
    // search that root. The parent is still passed so matching layout params are built, and
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.item_local_trip_row, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLocalTripRowBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so the error can name its ID.
    int id;
    missingId: {
      id = R.id.checkSelected;
      CheckBox checkSelected = ViewBindings.findChildViewById(rootView, id);
      if (checkSelected == null) {
        break missingId;
      }

      id = R.id.textCounters;
      TextView textCounters = ViewBindings.findChildViewById(rootView, id);
      if (textCounters == null) {
        break missingId;
      }

      id = R.id.textSpeed;
      TextView textSpeed = ViewBindings.findChildViewById(rootView, id);
      if (textSpeed == null) {
        break missingId;
      }

      id = R.id.textStatusBadge;
      TextView textStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (textStatusBadge == null) {
        break missingId;
      }

      id = R.id.textSubtitle;
      TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type fails here
      // with a ClassCastException.
      return new ItemLocalTripRowBinding((LinearLayout) rootView, checkSelected, textCounters,
          textSpeed, textStatusBadge, textSubtitle, textTitle);
    }
    // Reached only through a break, with id still holding the last ID tried. So the first missing
    // view in lookup order is reported: with checkSelected found and textCounters absent, the
    // message names textCounters even if later views are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

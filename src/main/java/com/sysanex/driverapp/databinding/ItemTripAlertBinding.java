/*
 * Binds the item_trip_alert layout, a LinearLayout with title, body, time and sound TextViews.
 * Inflation produces the tree, and bind resolves the four children by id in sequence. The result
 * is a holder whose fields are all non-null; otherwise bind throws NullPointerException with the
 * resource name of the first absent id.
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

public final class ItemTripAlertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textAlertBody;

  @NonNull
  public final TextView textAlertSound;

  @NonNull
  public final TextView textAlertTime;

  @NonNull
  public final TextView textAlertTitle;

  /**
   * The private constructor makes bind the only path, and bind calls it only after all four
   * lookups have succeeded.
   */
  private ItemTripAlertBinding(@NonNull LinearLayout rootView, @NonNull TextView textAlertBody,
      @NonNull TextView textAlertSound, @NonNull TextView textAlertTime,
      @NonNull TextView textAlertTitle) {
    this.rootView = rootView;
    this.textAlertBody = textAlertBody;
    this.textAlertSound = textAlertSound;
    this.textAlertTime = textAlertTime;
    this.textAlertTitle = textAlertTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTripAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTripAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_trip_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTripAlertBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // The labelled block lets each failed lookup jump straight to the shared error path instead of
    // repeating the throw four times.
    missingId: {
      id = R.id.textAlertBody;
      TextView textAlertBody = ViewBindings.findChildViewById(rootView, id);
      if (textAlertBody == null) {
        break missingId;
      }

      id = R.id.textAlertSound;
      TextView textAlertSound = ViewBindings.findChildViewById(rootView, id);
      if (textAlertSound == null) {
        break missingId;
      }

      id = R.id.textAlertTime;
      TextView textAlertTime = ViewBindings.findChildViewById(rootView, id);
      if (textAlertTime == null) {
        break missingId;
      }

      id = R.id.textAlertTitle;
      TextView textAlertTitle = ViewBindings.findChildViewById(rootView, id);
      if (textAlertTitle == null) {
        break missingId;
      }

      // The cast expects a LinearLayout root. Binding a view of another type throws
      // ClassCastException here after all children were found.
      return new ItemTripAlertBinding((LinearLayout) rootView, textAlertBody, textAlertSound,
          textAlertTime, textAlertTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

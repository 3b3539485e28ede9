/*
 * Inflates or wraps the item_stat_card layout, whose root is a MaterialCardView, and exposes that
 * card and two TextViews as final fields. Both inflate overloads end in bind. bind finds the label
 * and value views by ID before calling the private constructor, so a returned binding never holds
 * a null view.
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

public final class ItemStatCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView textStatLabel;

  @NonNull
  public final TextView textStatValue;

  private ItemStatCardBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView textStatLabel, @NonNull TextView textStatValue) {
    this.rootView = rootView;
    this.textStatLabel = textStatLabel;
    this.textStatValue = textStatValue;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStatCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached card with no parent; the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStatCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the card itself, so the cast in bind applies to the card
    // and not to the parent.
    View root = inflater.inflate(R.layout.item_stat_card, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStatCardBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so the error can name its ID.
    int id;
    missingId: {
      id = R.id.textStatLabel;
      TextView textStatLabel = ViewBindings.findChildViewById(rootView, id);
      if (textStatLabel == null) {
        break missingId;
      }

      id = R.id.textStatValue;
      TextView textStatValue = ViewBindings.findChildViewById(rootView, id);
      if (textStatValue == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, or this cast throws ClassCastException.
      return new ItemStatCardBinding((MaterialCardView) rootView, textStatLabel, textStatValue);
    }
    // textStatLabel is checked first, so when both children are missing the message names
    // textStatLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

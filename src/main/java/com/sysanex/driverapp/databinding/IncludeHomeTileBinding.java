/*
 * Turns the include_home_tile layout into a typed handle whose root is a MaterialCardView holding
 * an icon and a label. Either inflate overload builds the view tree and passes its root to bind.
 * bind finds both children and returns the binding, or throws naming the first ID it could not
 * find. The object keeps only these three references, and callers set the icon and label through
 * them after inflation.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.sysanex.driverapp.R;

public final class IncludeHomeTileBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView tileIcon;

  @NonNull
  public final TextView tileLabel;

  private IncludeHomeTileBinding(@NonNull MaterialCardView rootView, @NonNull ImageView tileIcon,
      @NonNull TextView tileLabel) {
    this.rootView = rootView;
    this.tileIcon = tileIcon;
    this.tileLabel = tileLabel;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeHomeTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeHomeTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent with false lets the inflater take layout params from parent while still
    // returning the inflated card itself, not parent, which is the view bind must receive.
    View root = inflater.inflate(R.layout.include_home_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeHomeTileBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before the null check, so breaking out of this block leaves
    // id naming the view that was not found.
    missingId: {
      id = R.id.tileIcon;
      ImageView tileIcon = ViewBindings.findChildViewById(rootView, id);
      if (tileIcon == null) {
        break missingId;
      }

      id = R.id.tileLabel;
      TextView tileLabel = ViewBindings.findChildViewById(rootView, id);
      if (tileLabel == null) {
        break missingId;
      }

      return new IncludeHomeTileBinding((MaterialCardView) rootView, tileIcon, tileLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

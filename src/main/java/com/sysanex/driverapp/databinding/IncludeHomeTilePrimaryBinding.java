/*
 * Wraps the include_home_tile_primary layout in a typed handle with the same shape as
 * IncludeHomeTileBinding: a MaterialCardView root with an icon child and a label child. inflate
 * builds the tree from this layout and hands the root to bind. bind resolves tileIcon, then
 * tileLabel, and returns the binding only when both exist.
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

public final class IncludeHomeTilePrimaryBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView tileIcon;

  @NonNull
  public final TextView tileLabel;

  private IncludeHomeTilePrimaryBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView tileIcon, @NonNull TextView tileLabel) {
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
  public static IncludeHomeTilePrimaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeHomeTilePrimaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_home_tile_primary, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must not be null, or this addView call throws
      // NullPointerException; the one-argument inflate always passes false, so it never reaches
      // this line.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeHomeTilePrimaryBinding bind(@NonNull View rootView) {
    int id;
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

      // The cast runs only after both children are found, and it throws ClassCastException if the
      // layout's root is not a MaterialCardView.
      return new IncludeHomeTilePrimaryBinding((MaterialCardView) rootView, tileIcon, tileLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

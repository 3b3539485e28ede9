/*
 * Gives typed access to the presence status badge layout: its root row, the label text and the dot
 * view. inflate builds the layout and hands the root to bind, which resolves the two children by
 * ID in a fixed order and throws on the first one it cannot find.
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

public final class ViewPresenceStatusBadgeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Points to the same LinearLayout as rootView; bind casts the root rather than looking up a
   * child.
   */
  @NonNull
  public final LinearLayout layoutPresenceBadge;

  @NonNull
  public final TextView textPresenceLabel;

  /**
   * Typed as a plain View, so any view class at this ID satisfies the lookup.
   */
  @NonNull
  public final View viewPresenceDot;

  private ViewPresenceStatusBadgeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutPresenceBadge, @NonNull TextView textPresenceLabel,
      @NonNull View viewPresenceDot) {
    this.rootView = rootView;
    this.layoutPresenceBadge = layoutPresenceBadge;
    this.textPresenceLabel = textPresenceLabel;
    this.viewPresenceDot = viewPresenceDot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPresenceStatusBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPresenceStatusBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the optional addView below decides attachment, while parent,
    // if given, still shapes the layout params.
    View root = inflater.inflate(R.layout.view_presence_status_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPresenceStatusBadgeBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child view that is missing.
    int id;
    // A break out of this block carries the ID of the missing child in id to the throw below.
    missingId: {
      // Throws ClassCastException if the root is not a LinearLayout.
      LinearLayout layoutPresenceBadge = (LinearLayout) rootView;

      id = R.id.textPresenceLabel;
      TextView textPresenceLabel = ViewBindings.findChildViewById(rootView, id);
      if (textPresenceLabel == null) {
        break missingId;
      }

      id = R.id.viewPresenceDot;
      // Checked after the label, so when both children are missing the label's ID is the one
      // reported.
      View viewPresenceDot = ViewBindings.findChildViewById(rootView, id);
      if (viewPresenceDot == null) {
        break missingId;
      }

      return new ViewPresenceStatusBadgeBinding((LinearLayout) rootView, layoutPresenceBadge,
          textPresenceLabel, viewPresenceDot);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one row of the item_activity_log layout: a LinearLayout holding details, time and type
 * TextViews. inflate creates the row and passes its root to bind. bind looks up textDetails,
 * textTime and textType in that order, then returns a binding holding all three or throws naming
 * the first one missing. Each binding wraps exactly one inflated row, so several rows need one
 * binding each.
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

public final class ItemActivityLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textDetails;

  @NonNull
  public final TextView textTime;

  @NonNull
  public final TextView textType;

  private ItemActivityLogBinding(@NonNull LinearLayout rootView, @NonNull TextView textDetails,
      @NonNull TextView textTime, @NonNull TextView textType) {
    this.rootView = rootView;
    this.textDetails = textDetails;
    this.textTime = textTime;
    this.textType = textType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemActivityLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The three-argument form suits callers that attach the row themselves: parent supplies layout
    // params, but attaching is left to them.
    View root = inflater.inflate(R.layout.item_activity_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemActivityLogBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that the throw below can still read the last ID
    // tried after break leaves the block.
    int id;
    missingId: {
      id = R.id.textDetails;
      TextView textDetails = ViewBindings.findChildViewById(rootView, id);
      if (textDetails == null) {
        break missingId;
      }

      id = R.id.textTime;
      TextView textTime = ViewBindings.findChildViewById(rootView, id);
      if (textTime == null) {
        break missingId;
      }

      id = R.id.textType;
      TextView textType = ViewBindings.findChildViewById(rootView, id);
      if (textType == null) {
        break missingId;
      }

      return new ItemActivityLogBinding((LinearLayout) rootView, textDetails, textTime, textType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

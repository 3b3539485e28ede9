/*
 * Holds the views of one item_status_mercure_message_row layout: a LinearLayout root with title,
 * meta and body TextViews. Either inflate overload creates the tree and passes its root to bind.
 * bind looks up each child by id in turn and builds the holder only when all three are found.
 * Otherwise it throws NullPointerException naming the first absent id.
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

public final class ItemStatusMercureMessageRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageBody;

  @NonNull
  public final TextView messageMeta;

  @NonNull
  public final TextView messageTitle;

  /**
   * Private, so instances come only from bind, which checks that every field is non-null before
   * calling it.
   */
  private ItemStatusMercureMessageRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView messageBody, @NonNull TextView messageMeta,
      @NonNull TextView messageTitle) {
    this.rootView = rootView;
    this.messageBody = messageBody;
    this.messageMeta = messageMeta;
    this.messageTitle = messageTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStatusMercureMessageRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStatusMercureMessageRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and calling addView afterwards still uses the parent's
    // layout parameters, and bind receives the inflated root in both cases.
    View root = inflater.inflate(R.layout.item_status_mercure_message_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStatusMercureMessageRowBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Lookups run in the order body, meta, title. When several views are missing, this order
    // decides which id is reported.
    missingId: {
      id = R.id.messageBody;
      TextView messageBody = ViewBindings.findChildViewById(rootView, id);
      if (messageBody == null) {
        break missingId;
      }

      id = R.id.messageMeta;
      TextView messageMeta = ViewBindings.findChildViewById(rootView, id);
      if (messageMeta == null) {
        break missingId;
      }

      id = R.id.messageTitle;
      TextView messageTitle = ViewBindings.findChildViewById(rootView, id);
      if (messageTitle == null) {
        break missingId;
      }

      return new ItemStatusMercureMessageRowBinding((LinearLayout) rootView, messageBody,
          messageMeta, messageTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

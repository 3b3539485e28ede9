/*
 * Wraps one inflated item_status_kv_row layout, whose root is a LinearLayout, and keeps direct
 * references to its label and value TextViews so callers avoid repeated lookups. Both inflate
 * overloads build the view tree from the layout resource and pass its root to bind. bind resolves
 * each child by id and constructs the holder. bind can also be called on its own with a view that
 * was inflated elsewhere.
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

public final class ItemStatusKvRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView statusKvLabel;

  @NonNull
  public final TextView statusKvValue;

  private ItemStatusKvRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView statusKvLabel, @NonNull TextView statusKvValue) {
    this.rootView = rootView;
    this.statusKvLabel = statusKvLabel;
    this.statusKvValue = statusKvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStatusKvRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStatusKvRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, so parent only supplies layout parameters here.
    // Attaching is done explicitly below, which lets both cases take the same path into bind.
    View root = inflater.inflate(R.layout.item_status_kv_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStatusKvRowBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.statusKvLabel;
      TextView statusKvLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusKvLabel == null) {
        break missingId;
      }

      id = R.id.statusKvValue;
      TextView statusKvValue = ViewBindings.findChildViewById(rootView, id);
      if (statusKvValue == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout. A root of another type fails here with
      // ClassCastException, not with the missing-view message.
      return new ItemStatusKvRowBinding((LinearLayout) rootView, statusKvLabel, statusKvValue);
    }
    // Reached only through a break, so id holds the first id that was not found. For example, if
    // statusKvLabel exists but statusKvValue does not, the message names the statusKvValue
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

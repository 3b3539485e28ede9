/*
 * Binds the view_chrome_trailing_badges layout, a LinearLayout with a primary badge TextView and a
 * secondary badge that is an included presence-status badge. Inflation builds the tree, and bind
 * finds the primary badge and then the secondary one. The secondary badge is wrapped in a
 * ViewPresenceStatusBadgeBinding, so callers reach its inner views through that nested holder.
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

public final class ViewChromeTrailingBadgesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView badgePrimary;

  /**
   * Exposed as a nested binding whose root is the view found under R.id.badgeSecondary.
   */
  @NonNull
  public final ViewPresenceStatusBadgeBinding badgeSecondary;

  private ViewChromeTrailingBadgesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView badgePrimary,
      @NonNull ViewPresenceStatusBadgeBinding badgeSecondary) {
    this.rootView = rootView;
    this.badgePrimary = badgePrimary;
    this.badgeSecondary = badgeSecondary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewChromeTrailingBadgesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewChromeTrailingBadgesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. addView below runs only when attachToParent is true, so the root
    // handed to bind is the same in both cases.
    View root = inflater.inflate(R.layout.view_chrome_trailing_badges, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewChromeTrailingBadgesBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.badgePrimary;
      TextView badgePrimary = ViewBindings.findChildViewById(rootView, id);
      if (badgePrimary == null) {
        break missingId;
      }

      id = R.id.badgeSecondary;
      View badgeSecondary = ViewBindings.findChildViewById(rootView, id);
      if (badgeSecondary == null) {
        break missingId;
      }
      // The outer lookup only proves the container exists. Its inner views are resolved by
      // ViewPresenceStatusBadgeBinding.bind, and any exception it throws propagates from this call
      // uncaught.
      ViewPresenceStatusBadgeBinding binding_badgeSecondary = ViewPresenceStatusBadgeBinding.bind(badgeSecondary);

      return new ViewChromeTrailingBadgesBinding((LinearLayout) rootView, badgePrimary,
          binding_badgeSecondary);
    }
    // Only the two outer lookups lead here, so the message names either badgePrimary or
    // badgeSecondary.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the menu_action_live_updates layout, a FrameLayout holding an alerts badge TextView and a
 * Wi-Fi icon ImageView. The inflate overloads create the tree, and bind finds both children by id.
 * bind returns the holder, or throws with the resource name of the first missing id.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

/**
 * The root here is a FrameLayout, so getRoot returns that type and bind casts to it.
 */
public final class MenuActionLiveUpdatesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView badgeLiveAlertsToolbar;

  @NonNull
  public final ImageView iconLiveWifiToolbar;

  private MenuActionLiveUpdatesBinding(@NonNull FrameLayout rootView,
      @NonNull TextView badgeLiveAlertsToolbar, @NonNull ImageView iconLiveWifiToolbar) {
    this.rootView = rootView;
    this.badgeLiveAlertsToolbar = badgeLiveAlertsToolbar;
    this.iconLiveWifiToolbar = iconLiveWifiToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuActionLiveUpdatesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuActionLiveUpdatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. Adding to it happens below, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.menu_action_live_updates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuActionLiveUpdatesBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.badgeLiveAlertsToolbar;
      TextView badgeLiveAlertsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (badgeLiveAlertsToolbar == null) {
        break missingId;
      }

      id = R.id.iconLiveWifiToolbar;
      // A view with this id that is not an ImageView fails the implicit cast with
      // ClassCastException instead of reaching the break.
      ImageView iconLiveWifiToolbar = ViewBindings.findChildViewById(rootView, id);
      if (iconLiveWifiToolbar == null) {
        break missingId;
      }

      return new MenuActionLiveUpdatesBinding((FrameLayout) rootView, badgeLiveAlertsToolbar,
          iconLiveWifiToolbar);
    }
    // id names badgeLiveAlertsToolbar if the first lookup failed, or iconLiveWifiToolbar if only
    // the second did.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

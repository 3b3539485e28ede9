/*
 * Wraps the loading overlay layout so callers get typed references to its root frame, the route
 * pulse loader and the message text. Either inflate method builds the layout and passes the root
 * to bind, which looks up each child by ID and returns the binding or throws on the first child it
 * cannot find.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;
import com.sysanex.driverapp.ui.common.RoutePulseLoader;

public final class ViewLoadingOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the same object as rootView, because bind casts the root itself instead of searching for
   * a child.
   */
  @NonNull
  public final FrameLayout loadingOverlayRoot;

  @NonNull
  public final RoutePulseLoader overlayRoutePulse;

  @NonNull
  public final TextView textLoadingMessage;

  private ViewLoadingOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout loadingOverlayRoot, @NonNull RoutePulseLoader overlayRoutePulse,
      @NonNull TextView textLoadingMessage) {
    this.rootView = rootView;
    this.loadingOverlayRoot = loadingOverlayRoot;
    this.overlayRoutePulse = overlayRoutePulse;
    this.textLoadingMessage = textLoadingMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoadingOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLoadingOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while a non-null parent still supplies
    // layout params; attaching is done by hand below, only when asked.
    View root = inflater.inflate(R.layout.view_loading_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLoadingOverlayBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child view that is missing.
    int id;
    // Labeled block: each lookup stores its ID in id before searching, so a break leaves id naming
    // the view that was not found.
    missingId: {
      // Throws ClassCastException if the root is not a FrameLayout.
      FrameLayout loadingOverlayRoot = (FrameLayout) rootView;

      id = R.id.overlayRoutePulse;
      // Searches the descendants of rootView for this ID and yields null when none match.
      RoutePulseLoader overlayRoutePulse = ViewBindings.findChildViewById(rootView, id);
      if (overlayRoutePulse == null) {
        break missingId;
      }

      id = R.id.textLoadingMessage;
      TextView textLoadingMessage = ViewBindings.findChildViewById(rootView, id);
      if (textLoadingMessage == null) {
        break missingId;
      }

      return new ViewLoadingOverlayBinding((FrameLayout) rootView, loadingOverlayRoot,
          overlayRoutePulse, textLoadingMessage);
    }
    // For example, if textLoadingMessage is absent, id still holds R.id.textLoadingMessage, so the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

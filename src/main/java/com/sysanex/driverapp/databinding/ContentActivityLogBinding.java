/*
 * Binds the activity log content layout, a FrameLayout holding a progress indicator, a list of
 * entries and two filter spinners. Inflating content_activity_log through either inflate overload,
 * or calling bind on an existing tree, resolves the four children by ID. bind builds the binding
 * only when all four exist and otherwise throws naming the first missing ID, in the order
 * progress, list, action type spinner, date range spinner.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;
import com.sysanex.driverapp.ui.common.RoutePulseLoader;

public final class ContentActivityLogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as the app's RoutePulseLoader, so the view with this ID must be that class or a
   * subclass, or the lookup in bind fails with ClassCastException.
   */
  @NonNull
  public final RoutePulseLoader progress;

  @NonNull
  public final RecyclerView recyclerActivity;

  @NonNull
  public final Spinner spinnerActionType;

  @NonNull
  public final Spinner spinnerDateRange;

  private ContentActivityLogBinding(@NonNull FrameLayout rootView,
      @NonNull RoutePulseLoader progress, @NonNull RecyclerView recyclerActivity,
      @NonNull Spinner spinnerActionType, @NonNull Spinner spinnerDateRange) {
    this.rootView = rootView;
    this.progress = progress;
    this.recyclerActivity = recyclerActivity;
    this.spinnerActionType = spinnerActionType;
    this.spinnerDateRange = spinnerDateRange;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout parameters and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentActivityLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_activity_log, parent, false);
    if (attachToParent) {
      // attachToParent requires a non-null parent; with null, addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentActivityLogBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below, reporting its ID.
    int id;
    missingId: {
      // id is set before every search so the failure path can report which view was missing;
      // progress is checked first.
      id = R.id.progress;
      RoutePulseLoader progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recyclerActivity;
      RecyclerView recyclerActivity = ViewBindings.findChildViewById(rootView, id);
      if (recyclerActivity == null) {
        break missingId;
      }

      id = R.id.spinnerActionType;
      Spinner spinnerActionType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerActionType == null) {
        break missingId;
      }

      id = R.id.spinnerDateRange;
      Spinner spinnerDateRange = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDateRange == null) {
        break missingId;
      }

      // All four children exist at this point; the root must be a FrameLayout or this cast throws
      // ClassCastException.
      return new ContentActivityLogBinding((FrameLayout) rootView, progress, recyclerActivity,
          spinnerActionType, spinnerDateRange);
    }
    // The numeric ID becomes a resource name such as one ending in id/spinnerDateRange, which the
    // exception message reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds content_my_trips, whose root is a SwipeRefreshLayout holding a RecyclerView of trips and
 * an empty-state text. Only recyclerTrips and textEmpty are looked up by id. swipeRefresh is
 * rootView itself, taken by cast, so it and getRoot() return the same object. As in the other
 * bindings, inflate builds the tree and bind validates it, throwing at the first missing id.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

public final class ContentMyTripsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView recyclerTrips;

  /**
   * This is the same object as rootView; bind casts rootView rather than searching for a child.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView textEmpty;

  private ContentMyTripsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView recyclerTrips, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView textEmpty) {
    this.rootView = rootView;
    this.recyclerTrips = recyclerTrips;
    this.swipeRefresh = swipeRefresh;
    this.textEmpty = textEmpty;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMyTripsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMyTripsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so that root is always the layout's root; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.content_my_trips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMyTripsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.recyclerTrips;
      RecyclerView recyclerTrips = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTrips == null) {
        break missingId;
      }

      // The cast runs between the two lookups. A wrong root type therefore fails with
      // ClassCastException after recyclerTrips is found but before textEmpty is checked.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.textEmpty;
      TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textEmpty == null) {
        break missingId;
      }

      return new ContentMyTripsBinding((SwipeRefreshLayout) rootView, recyclerTrips, swipeRefresh,
          textEmpty);
    }
    // Reached only by a break, so id is either R.id.recyclerTrips or R.id.textEmpty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

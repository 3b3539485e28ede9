/*
 * Wraps the trips layout, whose root is itself a SwipeRefreshLayout, and exposes a list and an
 * empty-state text view alongside it. The inflate overloads inflate without attaching, add the
 * root to the parent if asked, and then call bind. bind finds the two children and throws with the
 * name of the first one that is missing.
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

public final class FragmentMyTripsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView recyclerTrips;

  /**
   * The same object as rootView. bind takes it from the root by a cast instead of a lookup, so
   * swipeRefresh and getRoot() return one instance.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView textEmpty;

  private FragmentMyTripsBinding(@NonNull SwipeRefreshLayout rootView,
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
  public static FragmentMyTripsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyTripsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params. It must be non-null when attachToParent is true, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.fragment_my_trips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyTripsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.recyclerTrips;
      RecyclerView recyclerTrips = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTrips == null) {
        break missingId;
      }

      // This cast runs before textEmpty is looked up. A root of another type therefore fails with
      // ClassCastException even when textEmpty is missing. A missing recyclerTrips is still
      // reported first, because its check comes earlier.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.textEmpty;
      TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textEmpty == null) {
        break missingId;
      }

      return new FragmentMyTripsBinding((SwipeRefreshLayout) rootView, recyclerTrips, swipeRefresh,
          textEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the stats layout, a LinearLayout root holding a RecyclerView and a period Spinner, so
 * callers get both views as typed fields. Either inflate overload builds the tree and passes its
 * root to bind. bind finds the two views in order and builds the instance only if both exist;
 * otherwise it throws, naming the first ID that is absent.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

public final class ContentStatsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerStats;

  @NonNull
  public final Spinner spinnerPeriod;

  private ContentStatsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerStats,
      @NonNull Spinner spinnerPeriod) {
    this.rootView = rootView;
    this.recyclerStats = recyclerStats;
    this.spinnerPeriod = spinnerPeriod;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentStatsBinding bind(@NonNull View rootView) {
    // Breaks out to report the first required view that is missing.
    int id;
    missingId: {
      // If recyclerStats is missing, bind breaks here and never searches for spinnerPeriod, so the
      // message reports only this ID even when both views are gone.
      id = R.id.recyclerStats;
      RecyclerView recyclerStats = ViewBindings.findChildViewById(rootView, id);
      if (recyclerStats == null) {
        break missingId;
      }

      id = R.id.spinnerPeriod;
      Spinner spinnerPeriod = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPeriod == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException here.
      return new ContentStatsBinding((LinearLayout) rootView, recyclerStats, spinnerPeriod);
    }
    // Reached only by a break, with id still set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

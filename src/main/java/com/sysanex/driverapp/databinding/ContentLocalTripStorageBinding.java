/*
 * Binds content_local_trip_storage, a LinearLayout tree with delete, select-all and sync buttons,
 * a RecyclerView of trips and two text views. bind resolves the six children in field order. Any
 * missing child leaves the labelled block and becomes a NullPointerException naming that id, so a
 * returned instance never holds a null field. Both inflate overloads only build the view tree and
 * then rely on bind to produce the result.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.sysanex.driverapp.R;

/**
 * Each public field is found in bind by the id of the same name, for example buttonDelete by
 * R.id.buttonDelete.
 */
public final class ContentLocalTripStorageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonDelete;

  @NonNull
  public final MaterialButton buttonSelectAll;

  @NonNull
  public final MaterialButton buttonSync;

  @NonNull
  public final RecyclerView recyclerTrips;

  @NonNull
  public final TextView textEmpty;

  @NonNull
  public final TextView textStatus;

  private ContentLocalTripStorageBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonDelete, @NonNull MaterialButton buttonSelectAll,
      @NonNull MaterialButton buttonSync, @NonNull RecyclerView recyclerTrips,
      @NonNull TextView textEmpty, @NonNull TextView textStatus) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.buttonSelectAll = buttonSelectAll;
    this.buttonSync = buttonSync;
    this.recyclerTrips = recyclerTrips;
    this.textEmpty = textEmpty;
    this.textStatus = textStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The return type is narrowed to LinearLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ContentLocalTripStorageBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): there is no container, so the root comes back
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentLocalTripStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned root equal to the layout's root rather than the parent.
    // Attaching is then handled below.
    View root = inflater.inflate(R.layout.content_local_trip_storage, parent, false);
    if (attachToParent) {
      // Because root was inflated against parent, it already carries layout parameters from it,
      // and addView keeps them. A null parent with attachToParent true fails on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentLocalTripStorageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.buttonDelete;
      // id is reassigned before each lookup, and that order matters: a break then leaves id
      // pointing at the view that failed, not at the previous one.
      MaterialButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonSelectAll;
      MaterialButton buttonSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectAll == null) {
        break missingId;
      }

      id = R.id.buttonSync;
      MaterialButton buttonSync = ViewBindings.findChildViewById(rootView, id);
      if (buttonSync == null) {
        break missingId;
      }

      id = R.id.recyclerTrips;
      // The view under this id must be an androidx RecyclerView, or the assignment cast throws
      // ClassCastException.
      RecyclerView recyclerTrips = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTrips == null) {
        break missingId;
      }

      id = R.id.textEmpty;
      TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textEmpty == null) {
        break missingId;
      }

      id = R.id.textStatus;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      // The root is cast only after all six children are found, so a root of the wrong type shows
      // up as ClassCastException only when every id is present.
      return new ContentLocalTripStorageBinding((LinearLayout) rootView, buttonDelete,
          buttonSelectAll, buttonSync, recyclerTrips, textEmpty, textStatus);
    }
    // Turns the numeric id into its resource name, e.g. "com.sysanex.driverapp:id/textStatus".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds content_routes_browse, a LinearLayout tree with a route search field, a RecyclerView of
 * routes, a LinearLayout container and an empty-state text. bind resolves the four children in
 * field order and throws a NullPointerException naming the first missing id. inflate builds the
 * tree and relies on bind for the rest.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

public final class ContentRoutesBrowseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editSearchRoutes;

  @NonNull
  public final RecyclerView recyclerRoutes;

  /**
   * This container is found by its own id under the root, so unlike the root-backed fields in
   * other bindings it is a separate view from getRoot().
   */
  @NonNull
  public final LinearLayout routesTableContainer;

  @NonNull
  public final TextView textEmpty;

  private ContentRoutesBrowseBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editSearchRoutes, @NonNull RecyclerView recyclerRoutes,
      @NonNull LinearLayout routesTableContainer, @NonNull TextView textEmpty) {
    this.rootView = rootView;
    this.editSearchRoutes = editSearchRoutes;
    this.recyclerRoutes = recyclerRoutes;
    this.routesTableContainer = routesTableContainer;
    this.textEmpty = textEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The return type is narrowed to LinearLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ContentRoutesBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentRoutesBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned root is the layout's own; attaching happens
    // only when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.content_routes_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentRoutesBrowseBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.editSearchRoutes;
      // Each lookup's result is cast by the assignment, so a view of another type under an id
      // throws ClassCastException rather than being reported as missing.
      EditText editSearchRoutes = ViewBindings.findChildViewById(rootView, id);
      if (editSearchRoutes == null) {
        break missingId;
      }

      id = R.id.recyclerRoutes;
      RecyclerView recyclerRoutes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerRoutes == null) {
        break missingId;
      }

      id = R.id.routesTableContainer;
      LinearLayout routesTableContainer = ViewBindings.findChildViewById(rootView, id);
      if (routesTableContainer == null) {
        break missingId;
      }

      id = R.id.textEmpty;
      TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textEmpty == null) {
        break missingId;
      }

      // The root is cast last, after all four children are found, so a non-LinearLayout root is
      // detected only when every id is present.
      return new ContentRoutesBrowseBinding((LinearLayout) rootView, editSearchRoutes,
          recyclerRoutes, routesTableContainer, textEmpty);
    }
    // Produces a name like "com.sysanex.driverapp:id/recyclerRoutes" for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

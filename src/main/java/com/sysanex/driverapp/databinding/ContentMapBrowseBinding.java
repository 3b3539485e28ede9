/*
 * Binds content_map_browse, a FrameLayout tree holding an osmdroid MapView, a LinearLayout status
 * panel, a status text and a retry button. bind checks the four ids in turn and throws at the
 * first missing one. inflate builds the tree and forwards it to bind, attaching it to a parent
 * only when asked.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.sysanex.driverapp.R;

import org.osmdroid.views.MapView;

public final class ContentMapBrowseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton buttonMapRetry;

  /**
   * The view under R.id.map must be org.osmdroid's MapView for the assignment in bind to succeed.
   * This class only holds the reference and does not configure the map.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final LinearLayout mapStatusPanel;

  @NonNull
  public final TextView textMapStatus;

  private ContentMapBrowseBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton buttonMapRetry, @NonNull MapView map,
      @NonNull LinearLayout mapStatusPanel, @NonNull TextView textMapStatus) {
    this.rootView = rootView;
    this.buttonMapRetry = buttonMapRetry;
    this.map = map;
    this.mapStatusPanel = mapStatusPanel;
    this.textMapStatus = textMapStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // The return type is narrowed to FrameLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ContentMapBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMapBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned root is the layout's own FrameLayout. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.content_map_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMapBrowseBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.buttonMapRetry;
      // findChildViewById's generic result is cast by the assignment, so a view of another class
      // under this id throws ClassCastException rather than returning null.
      MaterialButton buttonMapRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonMapRetry == null) {
        break missingId;
      }

      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.mapStatusPanel;
      LinearLayout mapStatusPanel = ViewBindings.findChildViewById(rootView, id);
      if (mapStatusPanel == null) {
        break missingId;
      }

      id = R.id.textMapStatus;
      TextView textMapStatus = ViewBindings.findChildViewById(rootView, id);
      if (textMapStatus == null) {
        break missingId;
      }

      // The root must be a FrameLayout; this cast runs only after all four lookups succeed.
      return new ContentMapBrowseBinding((FrameLayout) rootView, buttonMapRetry, map, mapStatusPanel,
          textMapStatus);
    }
    // id holds the last id assigned before the break. For example, when the button and map are
    // present but the panel is absent, id is R.id.mapStatusPanel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

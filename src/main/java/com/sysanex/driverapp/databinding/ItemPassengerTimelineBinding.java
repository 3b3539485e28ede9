/*
 * Inflates or wraps the item_passenger_timeline layout and exposes its LinearLayout root, four
 * TextViews and three plain Views as final fields. Both inflate overloads end in bind. bind looks
 * up all seven children in a fixed order and calls the private constructor only when every lookup
 * succeeded. The three plain View fields are typed only as View, so callers can reach general View
 * methods on them but nothing more specific without a cast.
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

public final class ItemPassengerTimelineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textClock;

  @NonNull
  public final TextView textFare;

  @NonNull
  public final TextView textMeta;

  @NonNull
  public final TextView textName;

  @NonNull
  public final View viewDot;

  @NonNull
  public final View viewRailBottom;

  @NonNull
  public final View viewRailTop;

  private ItemPassengerTimelineBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textClock, @NonNull TextView textFare, @NonNull TextView textMeta,
      @NonNull TextView textName, @NonNull View viewDot, @NonNull View viewRailBottom,
      @NonNull View viewRailTop) {
    this.rootView = rootView;
    this.textClock = textClock;
    this.textFare = textFare;
    this.textMeta = textMeta;
    this.textName = textName;
    this.viewDot = viewDot;
    this.viewRailBottom = viewRailBottom;
    this.viewRailTop = viewRailTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPassengerTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: there is no parent, so the caller must attach the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPassengerTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the timeline row itself; the parent argument still
    // supplies layout params when it is non-null.
    View root = inflater.inflate(R.layout.item_passenger_timeline, parent, false);
    if (attachToParent) {
      // Throws if attachToParent is true while parent is null, since the call is made on parent
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPassengerTimelineBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so the error can name its ID.
    int id;
    missingId: {
      id = R.id.textClock;
      TextView textClock = ViewBindings.findChildViewById(rootView, id);
      if (textClock == null) {
        break missingId;
      }

      id = R.id.textFare;
      TextView textFare = ViewBindings.findChildViewById(rootView, id);
      if (textFare == null) {
        break missingId;
      }

      id = R.id.textMeta;
      TextView textMeta = ViewBindings.findChildViewById(rootView, id);
      if (textMeta == null) {
        break missingId;
      }

      id = R.id.textName;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      // From here on the lookups return View, so any view type with this ID satisfies the check.
      id = R.id.viewDot;
      View viewDot = ViewBindings.findChildViewById(rootView, id);
      if (viewDot == null) {
        break missingId;
      }

      id = R.id.viewRailBottom;
      View viewRailBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewRailBottom == null) {
        break missingId;
      }

      id = R.id.viewRailTop;
      View viewRailTop = ViewBindings.findChildViewById(rootView, id);
      if (viewRailTop == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout, otherwise the cast throws
      // ClassCastException after all seven lookups have passed.
      return new ItemPassengerTimelineBinding((LinearLayout) rootView, textClock, textFare,
          textMeta, textName, viewDot, viewRailBottom, viewRailTop);
    }
    // id still holds the ID of the lookup that broke out. For example, if the first six views
    // exist but viewRailTop does not, the message names viewRailTop.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

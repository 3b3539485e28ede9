/*
 * Binds the item_trip_phase_timeline layout. It is a LinearLayout with title, subtitle and clock
 * TextViews, two FrameLayout slots, and three plain Views for a dot and the rails above and below
 * it. The inflate overloads build the tree, and bind looks up all eight children by id in a fixed
 * order. A holder exists only when every one of them is present. Callers get the slots already
 * typed as FrameLayout and the rails and dot as View, without casting.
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

import com.sysanex.driverapp.R;

public final class ItemTripPhaseTimelineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as FrameLayout, so children can be added to it or removed from it directly.
   */
  @NonNull
  public final FrameLayout actionSlot;

  @NonNull
  public final TextView textPhaseClock;

  @NonNull
  public final TextView textPhaseSubtitle;

  @NonNull
  public final TextView textPhaseTitle;

  @NonNull
  public final FrameLayout titleActionSlot;

  /**
   * Held as a plain View: bind checks only that a view with this id exists, not its subclass.
   */
  @NonNull
  public final View viewDot;

  @NonNull
  public final View viewRailBottom;

  @NonNull
  public final View viewRailTop;

  private ItemTripPhaseTimelineBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout actionSlot, @NonNull TextView textPhaseClock,
      @NonNull TextView textPhaseSubtitle, @NonNull TextView textPhaseTitle,
      @NonNull FrameLayout titleActionSlot, @NonNull View viewDot, @NonNull View viewRailBottom,
      @NonNull View viewRailTop) {
    this.rootView = rootView;
    this.actionSlot = actionSlot;
    this.textPhaseClock = textPhaseClock;
    this.textPhaseSubtitle = textPhaseSubtitle;
    this.textPhaseTitle = textPhaseTitle;
    this.titleActionSlot = titleActionSlot;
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
  public static ItemTripPhaseTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTripPhaseTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. The explicit addView below does that only on
    // request, so bind always works on the returned root.
    View root = inflater.inflate(R.layout.item_trip_phase_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTripPhaseTimelineBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.actionSlot;
      // findChildViewById is generic, so the assignment casts its result to FrameLayout. A child
      // of another type with this id throws ClassCastException instead of taking the missing-view
      // path.
      FrameLayout actionSlot = ViewBindings.findChildViewById(rootView, id);
      if (actionSlot == null) {
        break missingId;
      }

      id = R.id.textPhaseClock;
      TextView textPhaseClock = ViewBindings.findChildViewById(rootView, id);
      if (textPhaseClock == null) {
        break missingId;
      }

      id = R.id.textPhaseSubtitle;
      TextView textPhaseSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textPhaseSubtitle == null) {
        break missingId;
      }

      id = R.id.textPhaseTitle;
      TextView textPhaseTitle = ViewBindings.findChildViewById(rootView, id);
      if (textPhaseTitle == null) {
        break missingId;
      }

      id = R.id.titleActionSlot;
      FrameLayout titleActionSlot = ViewBindings.findChildViewById(rootView, id);
      if (titleActionSlot == null) {
        break missingId;
      }

      id = R.id.viewDot;
      // Typed as View, so any view with this id passes, and only a null result breaks out.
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

      return new ItemTripPhaseTimelineBinding((LinearLayout) rootView, actionSlot, textPhaseClock,
          textPhaseSubtitle, textPhaseTitle, titleActionSlot, viewDot, viewRailBottom, viewRailTop);
    }
    // With eight lookups, id is the first one in the order above that returned null. For example,
    // it is R.id.viewDot when the slots and texts exist but the dot does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

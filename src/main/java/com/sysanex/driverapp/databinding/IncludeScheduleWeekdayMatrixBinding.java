/*
 * Gives typed access to the seven weekday TextViews of the include_schedule_weekday_matrix layout,
 * whose root is a LinearLayout. inflate creates the view tree and passes its root to bind. bind
 * resolves each day view in turn and builds the binding only once all seven are found. The private
 * constructor assigns every field once, so callers reach each day view directly without further
 * lookups.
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

public final class IncludeScheduleWeekdayMatrixBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dayFri;

  @NonNull
  public final TextView dayMon;

  @NonNull
  public final TextView daySat;

  @NonNull
  public final TextView daySun;

  @NonNull
  public final TextView dayThu;

  @NonNull
  public final TextView dayTue;

  @NonNull
  public final TextView dayWed;

  private IncludeScheduleWeekdayMatrixBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dayFri, @NonNull TextView dayMon, @NonNull TextView daySat,
      @NonNull TextView daySun, @NonNull TextView dayThu, @NonNull TextView dayTue,
      @NonNull TextView dayWed) {
    this.rootView = rootView;
    this.dayFri = dayFri;
    this.dayMon = dayMon;
    this.daySat = daySat;
    this.daySun = daySun;
    this.dayThu = dayThu;
    this.dayTue = dayTue;
    this.dayWed = dayWed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeScheduleWeekdayMatrixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeScheduleWeekdayMatrixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the returned View as the layout's own root; with true the inflater
    // would return parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.include_schedule_weekday_matrix, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeScheduleWeekdayMatrixBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in alphabetical order of field name, not weekday order, so the exception names
    // the first absent view in that order: with dayFri present and dayMon absent, id is left at
    // R.id.dayMon and the message names dayMon.
    missingId: {
      id = R.id.dayFri;
      TextView dayFri = ViewBindings.findChildViewById(rootView, id);
      if (dayFri == null) {
        break missingId;
      }

      id = R.id.dayMon;
      TextView dayMon = ViewBindings.findChildViewById(rootView, id);
      if (dayMon == null) {
        break missingId;
      }

      id = R.id.daySat;
      TextView daySat = ViewBindings.findChildViewById(rootView, id);
      if (daySat == null) {
        break missingId;
      }

      id = R.id.daySun;
      TextView daySun = ViewBindings.findChildViewById(rootView, id);
      if (daySun == null) {
        break missingId;
      }

      id = R.id.dayThu;
      TextView dayThu = ViewBindings.findChildViewById(rootView, id);
      if (dayThu == null) {
        break missingId;
      }

      id = R.id.dayTue;
      TextView dayTue = ViewBindings.findChildViewById(rootView, id);
      if (dayTue == null) {
        break missingId;
      }

      id = R.id.dayWed;
      TextView dayWed = ViewBindings.findChildViewById(rootView, id);
      if (dayWed == null) {
        break missingId;
      }

      return new IncludeScheduleWeekdayMatrixBinding((LinearLayout) rootView, dayFri, dayMon,
          daySat, daySun, dayThu, dayTue, dayWed);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; it
    // throws Resources.NotFoundException if the id matches no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

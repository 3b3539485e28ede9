/*
 * Wraps the start-trip layout, whose FrameLayout root contains a form scroll view, route and bus
 * spinners, a pax field, a depart-time text, a start button, an error text, an overlay layout, a
 * RoutePulseLoader and two starting texts, each exposed as a typed field. Either inflate overload
 * builds the tree and hands its root to bind. bind looks up all eleven views in field order and
 * constructs the instance only once every one has been found. Because the constructor is private,
 * every instance has all fields set, and the first missing ID ends bind with an exception instead.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.sysanex.driverapp.R;
import com.sysanex.driverapp.ui.common.RoutePulseLoader;

public final class ContentStartTripBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView buttonPickDepartTime;

  @NonNull
  public final MaterialButton buttonStart;

  @NonNull
  public final EditText editExpectedPax;

  @NonNull
  public final ScrollView formScroll;

  @NonNull
  public final RoutePulseLoader overlayPulse;

  @NonNull
  public final LinearLayout overlayStarting;

  @NonNull
  public final Spinner spinnerBus;

  @NonNull
  public final Spinner spinnerRoute;

  @NonNull
  public final TextView textError;

  @NonNull
  public final TextView textStartingStep;

  @NonNull
  public final TextView textStartingTitle;

  /**
   * Reachable only from bind, which calls it after every lookup has returned a non-null view.
   */
  private ContentStartTripBinding(@NonNull FrameLayout rootView,
      @NonNull TextView buttonPickDepartTime, @NonNull MaterialButton buttonStart,
      @NonNull EditText editExpectedPax, @NonNull ScrollView formScroll,
      @NonNull RoutePulseLoader overlayPulse, @NonNull LinearLayout overlayStarting,
      @NonNull Spinner spinnerBus, @NonNull Spinner spinnerRoute, @NonNull TextView textError,
      @NonNull TextView textStartingStep, @NonNull TextView textStartingTitle) {
    this.rootView = rootView;
    this.buttonPickDepartTime = buttonPickDepartTime;
    this.buttonStart = buttonStart;
    this.editExpectedPax = editExpectedPax;
    this.formScroll = formScroll;
    this.overlayPulse = overlayPulse;
    this.overlayStarting = overlayStarting;
    this.spinnerBus = spinnerBus;
    this.spinnerRoute = spinnerRoute;
    this.textError = textError;
    this.textStartingStep = textStartingStep;
    this.textStartingTitle = textStartingTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentStartTripBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentStartTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while refusing to attach gives the root correct layout params; the manual
    // addView below then attaches it before binding, so bind works on the same root in both cases.
    View root = inflater.inflate(R.layout.content_start_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentStartTripBinding bind(@NonNull View rootView) {
    // Breaks out to report the first required view that is missing.
    int id;
    missingId: {
      // id is assigned before each search so a break carries the failing ID out of the block; if
      // the first ten views exist but textStartingTitle does not, id still holds
      // R.id.textStartingTitle when the exception is built.
      id = R.id.buttonPickDepartTime;
      TextView buttonPickDepartTime = ViewBindings.findChildViewById(rootView, id);
      if (buttonPickDepartTime == null) {
        break missingId;
      }

      id = R.id.buttonStart;
      // findChildViewById is generic, so the declared local type acts as the cast; a view with
      // this ID but a different class throws ClassCastException here instead of reaching the
      // break.
      MaterialButton buttonStart = ViewBindings.findChildViewById(rootView, id);
      if (buttonStart == null) {
        break missingId;
      }

      id = R.id.editExpectedPax;
      EditText editExpectedPax = ViewBindings.findChildViewById(rootView, id);
      if (editExpectedPax == null) {
        break missingId;
      }

      id = R.id.formScroll;
      ScrollView formScroll = ViewBindings.findChildViewById(rootView, id);
      if (formScroll == null) {
        break missingId;
      }

      id = R.id.overlayPulse;
      RoutePulseLoader overlayPulse = ViewBindings.findChildViewById(rootView, id);
      if (overlayPulse == null) {
        break missingId;
      }

      id = R.id.overlayStarting;
      LinearLayout overlayStarting = ViewBindings.findChildViewById(rootView, id);
      if (overlayStarting == null) {
        break missingId;
      }

      id = R.id.spinnerBus;
      Spinner spinnerBus = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBus == null) {
        break missingId;
      }

      id = R.id.spinnerRoute;
      Spinner spinnerRoute = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRoute == null) {
        break missingId;
      }

      id = R.id.textError;
      TextView textError = ViewBindings.findChildViewById(rootView, id);
      if (textError == null) {
        break missingId;
      }

      id = R.id.textStartingStep;
      TextView textStartingStep = ViewBindings.findChildViewById(rootView, id);
      if (textStartingStep == null) {
        break missingId;
      }

      id = R.id.textStartingTitle;
      TextView textStartingTitle = ViewBindings.findChildViewById(rootView, id);
      if (textStartingTitle == null) {
        break missingId;
      }

      // Requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException on this cast.
      return new ContentStartTripBinding((FrameLayout) rootView, buttonPickDepartTime, buttonStart,
          editExpectedPax, formScroll, overlayPulse, overlayStarting, spinnerBus, spinnerRoute,
          textError, textStartingStep, textStartingTitle);
    }
    // Runs only after a break, when id holds the first ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example
    // "com.sysanex.driverapp:id/textError".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed, non-null references to the views of the trip screen layout, so callers work with
 * them directly instead of looking each one up. A binding comes from one of the two inflate
 * methods, which inflate activity_trip and end in bind, or from calling bind on a tree that is
 * already inflated. bind finds each of the twenty-two required child views by resource ID and
 * hands them, with the root, to the private constructor. If any view is absent, bind throws
 * instead of returning a partial binding. Because every field is final, a binding stays tied to
 * the one view tree it was built from.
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
import androidx.camera.view.PreviewView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.sysanex.driverapp.R;
import com.sysanex.driverapp.ui.common.CaptureProgressBorderView;

import org.osmdroid.views.MapView;

public final class ActivityTripBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and reached only through getRoot; its type is FrameLayout
   * because bind casts the root to that type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every public view field is non-null once constructed, since bind only reaches the constructor
   * when each lookup found its view; callers need no null checks.
   */
  @NonNull
  public final MaterialButton buttonAddPassenger;

  @NonNull
  public final MaterialButton buttonDepart;

  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final CaptureProgressBorderView captureProgressBorder;

  @NonNull
  public final MaterialCardView cardCameraPreview;

  @NonNull
  public final LinearLayout cardPassengers;

  @NonNull
  public final LinearLayout layoutPhaseTimeline;

  @NonNull
  public final MapView map;

  @NonNull
  public final LinearLayout overlayEnding;

  @NonNull
  public final LinearLayout panelBoarding;

  @NonNull
  public final LinearLayout panelInTransit;

  @NonNull
  public final RecyclerView recyclerPassengers;

  @NonNull
  public final TextView textCaptureStatus;

  @NonNull
  public final TextView textGpsUploadStatus;

  @NonNull
  public final TextView textGpsUploadStatusTransit;

  @NonNull
  public final TextView textPassengersCount;

  @NonNull
  public final TextView textPassengersEmpty;

  @NonNull
  public final TextView textTripPassengers;

  @NonNull
  public final TextView textTripPosition;

  @NonNull
  public final TextView textTripSpeed;

  @NonNull
  public final TextView textTripTrail;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so instances come only from bind, which has already checked every argument; the
   * constructor stores the references and does no checks of its own.
   */
  private ActivityTripBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton buttonAddPassenger, @NonNull MaterialButton buttonDepart,
      @NonNull PreviewView cameraPreview, @NonNull CaptureProgressBorderView captureProgressBorder,
      @NonNull MaterialCardView cardCameraPreview, @NonNull LinearLayout cardPassengers,
      @NonNull LinearLayout layoutPhaseTimeline, @NonNull MapView map,
      @NonNull LinearLayout overlayEnding, @NonNull LinearLayout panelBoarding,
      @NonNull LinearLayout panelInTransit, @NonNull RecyclerView recyclerPassengers,
      @NonNull TextView textCaptureStatus, @NonNull TextView textGpsUploadStatus,
      @NonNull TextView textGpsUploadStatusTransit, @NonNull TextView textPassengersCount,
      @NonNull TextView textPassengersEmpty, @NonNull TextView textTripPassengers,
      @NonNull TextView textTripPosition, @NonNull TextView textTripSpeed,
      @NonNull TextView textTripTrail, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buttonAddPassenger = buttonAddPassenger;
    this.buttonDepart = buttonDepart;
    this.cameraPreview = cameraPreview;
    this.captureProgressBorder = captureProgressBorder;
    this.cardCameraPreview = cardCameraPreview;
    this.cardPassengers = cardPassengers;
    this.layoutPhaseTimeline = layoutPhaseTimeline;
    this.map = map;
    this.overlayEnding = overlayEnding;
    this.panelBoarding = panelBoarding;
    this.panelInTransit = panelInTransit;
    this.recyclerPassengers = recyclerPassengers;
    this.textCaptureStatus = textCaptureStatus;
    this.textGpsUploadStatus = textGpsUploadStatus;
    this.textGpsUploadStatusTransit = textGpsUploadStatusTransit;
    this.textPassengersCount = textPassengersCount;
    this.textPassengersEmpty = textPassengersEmpty;
    this.textTripPassengers = textTripPassengers;
    this.textTripPosition = textTripPosition;
    this.textTripSpeed = textTripSpeed;
    this.textTripTrail = textTripTrail;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTripBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds the root without layout parameters from any
    // container, so the root's layout attributes are not applied and the view is left unattached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so it can build matching layout parameters for the
    // root. Attachment is always false here and done separately below, so the returned view is the
    // layout root and not the parent.
    View root = inflater.inflate(R.layout.activity_trip, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, otherwise addView runs on
    // null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment, and in both cases it searches the freshly inflated
    // subtree rooted at root.
    return bind(root);
  }

  @NonNull
  public static ActivityTripBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below, reporting its ID.
    int id;
    // Each lookup writes its ID into id before searching, so when a null result breaks out, id
    // still holds the missing view's ID. Lookups run in a fixed order, so when several views are
    // missing only the first in this order is reported.
    missingId: {
      id = R.id.buttonAddPassenger;
      // The generic lookup takes its type from the declared variable. A view with this ID that is
      // not a MaterialButton therefore fails the implicit cast with ClassCastException rather than
      // breaking out as missing.
      MaterialButton buttonAddPassenger = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddPassenger == null) {
        break missingId;
      }

      id = R.id.buttonDepart;
      MaterialButton buttonDepart = ViewBindings.findChildViewById(rootView, id);
      if (buttonDepart == null) {
        break missingId;
      }

      id = R.id.cameraPreview;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.captureProgressBorder;
      CaptureProgressBorderView captureProgressBorder = ViewBindings.findChildViewById(rootView, id);
      if (captureProgressBorder == null) {
        break missingId;
      }

      id = R.id.cardCameraPreview;
      MaterialCardView cardCameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cardCameraPreview == null) {
        break missingId;
      }

      id = R.id.cardPassengers;
      LinearLayout cardPassengers = ViewBindings.findChildViewById(rootView, id);
      if (cardPassengers == null) {
        break missingId;
      }

      id = R.id.layoutPhaseTimeline;
      LinearLayout layoutPhaseTimeline = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhaseTimeline == null) {
        break missingId;
      }

      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.overlayEnding;
      LinearLayout overlayEnding = ViewBindings.findChildViewById(rootView, id);
      if (overlayEnding == null) {
        break missingId;
      }

      id = R.id.panelBoarding;
      LinearLayout panelBoarding = ViewBindings.findChildViewById(rootView, id);
      if (panelBoarding == null) {
        break missingId;
      }

      id = R.id.panelInTransit;
      LinearLayout panelInTransit = ViewBindings.findChildViewById(rootView, id);
      if (panelInTransit == null) {
        break missingId;
      }

      id = R.id.recyclerPassengers;
      RecyclerView recyclerPassengers = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPassengers == null) {
        break missingId;
      }

      id = R.id.textCaptureStatus;
      TextView textCaptureStatus = ViewBindings.findChildViewById(rootView, id);
      if (textCaptureStatus == null) {
        break missingId;
      }

      id = R.id.textGpsUploadStatus;
      TextView textGpsUploadStatus = ViewBindings.findChildViewById(rootView, id);
      if (textGpsUploadStatus == null) {
        break missingId;
      }

      id = R.id.textGpsUploadStatusTransit;
      TextView textGpsUploadStatusTransit = ViewBindings.findChildViewById(rootView, id);
      if (textGpsUploadStatusTransit == null) {
        break missingId;
      }

      id = R.id.textPassengersCount;
      TextView textPassengersCount = ViewBindings.findChildViewById(rootView, id);
      if (textPassengersCount == null) {
        break missingId;
      }

      id = R.id.textPassengersEmpty;
      TextView textPassengersEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textPassengersEmpty == null) {
        break missingId;
      }

      id = R.id.textTripPassengers;
      TextView textTripPassengers = ViewBindings.findChildViewById(rootView, id);
      if (textTripPassengers == null) {
        break missingId;
      }

      id = R.id.textTripPosition;
      TextView textTripPosition = ViewBindings.findChildViewById(rootView, id);
      if (textTripPosition == null) {
        break missingId;
      }

      id = R.id.textTripSpeed;
      TextView textTripSpeed = ViewBindings.findChildViewById(rootView, id);
      if (textTripSpeed == null) {
        break missingId;
      }

      id = R.id.textTripTrail;
      TextView textTripTrail = ViewBindings.findChildViewById(rootView, id);
      if (textTripTrail == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeeded. The root is cast to FrameLayout last,
      // so a root of another type fails with ClassCastException only after every child was found.
      return new ActivityTripBinding((FrameLayout) rootView, buttonAddPassenger, buttonDepart,
          cameraPreview, captureProgressBorder, cardCameraPreview, cardPassengers,
          layoutPhaseTimeline, map, overlayEnding, panelBoarding, panelInTransit,
          recyclerPassengers, textCaptureStatus, textGpsUploadStatus, textGpsUploadStatusTransit,
          textPassengersCount, textPassengersEmpty, textTripPassengers, textTripPosition,
          textTripSpeed, textTripTrail, toolbar);
    }
    // Turns the numeric ID into its resource name of the form package:id/entry, so for a missing
    // toolbar the message ends in id/toolbar rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException matches the @NonNull promise on every field: bind either returns a
    // complete binding or throws, never one holding null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

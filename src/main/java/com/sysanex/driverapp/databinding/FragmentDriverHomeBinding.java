/*
 * Wraps the driver home layout, whose root is a ScrollView, and holds a typed, final reference to
 * each of its 35 named views, so callers can reach them without their own id lookups. Either
 * inflate overload inflates the layout, optionally adds it to a parent, and passes the root to
 * bind. bind can also be called directly on a view that already exists. It finds the views in a
 * fixed order and hands them all to the private constructor. Eight of the fields are nested
 * bindings for included tile layouts rather than plain views, so the views inside a tile are
 * reached through that tile's object.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.sysanex.driverapp.R;

public final class FragmentDriverHomeBinding implements ViewBinding {
  /**
   * The layout's root and the value of getRoot. bind casts the view it was given to ScrollView, so
   * this is the same object the caller inflated or passed in.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonCloseActiveTrip;

  @NonNull
  public final MaterialButton buttonOpenActiveTrip;

  @NonNull
  public final MaterialButton buttonSaveStatus;

  @NonNull
  public final LinearLayout cardActiveTrip;

  @NonNull
  public final LinearLayout cardDriverStatus;

  @NonNull
  public final LinearLayout cardPosition;

  @NonNull
  public final Chip chipAway;

  @NonNull
  public final ChipGroup chipGroupPresence;

  @NonNull
  public final Chip chipOnline;

  @NonNull
  public final EditText editStatusMessage;

  @NonNull
  public final LinearLayout layoutGpsBadge;

  @NonNull
  public final LinearLayout layoutGpsRow;

  @NonNull
  public final LinearLayout layoutPositionDetails;

  @NonNull
  public final LinearLayout layoutStatusBadge;

  @NonNull
  public final LinearLayout layoutStatusEditor;

  @NonNull
  public final LinearLayout layoutStatusMessage;

  @NonNull
  public final LinearLayout layoutStatusRow;

  @NonNull
  public final TextView textActiveTripRoute;

  @NonNull
  public final TextView textCurrentStatus;

  @NonNull
  public final TextView textGpsHint;

  @NonNull
  public final TextView textGpsState;

  @NonNull
  public final TextView textGpsUploadCountdown;

  @NonNull
  public final TextView textGreeting;

  @NonNull
  public final TextView textResolvedArea;

  @NonNull
  public final TextView textSessionElapsed;

  /**
   * A nested binding, not a view. bind finds the include's root by this id and wraps it with
   * IncludeHomeTileBinding.bind, so the tile's inner views are reached through this object and not
   * through fields of the outer binding.
   */
  @NonNull
  public final IncludeHomeTileBinding tileActivityLog;

  @NonNull
  public final IncludeHomeTileBinding tileBrowseMap;

  @NonNull
  public final IncludeHomeTileBinding tileMyTrips;

  @NonNull
  public final IncludeHomeTileBinding tileScanQr;

  @NonNull
  public final IncludeHomeTileBinding tileSettings;

  /**
   * The only tile typed as IncludeHomeTilePrimaryBinding, so its members can differ from the other
   * seven tiles, which share IncludeHomeTileBinding.
   */
  @NonNull
  public final IncludeHomeTilePrimaryBinding tileStartTrip;

  @NonNull
  public final IncludeHomeTileBinding tileStats;

  @NonNull
  public final IncludeHomeTileBinding tileTeam;

  /**
   * Typed only as View, so callers get no widget-specific methods through this field or
   * viewStatusDot, and bind accepts any view class with these ids.
   */
  @NonNull
  public final View viewGpsDot;

  @NonNull
  public final View viewStatusDot;

  /**
   * Private, so instances come only from bind, which passes each argument only after its lookup
   * returned non-null.
   */
  private FragmentDriverHomeBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonCloseActiveTrip, @NonNull MaterialButton buttonOpenActiveTrip,
      @NonNull MaterialButton buttonSaveStatus, @NonNull LinearLayout cardActiveTrip,
      @NonNull LinearLayout cardDriverStatus, @NonNull LinearLayout cardPosition,
      @NonNull Chip chipAway, @NonNull ChipGroup chipGroupPresence, @NonNull Chip chipOnline,
      @NonNull EditText editStatusMessage, @NonNull LinearLayout layoutGpsBadge,
      @NonNull LinearLayout layoutGpsRow, @NonNull LinearLayout layoutPositionDetails,
      @NonNull LinearLayout layoutStatusBadge, @NonNull LinearLayout layoutStatusEditor,
      @NonNull LinearLayout layoutStatusMessage, @NonNull LinearLayout layoutStatusRow,
      @NonNull TextView textActiveTripRoute, @NonNull TextView textCurrentStatus,
      @NonNull TextView textGpsHint, @NonNull TextView textGpsState,
      @NonNull TextView textGpsUploadCountdown, @NonNull TextView textGreeting,
      @NonNull TextView textResolvedArea, @NonNull TextView textSessionElapsed,
      @NonNull IncludeHomeTileBinding tileActivityLog, @NonNull IncludeHomeTileBinding tileBrowseMap,
      @NonNull IncludeHomeTileBinding tileMyTrips, @NonNull IncludeHomeTileBinding tileScanQr,
      @NonNull IncludeHomeTileBinding tileSettings,
      @NonNull IncludeHomeTilePrimaryBinding tileStartTrip,
      @NonNull IncludeHomeTileBinding tileStats, @NonNull IncludeHomeTileBinding tileTeam,
      @NonNull View viewGpsDot, @NonNull View viewStatusDot) {
    this.rootView = rootView;
    this.buttonCloseActiveTrip = buttonCloseActiveTrip;
    this.buttonOpenActiveTrip = buttonOpenActiveTrip;
    this.buttonSaveStatus = buttonSaveStatus;
    this.cardActiveTrip = cardActiveTrip;
    this.cardDriverStatus = cardDriverStatus;
    this.cardPosition = cardPosition;
    this.chipAway = chipAway;
    this.chipGroupPresence = chipGroupPresence;
    this.chipOnline = chipOnline;
    this.editStatusMessage = editStatusMessage;
    this.layoutGpsBadge = layoutGpsBadge;
    this.layoutGpsRow = layoutGpsRow;
    this.layoutPositionDetails = layoutPositionDetails;
    this.layoutStatusBadge = layoutStatusBadge;
    this.layoutStatusEditor = layoutStatusEditor;
    this.layoutStatusMessage = layoutStatusMessage;
    this.layoutStatusRow = layoutStatusRow;
    this.textActiveTripRoute = textActiveTripRoute;
    this.textCurrentStatus = textCurrentStatus;
    this.textGpsHint = textGpsHint;
    this.textGpsState = textGpsState;
    this.textGpsUploadCountdown = textGpsUploadCountdown;
    this.textGreeting = textGreeting;
    this.textResolvedArea = textResolvedArea;
    this.textSessionElapsed = textSessionElapsed;
    this.tileActivityLog = tileActivityLog;
    this.tileBrowseMap = tileBrowseMap;
    this.tileMyTrips = tileMyTrips;
    this.tileScanQr = tileScanQr;
    this.tileSettings = tileSettings;
    this.tileStartTrip = tileStartTrip;
    this.tileStats = tileStats;
    this.tileTeam = tileTeam;
    this.viewGpsDot = viewGpsDot;
    this.viewStatusDot = viewStatusDot;
  }

  /**
   * Returns the ScrollView captured at construction. Adding this root to a parent or removing it
   * is left to the caller or to the three-argument inflate.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriverHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriverHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that suit it. Attaching is
    // always false here and is done by addView below instead. When attachToParent is true, parent
    // must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_driver_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view has been added. If bind then throws for a missing view, the root is
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentDriverHomeBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id for the error below.
    int id;
    // Each step writes its id into id before searching, so when a null result breaks out, id still
    // names the view that was not found. Example: if both chipAway and textGreeting are absent,
    // the chipAway check runs first, the error names chipAway, and textGreeting is never searched.
    missingId: {
      id = R.id.buttonCloseActiveTrip;
      MaterialButton buttonCloseActiveTrip = ViewBindings.findChildViewById(rootView, id);
      if (buttonCloseActiveTrip == null) {
        break missingId;
      }

      id = R.id.buttonOpenActiveTrip;
      MaterialButton buttonOpenActiveTrip = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenActiveTrip == null) {
        break missingId;
      }

      id = R.id.buttonSaveStatus;
      MaterialButton buttonSaveStatus = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveStatus == null) {
        break missingId;
      }

      id = R.id.cardActiveTrip;
      LinearLayout cardActiveTrip = ViewBindings.findChildViewById(rootView, id);
      if (cardActiveTrip == null) {
        break missingId;
      }

      id = R.id.cardDriverStatus;
      LinearLayout cardDriverStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardDriverStatus == null) {
        break missingId;
      }

      id = R.id.cardPosition;
      LinearLayout cardPosition = ViewBindings.findChildViewById(rootView, id);
      if (cardPosition == null) {
        break missingId;
      }

      id = R.id.chipAway;
      Chip chipAway = ViewBindings.findChildViewById(rootView, id);
      if (chipAway == null) {
        break missingId;
      }

      id = R.id.chipGroupPresence;
      ChipGroup chipGroupPresence = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupPresence == null) {
        break missingId;
      }

      id = R.id.chipOnline;
      Chip chipOnline = ViewBindings.findChildViewById(rootView, id);
      if (chipOnline == null) {
        break missingId;
      }

      id = R.id.editStatusMessage;
      EditText editStatusMessage = ViewBindings.findChildViewById(rootView, id);
      if (editStatusMessage == null) {
        break missingId;
      }

      id = R.id.layoutGpsBadge;
      LinearLayout layoutGpsBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutGpsBadge == null) {
        break missingId;
      }

      id = R.id.layoutGpsRow;
      LinearLayout layoutGpsRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutGpsRow == null) {
        break missingId;
      }

      id = R.id.layoutPositionDetails;
      LinearLayout layoutPositionDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutPositionDetails == null) {
        break missingId;
      }

      id = R.id.layoutStatusBadge;
      LinearLayout layoutStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatusBadge == null) {
        break missingId;
      }

      id = R.id.layoutStatusEditor;
      LinearLayout layoutStatusEditor = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatusEditor == null) {
        break missingId;
      }

      id = R.id.layoutStatusMessage;
      LinearLayout layoutStatusMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatusMessage == null) {
        break missingId;
      }

      id = R.id.layoutStatusRow;
      LinearLayout layoutStatusRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatusRow == null) {
        break missingId;
      }

      id = R.id.textActiveTripRoute;
      TextView textActiveTripRoute = ViewBindings.findChildViewById(rootView, id);
      if (textActiveTripRoute == null) {
        break missingId;
      }

      id = R.id.textCurrentStatus;
      TextView textCurrentStatus = ViewBindings.findChildViewById(rootView, id);
      if (textCurrentStatus == null) {
        break missingId;
      }

      id = R.id.textGpsHint;
      TextView textGpsHint = ViewBindings.findChildViewById(rootView, id);
      if (textGpsHint == null) {
        break missingId;
      }

      id = R.id.textGpsState;
      TextView textGpsState = ViewBindings.findChildViewById(rootView, id);
      if (textGpsState == null) {
        break missingId;
      }

      id = R.id.textGpsUploadCountdown;
      TextView textGpsUploadCountdown = ViewBindings.findChildViewById(rootView, id);
      if (textGpsUploadCountdown == null) {
        break missingId;
      }

      id = R.id.textGreeting;
      TextView textGreeting = ViewBindings.findChildViewById(rootView, id);
      if (textGreeting == null) {
        break missingId;
      }

      id = R.id.textResolvedArea;
      TextView textResolvedArea = ViewBindings.findChildViewById(rootView, id);
      if (textResolvedArea == null) {
        break missingId;
      }

      id = R.id.textSessionElapsed;
      TextView textSessionElapsed = ViewBindings.findChildViewById(rootView, id);
      if (textSessionElapsed == null) {
        break missingId;
      }

      // An include is found by the id on its include tag, which Android applies to the included
      // layout's root. The found view is typed as View, because only the nested binding below
      // needs its real structure.
      id = R.id.tileActivityLog;
      View tileActivityLog = ViewBindings.findChildViewById(rootView, id);
      if (tileActivityLog == null) {
        break missingId;
      }
      // The wrapper is built right after its own lookup and before the next one. Any exception
      // from IncludeHomeTileBinding.bind leaves this method at once, so later views are not
      // checked.
      IncludeHomeTileBinding binding_tileActivityLog = IncludeHomeTileBinding.bind(tileActivityLog);

      id = R.id.tileBrowseMap;
      View tileBrowseMap = ViewBindings.findChildViewById(rootView, id);
      if (tileBrowseMap == null) {
        break missingId;
      }
      IncludeHomeTileBinding binding_tileBrowseMap = IncludeHomeTileBinding.bind(tileBrowseMap);

      id = R.id.tileMyTrips;
      View tileMyTrips = ViewBindings.findChildViewById(rootView, id);
      if (tileMyTrips == null) {
        break missingId;
      }
      IncludeHomeTileBinding binding_tileMyTrips = IncludeHomeTileBinding.bind(tileMyTrips);

      id = R.id.tileScanQr;
      View tileScanQr = ViewBindings.findChildViewById(rootView, id);
      if (tileScanQr == null) {
        break missingId;
      }
      IncludeHomeTileBinding binding_tileScanQr = IncludeHomeTileBinding.bind(tileScanQr);

      id = R.id.tileSettings;
      View tileSettings = ViewBindings.findChildViewById(rootView, id);
      if (tileSettings == null) {
        break missingId;
      }
      IncludeHomeTileBinding binding_tileSettings = IncludeHomeTileBinding.bind(tileSettings);

      id = R.id.tileStartTrip;
      View tileStartTrip = ViewBindings.findChildViewById(rootView, id);
      if (tileStartTrip == null) {
        break missingId;
      }
      // Uses the primary tile binding, unlike the other seven tiles, so this line and the
      // tileStartTrip field type must agree.
      IncludeHomeTilePrimaryBinding binding_tileStartTrip = IncludeHomeTilePrimaryBinding.bind(tileStartTrip);

      id = R.id.tileStats;
      View tileStats = ViewBindings.findChildViewById(rootView, id);
      if (tileStats == null) {
        break missingId;
      }
      IncludeHomeTileBinding binding_tileStats = IncludeHomeTileBinding.bind(tileStats);

      id = R.id.tileTeam;
      View tileTeam = ViewBindings.findChildViewById(rootView, id);
      if (tileTeam == null) {
        break missingId;
      }
      IncludeHomeTileBinding binding_tileTeam = IncludeHomeTileBinding.bind(tileTeam);

      id = R.id.viewGpsDot;
      View viewGpsDot = ViewBindings.findChildViewById(rootView, id);
      if (viewGpsDot == null) {
        break missingId;
      }

      id = R.id.viewStatusDot;
      View viewStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusDot == null) {
        break missingId;
      }

      // Reached only when all 35 lookups have succeeded. This cast is the only check that rootView
      // is a ScrollView, and it runs after the children are found, so a wrong root type with a
      // missing child reports the missing child instead.
      return new FragmentDriverHomeBinding((ScrollView) rootView, buttonCloseActiveTrip,
          buttonOpenActiveTrip, buttonSaveStatus, cardActiveTrip, cardDriverStatus, cardPosition,
          chipAway, chipGroupPresence, chipOnline, editStatusMessage, layoutGpsBadge, layoutGpsRow,
          layoutPositionDetails, layoutStatusBadge, layoutStatusEditor, layoutStatusMessage,
          layoutStatusRow, textActiveTripRoute, textCurrentStatus, textGpsHint, textGpsState,
          textGpsUploadCountdown, textGreeting, textResolvedArea, textSessionElapsed,
          binding_tileActivityLog, binding_tileBrowseMap, binding_tileMyTrips, binding_tileScanQr,
          binding_tileSettings, binding_tileStartTrip, binding_tileStats, binding_tileTeam,
          viewGpsDot, viewStatusDot);
    }
    // id holds the id of the failed lookup. getResourceName turns it into its full resource name,
    // in package:type/entry form, so the message names the view rather than showing a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException, so a caller catching by type must catch
    // NullPointerException and not a resource exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the trip detail screen's layout to typed view references. The inflate methods turn the
 * content_trip_detail layout into a view tree, and bind looks up eighteen child views by ID and
 * passes them, with the ScrollView root, to the private constructor. Callers then reach the cards,
 * rows, two RecyclerViews, seat-map containers and text views through public final fields instead
 * of repeated lookups. Every instance comes from bind, so each one holds all eighteen views, and a
 * layout lacking any of them makes bind throw.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

/**
 * All fields are final and set once in the constructor, so the references never change after bind
 * returns.
 */
public final class ContentTripDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout cardPassengerTimeline;

  @NonNull
  public final LinearLayout cardSeatSchema;

  @NonNull
  public final RecyclerView recyclerPassengers;

  @NonNull
  public final RecyclerView recyclerTimeline;

  @NonNull
  public final LinearLayout rowCompanyDate;

  @NonNull
  public final LinearLayout rowDriverTripId;

  @NonNull
  public final FrameLayout seatMapContainer;

  @NonNull
  public final LinearLayout seatMapLegend;

  @NonNull
  public final LinearLayout seatMapPanel;

  @NonNull
  public final TextView textCompany;

  @NonNull
  public final TextView textDateBadge;

  @NonNull
  public final TextView textDriver;

  @NonNull
  public final TextView textPassengersCount;

  @NonNull
  public final TextView textPassengersEmpty;

  @NonNull
  public final TextView textReadableId;

  @NonNull
  public final TextView textRoute;

  @NonNull
  public final TextView textSeatMapUnavailable;

  @NonNull
  public final TextView textTimelineEmpty;

  private ContentTripDetailBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout cardPassengerTimeline, @NonNull LinearLayout cardSeatSchema,
      @NonNull RecyclerView recyclerPassengers, @NonNull RecyclerView recyclerTimeline,
      @NonNull LinearLayout rowCompanyDate, @NonNull LinearLayout rowDriverTripId,
      @NonNull FrameLayout seatMapContainer, @NonNull LinearLayout seatMapLegend,
      @NonNull LinearLayout seatMapPanel, @NonNull TextView textCompany,
      @NonNull TextView textDateBadge, @NonNull TextView textDriver,
      @NonNull TextView textPassengersCount, @NonNull TextView textPassengersEmpty,
      @NonNull TextView textReadableId, @NonNull TextView textRoute,
      @NonNull TextView textSeatMapUnavailable, @NonNull TextView textTimelineEmpty) {
    this.rootView = rootView;
    this.cardPassengerTimeline = cardPassengerTimeline;
    this.cardSeatSchema = cardSeatSchema;
    this.recyclerPassengers = recyclerPassengers;
    this.recyclerTimeline = recyclerTimeline;
    this.rowCompanyDate = rowCompanyDate;
    this.rowDriverTripId = rowDriverTripId;
    this.seatMapContainer = seatMapContainer;
    this.seatMapLegend = seatMapLegend;
    this.seatMapPanel = seatMapPanel;
    this.textCompany = textCompany;
    this.textDateBadge = textDateBadge;
    this.textDriver = textDriver;
    this.textPassengersCount = textPassengersCount;
    this.textPassengersEmpty = textPassengersEmpty;
    this.textReadableId = textReadableId;
    this.textRoute = textRoute;
    this.textSeatMapUnavailable = textSeatMapUnavailable;
    this.textTimelineEmpty = textTimelineEmpty;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTripDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTripDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // LayoutInflater.inflate always gets false here, so it returns the layout's own root rather
    // than the parent, which is the view bind needs. The parent, when given, still supplies the
    // root's layout params.
    View root = inflater.inflate(R.layout.content_trip_detail, parent, false);
    // Callers that pass true must also pass a non-null parent, since the root is added to it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTripDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // id is reassigned before each lookup so that after a break it still names the view that
      // failed. For example, if textDriver is absent the checks stop with id equal to
      // R.id.textDriver, and the six lookups after it never run.
      id = R.id.cardPassengerTimeline;
      // findChildViewById returns null when no child matches. Its result type is taken from the
      // assignment, so a view with the right ID but a different class fails here with a
      // ClassCastException instead of being reported as missing.
      LinearLayout cardPassengerTimeline = ViewBindings.findChildViewById(rootView, id);
      if (cardPassengerTimeline == null) {
        break missingId;
      }

      id = R.id.cardSeatSchema;
      LinearLayout cardSeatSchema = ViewBindings.findChildViewById(rootView, id);
      if (cardSeatSchema == null) {
        break missingId;
      }

      id = R.id.recyclerPassengers;
      RecyclerView recyclerPassengers = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPassengers == null) {
        break missingId;
      }

      id = R.id.recyclerTimeline;
      RecyclerView recyclerTimeline = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTimeline == null) {
        break missingId;
      }

      id = R.id.rowCompanyDate;
      LinearLayout rowCompanyDate = ViewBindings.findChildViewById(rootView, id);
      if (rowCompanyDate == null) {
        break missingId;
      }

      id = R.id.rowDriverTripId;
      LinearLayout rowDriverTripId = ViewBindings.findChildViewById(rootView, id);
      if (rowDriverTripId == null) {
        break missingId;
      }

      id = R.id.seatMapContainer;
      FrameLayout seatMapContainer = ViewBindings.findChildViewById(rootView, id);
      if (seatMapContainer == null) {
        break missingId;
      }

      id = R.id.seatMapLegend;
      LinearLayout seatMapLegend = ViewBindings.findChildViewById(rootView, id);
      if (seatMapLegend == null) {
        break missingId;
      }

      id = R.id.seatMapPanel;
      LinearLayout seatMapPanel = ViewBindings.findChildViewById(rootView, id);
      if (seatMapPanel == null) {
        break missingId;
      }

      id = R.id.textCompany;
      TextView textCompany = ViewBindings.findChildViewById(rootView, id);
      if (textCompany == null) {
        break missingId;
      }

      id = R.id.textDateBadge;
      TextView textDateBadge = ViewBindings.findChildViewById(rootView, id);
      if (textDateBadge == null) {
        break missingId;
      }

      id = R.id.textDriver;
      TextView textDriver = ViewBindings.findChildViewById(rootView, id);
      if (textDriver == null) {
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

      id = R.id.textReadableId;
      TextView textReadableId = ViewBindings.findChildViewById(rootView, id);
      if (textReadableId == null) {
        break missingId;
      }

      id = R.id.textRoute;
      TextView textRoute = ViewBindings.findChildViewById(rootView, id);
      if (textRoute == null) {
        break missingId;
      }

      id = R.id.textSeatMapUnavailable;
      TextView textSeatMapUnavailable = ViewBindings.findChildViewById(rootView, id);
      if (textSeatMapUnavailable == null) {
        break missingId;
      }

      id = R.id.textTimelineEmpty;
      TextView textTimelineEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textTimelineEmpty == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView. Any other root type throws
      // ClassCastException rather than the missing-view error below.
      return new ContentTripDetailBinding((ScrollView) rootView, cardPassengerTimeline,
          cardSeatSchema, recyclerPassengers, recyclerTimeline, rowCompanyDate, rowDriverTripId,
          seatMapContainer, seatMapLegend, seatMapPanel, textCompany, textDateBadge, textDriver,
          textPassengersCount, textPassengersEmpty, textReadableId, textRoute,
          textSeatMapUnavailable, textTimelineEmpty);
    }
    // getResourceName turns the numeric id into its full package:id/name form, so the message says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, when one of the views the fields promise as non-null does not
    // exist.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of the content_system_status layout to typed fields, so callers can reach them
 * without their own id lookups. Either inflate overload builds the view tree and hands its root to
 * bind. bind finds each required child by id in a fixed order, wraps the included section headers
 * and key-value rows in their own bindings, and passes everything to the private constructor. If
 * any one view is absent, bind turns that id into its resource name and throws instead of
 * returning a partly filled binding. An instance only holds references, and its fields are final,
 * so it is never updated after construction.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

/**
 * Holds one final field per view that bind looks up. The constructor is private, so code outside
 * this class can only get an instance through bind or the inflate overloads that call it.
 */
public final class ContentSystemStatusBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot as a FrameLayout. bind fills it by casting the view
   * it was handed, so the layout's root must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Plain LinearLayout containers found directly by id. This class only hands them out and adds
   * nothing to them.
   */
  @NonNull
  public final LinearLayout containerGlobalSettings;

  @NonNull
  public final LinearLayout containerMercureReceived;

  @NonNull
  public final LinearLayout containerMercureTopics;

  /**
   * Each header is a nested binding rather than a raw view. bind finds the included layout's root
   * by id and wraps it with IncludeSectionHeaderBinding.bind, so the header's inner views are
   * reached through that object. There are five such headers.
   */
  @NonNull
  public final IncludeSectionHeaderBinding headerApi;

  @NonNull
  public final IncludeSectionHeaderBinding headerMemory;

  @NonNull
  public final IncludeSectionHeaderBinding headerMercure;

  @NonNull
  public final IncludeSectionHeaderBinding headerNetwork;

  @NonNull
  public final IncludeSectionHeaderBinding headerVersions;

  /**
   * The thirteen rows follow the same pattern with ItemStatusKvRowBinding. They share one binding
   * class and are told apart only by the id each include carries in this layout.
   */
  @NonNull
  public final ItemStatusKvRowBinding rowApiBase;

  @NonNull
  public final ItemStatusKvRowBinding rowAppVersion;

  @NonNull
  public final ItemStatusKvRowBinding rowBackendBuild;

  @NonNull
  public final ItemStatusKvRowBinding rowBackendVersion;

  @NonNull
  public final ItemStatusKvRowBinding rowHealthLatency;

  @NonNull
  public final ItemStatusKvRowBinding rowMemoryCaptures;

  @NonNull
  public final ItemStatusKvRowBinding rowMemoryPending;

  @NonNull
  public final ItemStatusKvRowBinding rowMemoryTrips;

  @NonNull
  public final ItemStatusKvRowBinding rowNetworkBandwidth;

  @NonNull
  public final ItemStatusKvRowBinding rowNetworkMetered;

  @NonNull
  public final ItemStatusKvRowBinding rowNetworkTransport;

  @NonNull
  public final ItemStatusKvRowBinding rowToken;

  @NonNull
  public final ItemStatusKvRowBinding rowTokenExpiry;

  /**
   * bind assigns the lookup straight to a ScrollView. A view with this id of another type raises
   * ClassCastException at that assignment rather than the missing-view error.
   */
  @NonNull
  public final ScrollView scrollContent;

  /**
   * The six TextViews are looked up last in bind. So if both a container and one of these texts
   * are absent, the error names the container.
   */
  @NonNull
  public final TextView textGlobalSettingsEmpty;

  @NonNull
  public final TextView textGlobalSettingsStatus;

  @NonNull
  public final TextView textMercureReceivedCount;

  @NonNull
  public final TextView textMercureReceivedEmpty;

  @NonNull
  public final TextView textMercureTopicsCount;

  @NonNull
  public final TextView textMercureTopicsEmpty;

  private ContentSystemStatusBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout containerGlobalSettings, @NonNull LinearLayout containerMercureReceived,
      @NonNull LinearLayout containerMercureTopics, @NonNull IncludeSectionHeaderBinding headerApi,
      @NonNull IncludeSectionHeaderBinding headerMemory,
      @NonNull IncludeSectionHeaderBinding headerMercure,
      @NonNull IncludeSectionHeaderBinding headerNetwork,
      @NonNull IncludeSectionHeaderBinding headerVersions, @NonNull ItemStatusKvRowBinding rowApiBase,
      @NonNull ItemStatusKvRowBinding rowAppVersion, @NonNull ItemStatusKvRowBinding rowBackendBuild,
      @NonNull ItemStatusKvRowBinding rowBackendVersion,
      @NonNull ItemStatusKvRowBinding rowHealthLatency,
      @NonNull ItemStatusKvRowBinding rowMemoryCaptures,
      @NonNull ItemStatusKvRowBinding rowMemoryPending,
      @NonNull ItemStatusKvRowBinding rowMemoryTrips,
      @NonNull ItemStatusKvRowBinding rowNetworkBandwidth,
      @NonNull ItemStatusKvRowBinding rowNetworkMetered,
      @NonNull ItemStatusKvRowBinding rowNetworkTransport, @NonNull ItemStatusKvRowBinding rowToken,
      @NonNull ItemStatusKvRowBinding rowTokenExpiry, @NonNull ScrollView scrollContent,
      @NonNull TextView textGlobalSettingsEmpty, @NonNull TextView textGlobalSettingsStatus,
      @NonNull TextView textMercureReceivedCount, @NonNull TextView textMercureReceivedEmpty,
      @NonNull TextView textMercureTopicsCount, @NonNull TextView textMercureTopicsEmpty) {
    this.rootView = rootView;
    this.containerGlobalSettings = containerGlobalSettings;
    this.containerMercureReceived = containerMercureReceived;
    this.containerMercureTopics = containerMercureTopics;
    this.headerApi = headerApi;
    this.headerMemory = headerMemory;
    this.headerMercure = headerMercure;
    this.headerNetwork = headerNetwork;
    this.headerVersions = headerVersions;
    this.rowApiBase = rowApiBase;
    this.rowAppVersion = rowAppVersion;
    this.rowBackendBuild = rowBackendBuild;
    this.rowBackendVersion = rowBackendVersion;
    this.rowHealthLatency = rowHealthLatency;
    this.rowMemoryCaptures = rowMemoryCaptures;
    this.rowMemoryPending = rowMemoryPending;
    this.rowMemoryTrips = rowMemoryTrips;
    this.rowNetworkBandwidth = rowNetworkBandwidth;
    this.rowNetworkMetered = rowNetworkMetered;
    this.rowNetworkTransport = rowNetworkTransport;
    this.rowToken = rowToken;
    this.rowTokenExpiry = rowTokenExpiry;
    this.scrollContent = scrollContent;
    this.textGlobalSettingsEmpty = textGlobalSettingsEmpty;
    this.textGlobalSettingsStatus = textGlobalSettingsStatus;
    this.textMercureReceivedCount = textMercureReceivedCount;
    this.textMercureReceivedEmpty = textMercureReceivedEmpty;
    this.textMercureTopicsCount = textMercureTopicsCount;
    this.textMercureTopicsEmpty = textMercureTopicsEmpty;
  }

  /**
   * Narrows the ViewBinding return type from View to FrameLayout, so callers can use FrameLayout
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so LayoutInflater generates no layout parameters for the root from a
   * container. The caller must attach the returned root itself.
   */
  @NonNull
  public static ContentSystemStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent has two roles here. LayoutInflater uses it to build the root's layout parameters, and
   * it is the target of addView when attachToParent is true. A null parent with attachToParent
   * true makes addView throw NullPointerException.
   */
  @NonNull
  public static ContentSystemStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false. LayoutInflater then returns the layout's own root
    // instead of parent, which is the view bind needs; the optional attach is done by hand below.
    View root = inflater.inflate(R.layout.content_system_status, parent, false);
    // The attach happens before bind. If bind then throws, the inflated view stays added to
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a tree inflated elsewhere, as long as its root is a FrameLayout that holds every
   * id looked up below. Each call creates a new binding, and the lookups go through
   * ViewBindings.findChildViewById, which searches the views under rootView.
   */
  @NonNull
  public static ContentSystemStatusBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The label lets any failed lookup jump past the constructor call straight to the error path.
    // The return inside the block is the only exit that produces a binding.
    missingId: {
      // id is reassigned before each lookup, so at a break it still names the view just searched
      // for. Only the first absent id is reported: if containerMercureTopics and
      // textMercureTopicsEmpty were both missing, the error would name containerMercureTopics.
      id = R.id.containerGlobalSettings;
      LinearLayout containerGlobalSettings = ViewBindings.findChildViewById(rootView, id);
      if (containerGlobalSettings == null) {
        break missingId;
      }

      id = R.id.containerMercureReceived;
      LinearLayout containerMercureReceived = ViewBindings.findChildViewById(rootView, id);
      if (containerMercureReceived == null) {
        break missingId;
      }

      id = R.id.containerMercureTopics;
      LinearLayout containerMercureTopics = ViewBindings.findChildViewById(rootView, id);
      if (containerMercureTopics == null) {
        break missingId;
      }

      // Included layouts are looked up as plain View because only their root's id matters here.
      // The typed lookups inside them are left to the nested binding.
      id = R.id.headerApi;
      View headerApi = ViewBindings.findChildViewById(rootView, id);
      if (headerApi == null) {
        break missingId;
      }
      // The nested bind runs at once, before the remaining lookups. Any exception it throws
      // propagates from this line before later ids are checked.
      IncludeSectionHeaderBinding binding_headerApi = IncludeSectionHeaderBinding.bind(headerApi);

      id = R.id.headerMemory;
      View headerMemory = ViewBindings.findChildViewById(rootView, id);
      if (headerMemory == null) {
        break missingId;
      }
      IncludeSectionHeaderBinding binding_headerMemory = IncludeSectionHeaderBinding.bind(headerMemory);

      id = R.id.headerMercure;
      View headerMercure = ViewBindings.findChildViewById(rootView, id);
      if (headerMercure == null) {
        break missingId;
      }
      IncludeSectionHeaderBinding binding_headerMercure = IncludeSectionHeaderBinding.bind(headerMercure);

      id = R.id.headerNetwork;
      View headerNetwork = ViewBindings.findChildViewById(rootView, id);
      if (headerNetwork == null) {
        break missingId;
      }
      IncludeSectionHeaderBinding binding_headerNetwork = IncludeSectionHeaderBinding.bind(headerNetwork);

      id = R.id.headerVersions;
      View headerVersions = ViewBindings.findChildViewById(rootView, id);
      if (headerVersions == null) {
        break missingId;
      }
      IncludeSectionHeaderBinding binding_headerVersions = IncludeSectionHeaderBinding.bind(headerVersions);

      id = R.id.rowApiBase;
      View rowApiBase = ViewBindings.findChildViewById(rootView, id);
      if (rowApiBase == null) {
        break missingId;
      }
      ItemStatusKvRowBinding binding_rowApiBase = ItemStatusKvRowBinding.bind(rowApiBase);

      id = R.id.rowAppVersion;
      View rowAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (rowAppVersion == null) {
        break missingId;
      }
      ItemStatusKvRowBinding binding_rowAppVersion = ItemStatusKvRowBinding.bind(rowAppVersion);

      id = R.id.rowBackendBuild;
      View rowBackendBuild = ViewBindings.findChildViewById(rootView, id);
      if (rowBackendBuild == null) {
        break missingId;
      }
      ItemStatusKvRowBinding binding_rowBackendBuild = ItemStatusKvRowBinding.bind(rowBackendBuild);

      id = R.id.rowBackendVersion;
      View rowBackendVersion = ViewBindings.findChildViewById(rootView, id);
      if (rowBackendVersion == null) {
        break missingId;
      }
      ItemStatusKvRowBinding binding_rowBackendVersion = ItemStatusKvRowBinding.bind(rowBackendVersion);

      id = R.id.rowHealthLatency;
      View rowHealthLatency = ViewBindings.findChildViewById(rootView, id);
      if (rowHealthLatency == null) {
        break missingId;
      }
      ItemStatusKvRowBinding binding_rowHealthLatency = ItemStatusKvRowBinding.bind(rowHealthLatency);

      id = R.id.rowMemoryCaptures;
      View rowMemoryCaptures = ViewBindings.findChildViewById(rootView, id);
      if (rowMemoryCaptures == null) {
        break missingId;
      }
      ItemStatusKvRowBinding binding_rowMemoryCaptures = ItemStatusKvRowBinding.bind(rowMemoryCaptures);

      id = R.id.rowMemoryPending;
      View rowMemoryPending = ViewBindings.findChildViewById(rootView, id);
      if (rowMemoryPending == null) {
        break missingId;
      }
      ItemStatusKvRowBinding binding_rowMemoryPending = ItemStatusKvRowBinding.bind(rowMemoryPending);

      id = R.id.rowMemoryTrips;
      View rowMemoryTrips = ViewBindings.findChildViewById(rootView, id);
      if (rowMemoryTrips == null) {
        break missingId;
      }
      ItemStatusKvRowBinding binding_rowMemoryTrips = ItemStatusKvRowBinding.bind(rowMemoryTrips);

      id = R.id.rowNetworkBandwidth;
      View rowNetworkBandwidth = ViewBindings.findChildViewById(rootView, id);
      if (rowNetworkBandwidth == null) {
        break missingId;
      }
      ItemStatusKvRowBinding binding_rowNetworkBandwidth = ItemStatusKvRowBinding.bind(rowNetworkBandwidth);

      id = R.id.rowNetworkMetered;
      View rowNetworkMetered = ViewBindings.findChildViewById(rootView, id);
      if (rowNetworkMetered == null) {
        break missingId;
      }
      ItemStatusKvRowBinding binding_rowNetworkMetered = ItemStatusKvRowBinding.bind(rowNetworkMetered);

      id = R.id.rowNetworkTransport;
      View rowNetworkTransport = ViewBindings.findChildViewById(rootView, id);
      if (rowNetworkTransport == null) {
        break missingId;
      }
      ItemStatusKvRowBinding binding_rowNetworkTransport = ItemStatusKvRowBinding.bind(rowNetworkTransport);

      id = R.id.rowToken;
      View rowToken = ViewBindings.findChildViewById(rootView, id);
      if (rowToken == null) {
        break missingId;
      }
      ItemStatusKvRowBinding binding_rowToken = ItemStatusKvRowBinding.bind(rowToken);

      id = R.id.rowTokenExpiry;
      View rowTokenExpiry = ViewBindings.findChildViewById(rootView, id);
      if (rowTokenExpiry == null) {
        break missingId;
      }
      ItemStatusKvRowBinding binding_rowTokenExpiry = ItemStatusKvRowBinding.bind(rowTokenExpiry);

      // The headers and rows are all checked before this point, so a failure here means every
      // include was found.
      id = R.id.scrollContent;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.textGlobalSettingsEmpty;
      TextView textGlobalSettingsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textGlobalSettingsEmpty == null) {
        break missingId;
      }

      id = R.id.textGlobalSettingsStatus;
      TextView textGlobalSettingsStatus = ViewBindings.findChildViewById(rootView, id);
      if (textGlobalSettingsStatus == null) {
        break missingId;
      }

      id = R.id.textMercureReceivedCount;
      TextView textMercureReceivedCount = ViewBindings.findChildViewById(rootView, id);
      if (textMercureReceivedCount == null) {
        break missingId;
      }

      id = R.id.textMercureReceivedEmpty;
      TextView textMercureReceivedEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textMercureReceivedEmpty == null) {
        break missingId;
      }

      id = R.id.textMercureTopicsCount;
      TextView textMercureTopicsCount = ViewBindings.findChildViewById(rootView, id);
      if (textMercureTopicsCount == null) {
        break missingId;
      }

      id = R.id.textMercureTopicsEmpty;
      TextView textMercureTopicsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textMercureTopicsEmpty == null) {
        break missingId;
      }

      // This cast relies on the layout root being a FrameLayout. Calling bind on any other root
      // type throws ClassCastException here, after all lookups have succeeded.
      return new ContentSystemStatusBinding((FrameLayout) rootView, containerGlobalSettings,
          containerMercureReceived, containerMercureTopics, binding_headerApi, binding_headerMemory,
          binding_headerMercure, binding_headerNetwork, binding_headerVersions, binding_rowApiBase,
          binding_rowAppVersion, binding_rowBackendBuild, binding_rowBackendVersion,
          binding_rowHealthLatency, binding_rowMemoryCaptures, binding_rowMemoryPending,
          binding_rowMemoryTrips, binding_rowNetworkBandwidth, binding_rowNetworkMetered,
          binding_rowNetworkTransport, binding_rowToken, binding_rowTokenExpiry, scrollContent,
          textGlobalSettingsEmpty, textGlobalSettingsStatus, textMercureReceivedCount,
          textMercureReceivedEmpty, textMercureTopicsCount, textMercureTopicsEmpty);
    }
    // getResourceName turns the integer id into its full package:type/entry name so the message is
    // readable, and it runs only on this failure path. This local and the block label can share
    // the name missingId because labels have their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than null returned, which keeps bind's @NonNull
    // contract. Callers of either inflate overload get the same exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
